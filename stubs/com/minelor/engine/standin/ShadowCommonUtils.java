/*
 * Engine stand-in (see Engine): CommonUtils' natives. The engine lets the back key through.
 */
package com.minelor.engine.standin;

import com.minelor.engine.utils.common.CommonUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these methods in place of CommonUtils' natives, so no native library is loaded
 * or called.
 */
@Implements(CommonUtils.class)
public class ShadowCommonUtils {
    @Implementation
    protected static void initJNI() {
        Engine.heard("CommonUtils.initJNI");
    }

    @Implementation
    protected static void initSysmailJNI() {
        Engine.heard("CommonUtils.initSysmailJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.heard("CommonUtils.releaseJNI");
    }

    @Implementation
    protected static void releaseSysmailJNI() {
        Engine.heard("CommonUtils.releaseSysmailJNI");
    }

    @Implementation
    protected static void restartGame() {
        Engine.heard("CommonUtils.restartGame");
    }

    @Implementation
    protected static void setGCMToken(String token) {
        Engine.heard("CommonUtils.setGCMToken", token);
    }

    @Implementation
    protected static boolean backKeyPressed() {
        Engine.heard("CommonUtils.backKeyPressed");
        // A fixed false for every press, in place of the engine's answer.
        return false;
    }

    @Implementation
    protected static void onDownBitMapEnd(String fileName, boolean isSuccess) {
        Engine.heard("CommonUtils.onDownBitMapEnd", fileName, isSuccess);
    }

    @Implementation
    protected static void callLuaHandleWebViewURL(String url) {
        Engine.heard("CommonUtils.callLuaHandleWebViewURL", url);
    }

    @Implementation
    protected static void callLuaOnAlertViewCanceled(int alertViewTag) {
        Engine.heard("CommonUtils.callLuaOnAlertViewCanceled", alertViewTag);
    }

    @Implementation
    protected static void callLuaOnPause() {
        Engine.heard("CommonUtils.callLuaOnPause");
    }

    @Implementation
    protected static void callLuaOnResume() {
        Engine.heard("CommonUtils.callLuaOnResume");
    }
}
