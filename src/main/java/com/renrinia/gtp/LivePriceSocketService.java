/*
 * Opens a Socket.IO connection to the live chart URL and reposts each "intIX" and "tradeOpen"
 * event on the default EventBus as IntIXMessageObj or TradeOpenMesObj, with the event's first
 * argument turned into a string. onCreate builds the socket and its listeners, onStartCommand
 * connects it, and onDestroy disconnects it and drops the listeners. If the URL cannot be parsed,
 * socket stays null, and every later lifecycle method checks for null, so the service then does
 * nothing.
 */
package com.renrinia.gtp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renrinia.gtp.helper.Logger;

import org.greenrobot.eventbus.EventBus;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Listens to the live price socket and posts its ticks (intIX) and the trade-open flag
 * (tradeOpen) on the EventBus.
 */
public class LivePriceSocketService extends Service {

    /**
     * Null when the URL failed to parse in onCreate; onStartCommand and onDestroy both guard on
     * this.
     */
    private Socket socket;

    public static class IntIXMessageObj {
        public final String msg;

        public IntIXMessageObj(String msg) {
            this.msg = msg;
        }
    }

    public static class TradeOpenMesObj {
        public final String msg;

        public TradeOpenMesObj(String msg) {
            this.msg = msg;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IO.Options options = new IO.Options();
        // Asks the client for a fresh connection instead of one shared with other sockets on the
        // same server.
        options.forceNew = true;
        try {
            socket = IO.socket(Api.getInstance().liveChartUrl, options);
        } catch (URISyntaxException e) {
            Logger.e("LivePriceSocketService url ex", e.getMessage() + " ");
            // Returning here skips registering listeners; the null socket makes the service idle.
            return;
        }
        // Each event's first argument is posted as a string, so an EventBus subscriber has to
        // parse the tick itself.
        socket.on("intIX", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.e("listenToIntIX", String.valueOf(args[0]));
                EventBus.getDefault().post(new IntIXMessageObj(String.valueOf(args[0])));
            }
        });
        socket.on("tradeOpen", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.e("listenToTradeOpen", String.valueOf(args[0]));
                EventBus.getDefault().post(new TradeOpenMesObj(String.valueOf(args[0])));
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated startService while connected does nothing, so the socket is never connected
        // twice.
        if (socket != null && !socket.connected()) {
            socket.connect();
        }
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (socket != null) {
            socket.disconnect();
            // off() with no arguments removes every listener, so nothing more is posted after
            // destruction.
            socket.off();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
