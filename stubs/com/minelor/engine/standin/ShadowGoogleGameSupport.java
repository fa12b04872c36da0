/*
 * Engine stand-in (see Engine): GoogleGameSupport's natives.
 */
package com.minelor.engine.standin;

import com.minelor.engine.utils.sdk.GoogleGameSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both natives only log their call through Engine.heard.
 */
@Implements(GoogleGameSupport.class)
public class ShadowGoogleGameSupport {
    @Implementation
    protected static void initJNI() {
        Engine.heard("GoogleGameSupport.initJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.heard("GoogleGameSupport.releaseJNI");
    }
}
