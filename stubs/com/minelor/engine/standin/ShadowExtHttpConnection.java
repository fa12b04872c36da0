/*
 * Engine stand-in (see Engine): ExtHttpConnection's natives, the answers of game requests.
 */
package com.minelor.engine.standin;

import com.minelor.engine.utils.network.ExtHttpConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these in place of ExtHttpConnection's natives, so request answers go only to
 * the log.
 */
@Implements(ExtHttpConnection.class)
public class ShadowExtHttpConnection {
    @Implementation
    protected void jniCallLuaAuthCallback() {
        Engine.heard("ExtHttpConnection.jniCallLuaAuthCallback");
    }

    @Implementation
    protected void jniCallLuaProgressCallback(float percent, byte[] bufferData) {
        // Engine.heard logs a byte[] by its length only, so the data itself is not kept.
        Engine.heard("ExtHttpConnection.jniCallLuaProgressCallback", percent, bufferData);
    }

    @Implementation
    protected void jniCallLuaJsonCallback(int statusCode, String json) {
        Engine.heard("ExtHttpConnection.jniCallLuaJsonCallback", statusCode, json);
    }

    @Implementation
    protected void jniCallLuaTextCallback(int statusCode, String text) {
        Engine.heard("ExtHttpConnection.jniCallLuaTextCallback", statusCode, text);
    }

    @Implementation
    protected void jniCallLuaBinaryCallback(int statusCode, byte[] data) {
        Engine.heard("ExtHttpConnection.jniCallLuaBinaryCallback", statusCode, data);
    }

    @Implementation
    protected void jniCallLuaDownloadCallback(int statusCode, String path) {
        Engine.heard("ExtHttpConnection.jniCallLuaDownloadCallback", statusCode, path);
    }

    @Implementation
    protected void jniCallLuaErrorCallback(int statusCode, String errorMsg) {
        Engine.heard("ExtHttpConnection.jniCallLuaErrorCallback", statusCode, errorMsg);
    }

    @Implementation
    protected void jniLuaLError(String msg) {
        Engine.heard("ExtHttpConnection.jniLuaLError", msg);
    }

    @Implementation
    protected static void initJNI() {
        Engine.heard("ExtHttpConnection.initJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.heard("ExtHttpConnection.releaseJNI");
    }
}
