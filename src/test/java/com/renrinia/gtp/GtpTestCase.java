package com.renrinia.gtp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.google.firebase.FirebaseApp;
import com.renrinia.gtp.activity.BaseActivity;
import com.renrinia.gtp.helper.PreferenceHelper;
import com.renrinia.gtp.helper.VolleyHelper;
import com.renrinia.gtp.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the stub server in this JVM (or the one that
 * -Dgtp.host / -Dgtp.socketUrl name), with the app's singletons fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GtpTestCase {

    static final String SEED = "stubs/seed.json";
    private static StubServer sharedServer;
    private static String sharedHost, sharedSocketUrl;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void pointAppAtStubServer() throws Exception {
        if (sharedHost == null) {
            if (System.getProperty("gtp.host") == null) {
                sharedServer = new StubServer(0, 0, SEED);
                sharedServer.start();
                System.setProperty("gtp.host", sharedServer.host());
                System.setProperty("gtp.socketUrl", sharedServer.socketUrl());
            }
            sharedHost = System.getProperty("gtp.host");
            sharedSocketUrl = System.getProperty("gtp.socketUrl");
        }
        useServer(sharedHost, sharedSocketUrl);
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DialogSessionPinCode.class, "dialogSessionPinCode", null);
        ReflectionHelpers.setStaticField(BaseActivity.class, "startedScreens", 0);
        ReflectionHelpers.setStaticField(BaseActivity.class, "wasInBackground", false);
        ReflectionHelpers.setStaticField(FirebaseApp.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // images (About us' static map) are not fetched from off this machine: their loads fail at once
        Glide.get(RuntimeEnvironment.getApplication()).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (url, width, height) -> new DataFetcher<InputStream>() {
                    @Override
                    public InputStream loadData(Priority priority) throws IOException {
                        throw new IOException("no network in tests: " + url);
                    }

                    @Override
                    public void cleanup() {
                    }

                    @Override
                    public String getId() {
                        return url.toStringUrl();
                    }

                    @Override
                    public void cancel() {
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    @After
    public void closeScreensAndQueue() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already closed by the test
            }
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        VolleyHelper volleyHelper = ReflectionHelpers.getStaticField(VolleyHelper.class, "instance");
        if (volleyHelper != null) {
            ((RequestQueue) ReflectionHelpers.getField(volleyHelper, "requestQueue")).stop();
            ReflectionHelpers.setStaticField(VolleyHelper.class, "instance", null);
        }
    }

    /** The shared stub server in this JVM (null when the run names another one). */
    protected static StubServer server() {
        return sharedServer;
    }

    /** Points the app (Api) at another server. */
    protected static void useServer(String host, String socketUrl) {
        System.setProperty("gtp.host", host);
        System.setProperty("gtp.socketUrl", socketUrl);
        ReflectionHelpers.setStaticField(Api.class, "api", null);
    }

    /** A second stub server on this JVM, on the seed changed by edit; the caller stops it. */
    protected static StubServer startServer(SeedEdit edit) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        edit.apply(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(0, 0, file.toString());
        server.start();
        useServer(server.host(), server.socketUrl());
        return server;
    }

    /** A server on this machine that answers every request with HTTP 200 and this body; the caller stops it. */
    protected static HttpServer answerAllWith(String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        useServer("http://127.0.0.1:" + server.getAddress().getPort(), sharedSocketUrl);
        return server;
    }

    /** Taps the button while a server on this machine refuses under HTTP 200 (appCode 1001), and gives the app's alert. */
    protected static String refusedUnderHttpOk(View button, String appCodeMessage) throws Exception {
        HttpServer refusing = answerAllWith("{\"ResponseData\":{\"Details\":{\"appCode\":\"1001\",\"appCodeMessage\":\"" + appCodeMessage + "\"}}}");
        try {
            click(button);
            return appAlertMessage();
        } finally {
            refusing.stop(0);
            useServer(sharedHost, sharedSocketUrl);
        }
    }

    /** Taps the button, then goes back (the progress dialog, then the screen) before the server answers, and lets it answer. */
    protected static void leaveBeforeTheAnswer(MainActivity main, int button) throws Exception {
        synchronized (server()) {
            click(main.findViewById(button));
            ShadowDialog.getLatestDialog().cancel();
            main.onBackPressed();
            idle();
        }
        waitForRequests();
    }

    protected interface SeedEdit {
        void apply(JSONObject seed) throws Exception;
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Launches the activity that the given one started. */
    protected Activity launchNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("no activity started from " + from);
        return launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Runs the services that the app asked Android to start (the socket connects on its own thread). */
    protected void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
            services.add(service);
        }
    }

    /** Adds the account on the device as after a sign-in with password. */
    protected static void signedIn(String screenName, String password) {
        Database database = Database.getInstance(RuntimeEnvironment.getApplication());
        if (!database.isAccountAdded(screenName)) database.addAccount(screenName);
        database.updatePassword(screenName, password);
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        preferenceHelper.setUsername(screenName);
        preferenceHelper.setLoggedIn();
    }

    protected static Fragment currentFragment(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens a section from the main screen's drawer, as a tap on it does. */
    protected static void openSection(MainActivity main, int section) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(section));
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a date field and sets a day in the picker it opens (month from 0). */
    protected static void pickDate(Activity activity, int field, int year, int month, int day) {
        click(activity.findViewById(field));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Waits for the app's one-button alert (AlertUtils.showAppAlert) and gives its message. */
    protected static String appAlertMessage() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.alertMessage) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertMessage)).getText().toString();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The requests that the app sent and has not yet handled (none before its first). */
    protected static Set<Request<?>> sentRequests() {
        VolleyHelper volleyHelper = ReflectionHelpers.getStaticField(VolleyHelper.class, "instance");
        if (volleyHelper == null) return Collections.emptySet();
        return ReflectionHelpers.getField(ReflectionHelpers.getField(volleyHelper, "requestQueue"), "mCurrentRequests");
    }

    /** Runs the main looper until every request that the app sent is answered and delivered. */
    protected static void waitForRequests() throws Exception {
        waitUntil(() -> {
            Set<Request<?>> sent = sentRequests();
            synchronized (sent) {
                return sent.isEmpty();
            }
        });
        idle();
    }

    /** Runs the main looper until the condition holds (the app's requests answered), 10 s at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            Boolean holds;
            try {
                holds = condition.call();
            } catch (RuntimeException e) {
                holds = false;
            }
            if (Boolean.TRUE.equals(holds)) return;
            if (System.currentTimeMillis() > deadline) fail("condition not met in 10 s");
            Thread.sleep(20);
        }
    }
}
