/*
 * Engine stand-in (see Engine): NotificationUtils' natives.
 */
package com.minelor.engine.standin;

import com.minelor.engine.utils.notification.NotificationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each NotificationUtils call here only reports its name to Engine.heard.
 */
@Implements(NotificationUtils.class)
public class ShadowNotificationUtils {
    @Implementation
    protected static void initJNI() {
        Engine.heard("NotificationUtils.initJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.heard("NotificationUtils.releaseJNI");
    }
}
