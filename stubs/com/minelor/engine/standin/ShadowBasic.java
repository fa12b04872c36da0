/*
 * Engine stand-in (see Engine): Basic's natives. readEncAssetAsString decodes nothing: it answers
 * the text a test handed it for that path, or an empty JSON object.
 */
package com.minelor.engine.standin;

import android.content.res.AssetManager;

import net.jalrolix.basicpackage.Basic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(Basic.class)
public class ShadowBasic {
    private static final Map<String, String> handedOver = new HashMap<String, String>();

    /**
     * For tests: the text the engine would have decoded from the asset at path.
     */
    public static void handOver(String path, String text) {
        handedOver.put(path, text);
    }

    @Implementation
    protected static String readEncAssetAsString(String path) {
        Engine.heard("Basic.readEncAssetAsString", path);
        return handedOver.containsKey(path) ? handedOver.get(path) : "{}";
    }

    @Implementation
    protected static void nativeInit(AssetManager am) {
        Engine.heard("Basic.nativeInit");
    }
}
