/*
 * Static helpers for a short toast that is centered on the screen, plus logging entry points whose
 * bodies are empty, so calls to them produce no output and cost only the argument evaluation.
 */
package com.ralvivex.skesl.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class L {

    private static List<String> getMessage(Object msg) {
        if (msg == null) {
            return Collections.singletonList("null");
        }
        if (msg.equals("")) {
            return Collections.singletonList("empty");
        }

        final String log = String.valueOf(msg);
        List<String> messages = new ArrayList<>(log.length() / 4000);
        for (int i = 0; i < log.length(); i += 4000) {
            messages.add(log.substring(i, Math.min(log.length(), i + 4000)));
        }

        return messages;
    }

    /**
     * Centers the toast on both axes; the zero offsets keep it exactly at the middle of the
     * screen.
     */
    public static void toast(Context context, String msg) {
        Toast mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    // Logging is disabled: the methods below intentionally do nothing.
    public static void v(final String tag, final Object msg) {
    }

    public static void d(final String tag, final Object msg) {
    }

    public static void d(final String tag, final Object msg, final Throwable tr) {
    }

    public static void e(final String tag, final Object msg) {
    }

    public static void e(final String tag, final Object msg, final Throwable tr) {
    }

    public static void i(final String tag, final Object msg) {
    }


}
