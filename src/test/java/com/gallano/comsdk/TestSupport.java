package com.gallano.comsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;


import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers shared by the tests. */
public final class TestSupport {

    /** Runs the main looper until a dialog shows (MainActivity builds it on a background thread). */
    public static Dialog waitForDialog() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog shown");
    }

    /** The refuse and agree buttons of the agreement dialog, in that order. */
    public static List<Button> buttons(Dialog dialog) {
        ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.message).getParent()).getChildAt(2);
        List<Button> buttons = new ArrayList<Button>();
        for (int i = 0; i < row.getChildCount(); i++) {
            buttons.add((Button) row.getChildAt(i));
        }
        return buttons;
    }

    /** What the game received through UnityPlayer.UnitySendMessage, in order. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Taps link number index (0: 《用户协议》, 1: 《隐私政策》) in the agreement dialog's text. */
    public static void clickLink(Dialog dialog, int index) {
        TextView text = dialog.findViewById(android.R.id.message);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[index].onClick(text);
    }

    /** A loopback HTTP server on 127.0.0.1 that answers every request with handler. */
    public static HttpServer server(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends status and body as the reply to exchange. */
    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * FileProvider caches its roots for the life of the process, but Robolectric gives each test
     * new directories: tests that start the game forget them first.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** MainActivity launched after the user agreed earlier: the game starts at once. */
    public static ActivityController<MainActivity> startGame() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("USER_AGREED_TO_TERMS", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private TestSupport() {
    }
}
