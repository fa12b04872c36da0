/*
 * The engine stand-in. The game's core is a native engine (C++ and Lua) that is not rebuilt
 * here; the Shadow* classes beside this one take the place of its native methods under
 * Robolectric (registered in robolectric.properties). Each native logs its call and arguments
 * under the tag "Engine", with the thread it came on, so a run and a test can read what the engine received.
 */
package com.minelor.engine.standin;

import android.util.Log;

import java.util.Arrays;

public final class Engine {
    public static final String TAG = "Engine";

    static void heard(String call, Object... args) {
        StringBuilder text = new StringBuilder(call).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            text.append(i == 0 ? "" : ", ");
            if (arg instanceof byte[]) {
                text.append("byte[").append(((byte[]) arg).length).append(']');
            } else if (arg instanceof Object[]) {
                text.append(Arrays.toString((Object[]) arg));
            } else {
                text.append(arg);
            }
        }
        Log.i(TAG, text.append(") on ").append(Thread.currentThread().getName()).toString());
    }
}
