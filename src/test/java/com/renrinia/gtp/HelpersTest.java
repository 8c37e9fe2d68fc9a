/*
 * Calls the app's helpers directly and checks their results. Each test covers one helper: the
 * account database with its passwords and quick sign-in flags, date formatting and comparison, the
 * decimal input filter, the file cache, image encoding, the full-width alert and chunked logging.
 * The tests share no fields. Each builds its own inputs from the Robolectric application context.
 * It then asserts on returned values, view text, the latest dialog's window attributes or log
 * lines captured by the log shadow.
 */
package com.renrinia.gtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.renrinia.gtp.activity.ChangePasswordActivity;
import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.DateUtils;
import com.renrinia.gtp.helper.FileUtils;
import com.renrinia.gtp.helper.ImageHelper;
import com.renrinia.gtp.helper.InputHelper;
import com.renrinia.gtp.helper.Logger;
import com.renrinia.gtp.helper.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HelpersTest extends GtpTestCase {

    @Test
    public void databaseKeepsAccountsPasswordsAndQuickSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        Database database = Database.getInstance(context);
        // The store starts with no accounts, so this also confirms that the test begins with an
        // empty database.
        assertFalse(database.isAccountAdded());
        assertTrue(database.addAccount("alice"));
        assertTrue(database.addAccount("bob"));
        assertTrue(database.isAccountAdded("alice"));
        assertTrue(database.isScreenName("bob"));
        assertFalse(database.isScreenName("carol"));
        // The two names added above give exactly two rows, and their order matters below: index 0
        // is expected to be alice.
        assertEquals(2, database.getAllAccounts().size());

        // before sign-in (no user name) the app's default credential is used
        assertTrue(database.updatePassword("alice", "secret"));
        // No user name is stored in preferences yet, so getPassword returns the API key, not the
        // password that updatePassword just saved.
        assertEquals(Api.getInstance().apiKey, database.getPassword(context, "alice"));
        // Once a user name is stored, the same call returns the account's own saved password.
        PreferenceHelper.getInstance(context).setUsername("alice");
        assertEquals("secret", database.getPassword(context, "alice"));
        // Updating an unknown account returns false; it does not create the account.
        assertFalse(database.updatePassword("carol", "x"));

        assertFalse(database.isQuickSignInEnable("alice"));
        assertTrue(database.setQuickSignInFor("alice", true));
        assertTrue(database.isQuickSignInEnable("alice"));
        // alice was added first, so she is at index 0 and carries the flag, while bob at index 1
        // does not.
        assertTrue(database.getAllAccounts().get(0).isQuickSignInEnable());
        assertFalse(database.getAllAccounts().get(1).isQuickSignInEnable());
        assertTrue(database.setQuickSignInFor("alice", false));
        assertFalse(database.isQuickSignInEnable("alice"));
        assertFalse(database.setQuickSignInFor("carol", true));

        assertTrue(database.deleteAccount("alice"));
        // A second delete of the same name reports false, and bob is left as the first and only
        // account.
        assertFalse(database.deleteAccount("alice"));
        assertEquals("bob", database.getAllAccounts().get(0).getAcName());
    }

    @Test
    public void dateUtilsConvertAndCompare() {
        assertEquals("05 Mar 2026", DateUtils.convertDate("2026-03-05 14:30:00"));
        // Text that does not match yyyy-MM-dd HH:mm:ss gives an empty string here, while
        // convertDate1 gives null for empty input, so the two converters fail differently.
        assertEquals("", DateUtils.convertDate("5 March"));
        assertEquals("05/03/2026", DateUtils.convertDate1("2026-03-05 14:30:00"));
        assertNull(DateUtils.convertDate1(""));
        // The input is read month first: 03/05/2026 becomes 05 Mar 2026.
        assertEquals("05 Mar 2026", DateUtils.convertDateWithoutTime("03/05/2026"));
        assertEquals("02:30 PM", DateUtils.convertTime("14:30"));
        assertEquals("", DateUtils.convertTime("noon"));
        assertEquals("14:05", DateUtils.getMessageSendTimeOnly("2026-03-05 14:05:00"));
        assertEquals("01-01-2020 12:30", DateUtils.convertTimeZone("2020-01-01 12:30:00", "UTC"));
        // Day and month lose their leading zeros (05, 03 become 5/3). Text that cannot be parsed
        // is returned unchanged, as with later.
        assertEquals("5/3/2026", DateUtils.getMessageSendDateOnly("2026-03-05 14:05:00"));
        assertEquals("later", DateUtils.getMessageSendDateOnly("later"));

        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 2);
        // The month is passed zero-based, as Calendar reports it. Two days ahead counts as after,
        // while 1 January 2001 (month 0) does not.
        assertTrue(DateUtils.dateIsAfter(next.get(Calendar.DAY_OF_MONTH), next.get(Calendar.MONTH), next.get(Calendar.YEAR)));
        assertFalse(DateUtils.dateIsAfter(1, 0, 2001));

        SimpleDateFormat utc = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The timestamps are written month first in UTC. Ninety minutes ago reads as 1 hour ago,
        // so the count is truncated to whole hours. Seventy-three hours ago reads as 3 days ago.
        assertEquals("1 hour ago", DateUtils.getPostTimeAgo(utc.format(new Date(System.currentTimeMillis() - 90 * 60_000L))));
        assertEquals("3 days ago", DateUtils.getPostTimeAgo(utc.format(new Date(System.currentTimeMillis() - 73 * 3600_000L))));
        assertEquals("", DateUtils.getPostTimeAgo(null));
    }

    @Test
    public void theDecimalFilterKeepsTheGivenNumberOfDecimals() {
        EditText weight = new EditText(RuntimeEnvironment.getApplication());
        // With a limit of three decimals, setText with exactly three passes, and appending a
        // fourth digit is rejected, leaving the text unchanged.
        InputHelper.limitAfterDecimal(weight, 3);
        weight.setText("1.234");
        assertEquals("1.234", weight.getText().toString());
        weight.append("5");
        assertEquals("1.234", weight.getText().toString());

        EditText value = new EditText(RuntimeEnvironment.getApplication());
        InputHelper.limitAfterDecimal(value, 2);
        // Typed in pieces: 12.3 then 4 reaches two decimals, so the 5 that follows is dropped.
        value.append("12.3");
        value.append("4");
        value.append("5");
        assertEquals("12.34", value.getText().toString());
    }

    @Test
    public void fileCacheWritesReadsAndClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(FileUtils.ifCacheFileExist(context, FileUtils.FILE_CACHE_DEALS));
        // Before any write the file does not exist, and reading gives an empty string rather than
        // failing.
        assertEquals("", FileUtils.readFromCache(context, FileUtils.FILE_CACHE_DEALS));
        FileUtils.writeToCache(context, FileUtils.FILE_CACHE_DEALS, "first\nsecond");
        assertTrue(FileUtils.ifCacheFileExist(context, FileUtils.FILE_CACHE_DEALS));
        // The newline survives the round trip, and the second write replaces the content rather
        // than appending to it.
        assertEquals("first\nsecond", FileUtils.readFromCache(context, FileUtils.FILE_CACHE_DEALS));
        FileUtils.writeToCache(context, FileUtils.FILE_CACHE_DEALS, "replaced");
        assertEquals("replaced", FileUtils.readFromCache(context, FileUtils.FILE_CACHE_DEALS));
        FileUtils.clearCahe(context, FileUtils.FILE_CACHE_DEALS);
        assertFalse(FileUtils.ifCacheFileExist(context, FileUtils.FILE_CACHE_DEALS));
    }

    @Test
    public void aMissingImageFileEncodesToNothing() {
        // A path with no file behind it encodes to an empty string, not null.
        assertEquals("", ImageHelper.encodeFileToBase64(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png").getPath()));
    }

    @Test
    public void theAppAlertSpansTheScreenWidth() {
        Activity activity = launch(ChangePasswordActivity.class);
        AlertUtils.showAppAlert(activity, R.drawable.icon_not_accept, "Saved", "OK", null);
        // The latest dialog's window width must equal the display width in pixels; a launched
        // activity hosts the dialog.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
    }

    @Test
    public void longLogsGoOutInSlicesOfAThousand() {
        StringBuilder message = new StringBuilder();
        // Cycling through a to z makes each slice's text distinct, so the last slice can be
        // compared exactly.
        for (int i = 0; i < 2500; i++) {
            message.append((char) ('a' + i % 26));
        }
        Logger.printLongLog("long", message.toString());
        // 2500 characters in slices of 1000 give three entries of 1000, 1000 and 500; the third
        // holds the text from index 2000 on.
        assertEquals(3, ShadowLog.getLogsForTag("long").size());
        assertEquals(message.substring(2000), ShadowLog.getLogsForTag("long").get(2).msg);
        Logger.e("empty", "");
        // An empty message is replaced by a fixed placeholder line instead of producing nothing.
        assertEquals("******************EMPTY MESSAGE*********************", ShadowLog.getLogsForTag("empty").get(0).msg);
    }
}
