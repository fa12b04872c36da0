/*
 * Engine stand-in (see Engine): TextInput's natives. The engine accepts every typed change and
 * takes no action on key up.
 */
package com.minelor.engine.standin;

import com.minelor.engine.utils.input.TextInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, TextInput's methods run here, each passing its name and arguments to
 * Engine.heard; the two boolean methods return constants.
 */
@Implements(TextInput.class)
public class ShadowTextInput {
    @Implementation
    protected void jniNotifyKeyboardShown(float heightScaleFactor, float screenPercent) {
        Engine.heard("TextInput.jniNotifyKeyboardShown", heightScaleFactor, screenPercent);
    }

    @Implementation
    protected void jniNotifyKeyboardHidden() {
        Engine.heard("TextInput.jniNotifyKeyboardHidden");
    }

    @Implementation
    protected static void initJNI() {
        Engine.heard("TextInput.initJNI");
    }

    @Implementation
    protected static void releaseJNI() {
        Engine.heard("TextInput.releaseJNI");
    }

    @Implementation
    protected void jniBeginEditing() {
        Engine.heard("TextInput.jniBeginEditing");
    }

    @Implementation
    protected void jniEndEditing() {
        Engine.heard("TextInput.jniEndEditing");
    }

    @Implementation
    protected void jniDidChange() {
        Engine.heard("TextInput.jniDidChange");
    }

    @Implementation
    protected boolean jniChangeCharacter(String str, int start, int range) {
        Engine.heard("TextInput.jniChangeCharacter", str, start, range);
        return true;
    }

    @Implementation
    protected boolean jniTextActionUp() {
        Engine.heard("TextInput.jniTextActionUp");
        return false;
    }
}
