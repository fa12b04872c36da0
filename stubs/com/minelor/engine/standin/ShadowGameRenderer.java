/*
 * Engine stand-in (see Engine): the natives of GameActivity's renderer. Under Robolectric no frame
 * is drawn, so they are called only when a test draws one.
 */
package com.minelor.engine.standin;

import com.minelor.engine.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameActivity.GameRenderer.class)
public class ShadowGameRenderer {
    @Implementation
    protected static void nativeInit() {
        Engine.heard("GameRenderer.nativeInit");
    }

    @Implementation
    protected static void nativeResize(int width, int height) {
        Engine.heard("GameRenderer.nativeResize", width, height);
    }

    @Implementation
    protected static void nativeRender() {
        Engine.heard("GameRenderer.nativeRender");
    }
}
