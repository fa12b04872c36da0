/*
 * Tests AnalyticsManager as it loads plugins from keys.json, fans events, purchases and user data
 * out to each plugin, and forwards lifecycle calls. Most tests use the keys.json of the launched
 * app. loadWith instead writes a keys.json into a temporary zip, mounts it as an AssetManager
 * through reflection, and hands it to onCreate through an activity whose getAssets returns it.
 * Checks read Analytics' private fields reflectively and search GameHost logs by tag. An
 * AnalyticsAmazon recorder is put into the manager's live map to show exactly what one plugin
 * received.
 */
package com.minelor.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;

import com.minelor.project.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    /**
     * Static because Robolectric builds OtherConfigActivity itself; loadWith sets this before
     * building it.
     */
    private static AssetManager configAssets;

    /**
     * An activity whose assets hold another keys.json.
     */
    public static class OtherConfigActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return configAssets;
        }
    }

    /**
     * The entry sits under assets/ in an APK-style zip for addAssetPath. The constructor and
     * addAssetPath are reached by reflection, and the manager's live map is cleared so that
     * plugins from the default launch don't mix in.
     */
    private static AnalyticsManager loadWith(String keysJson) throws Exception {
        File apk = new File(Files.createTempDirectory("config").toFile(), "config.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/keys.json"));
            zip.write(keysJson.getBytes());
            zip.closeEntry();
        }
        configAssets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(configAssets, apk.getPath());
        GameHost.launch();
        AnalyticsManager manager = AnalyticsManager.sharedInstance();
        manager.getAllAnalytics().clear();
        manager.onCreate(Robolectric.buildActivity(OtherConfigActivity.class).create().get());
        return manager;
    }

    /**
     * Looks the field up on Analytics itself, so it must be declared on the base class, not on a
     * plugin subclass.
     */
    private static Object field(Object on, String name) throws Exception {
        Field field = Analytics.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(on);
    }

    private static AnalyticsManager started() throws Exception {
        GameHost.launch();
        return AnalyticsManager.sharedInstance();
    }

    private static boolean logged(String tag, String text) {
        return GameHost.logs(tag).stream().anyMatch(l -> l.contains(text));
    }

    @Test
    public void keysJsonLoadsItsPluginsWithTheSharedSettings() throws Exception {
        AnalyticsManager manager = started();
        assertEquals(new HashSet<String>(Arrays.asList("AnalyticsFacebook", "AnalyticsAppsflyer", "AnalyticsAdjust",
                "AnalyticsFireBase")), manager.getAllAnalytics().keySet());
        for (Analytics plugin : manager.getAllAnalytics().values()) {
            assertEquals("GooglePlay", field(plugin, "_channel"));
            assertFalse(plugin.isDebugMode());
            assertEquals(3, plugin.getLogLevel());
        }
        String versions = manager.getSupportedAnalyticsVersion();
        // The versions string holds one entry per loaded plugin, separated by "|".
        assertEquals(4, versions.split("\\|").length);
        assertTrue(versions.contains("Facebook4.11.0"));
    }

    @Test
    public void unknownSdksAreSkippedAndAConfigWithoutSdksLoadsNone() throws Exception {
        // Key names such as "firebase" map to plugin classes. The unknown name is skipped and
        // logged, and Channel, _Debug and _LogLevel apply to each plugin that loads.
        AnalyticsManager manager = loadWith("{\"Channel\":\"Web\",\"_Debug\":true,\"_LogLevel\":5,"
                + "\"SDKs\":{\"firebase\":{},\"NOSUCHSDK\":{}}}");
        assertEquals(new HashSet<String>(Arrays.asList("AnalyticsFireBase")), manager.getAllAnalytics().keySet());
        Analytics firebase = manager.getAnalyticsByName("AnalyticsFireBase");
        assertEquals("Web", field(firebase, "_channel"));
        assertTrue(firebase.isDebugMode());
        assertEquals(5, firebase.getLogLevel());
        assertTrue(logged(TSVersion.TGTS_NAME, "Can't recognize analytics \"NOSUCHSDK\""));

        // A config without SDKs loads no plugins and reports an empty versions string.
        manager = loadWith("{\"Channel\":\"Web\"}");
        assertTrue(manager.getAllAnalytics().isEmpty());
        assertEquals("", manager.getSupportedAnalyticsVersion());
    }

    @Test
    public void eventsReachEachEnabledPlugin() throws Exception {
        AnalyticsManager manager = started();
        AnalyticsAmazon amazon = new AnalyticsAmazon();
        manager.getAllAnalytics().put(AnalyticsManager.AnalyticsAmazon, amazon);

        manager.trackEvent("tgts_track_enter_game");
        assertTrue(logged(TSVersion.TGTS_NAME, "[AnalyticsFacebook] logEvent(tgts_track_enter_game)"));
        assertTrue(logged(TSVersion.TGTS_NAME, "[AnalyticsAppsflyer] trackEvent(tgts_track_enter_game)"));
        assertTrue(logged(TSVersion.TGTS_NAME, "[AnalyticsAdjust] trackEvent(tgts_track_enter_game,{})"));
        assertTrue(logged("FirebaseAnalytics", "logEvent(tgts_track_enter_game, {})"));
        assertEquals("tgts_track_enter_game {}", amazon.received.get(0));
        assertFalse("Adjust has a token for it", logged(TSVersion.TGTS_NAME, "[AnalyticsAdjust] Track event failed"));

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("event_value", "12");
        params.put("event_value1", "many");
        params.put("event_attribute", "gold");
        params.put("level", 3);
        manager.trackEvent("loot", params);
        assertTrue(logged("FirebaseAnalytics", "logEvent(loot, {"));
        assertTrue(GameHost.logs(TSVersion.TGTS_NAME).stream()
                .anyMatch(l -> l.contains("[AnalyticsAppsflyer] trackEvent(loot,") && l.contains("af_level=3")));
        // The recorder keeps only event_attribute and event_value. "many" is discarded with a log
        // line, and level is dropped, though Appsflyer still receives level as af_level.
        assertEquals("loot {event_attribute=gold, event_value=12}", amazon.received.get(1));
        assertTrue(logged(TSVersion.TGTS_NAME, "Discard invalid parameter \"event_value1:many\""));
        assertTrue("no Adjust token for loot", logged(TSVersion.TGTS_NAME, "[AnalyticsAdjust] Track event failed"));

        HashMap<String, Object> unusable = new HashMap<String, Object>();
        unusable.put("level", 3);
        // With only level present, the recorder gets nothing for a plain event, but an event with
        // a value (2.5) still reaches it as "summed {}".
        manager.trackEvent("skipped_by_amazon", unusable);
        manager.trackEvent("summed", unusable, 2.5);
        assertEquals(Arrays.asList("tgts_track_enter_game {}", "loot {event_attribute=gold, event_value=12}", "summed {}"),
                amazon.received);
        assertTrue(logged(TSVersion.TGTS_NAME, "[AnalyticsFacebook] logEvent(summed,{level=3},2.5)"));

        // The engine's names come through JNI as new strings, not as the plugins' literals.
        manager.trackEvent(new String("tgts_track_tutorial_completion"), new HashMap<String, Object>());
        assertTrue(logged(TSVersion.TGTS_NAME, "[AnalyticsAppsflyer] trackEvent(af_tutorial_completion,{af_success=true})"));

        manager.trackEvent("tgts_track_achieved_level");
        assertTrue(logged("FirebaseAnalytics", "logEvent(tgts_track_achieved_level"));
        HashMap<String, Object> withNull = new HashMap<String, Object>();
        // A null parameter value must not stop Firebase from logging the event.
        withNull.put("note", null);
        manager.trackEvent("noted", withNull);
        assertTrue(logged("FirebaseAnalytics", "logEvent(noted"));

        // TrackCustomerEvent false mutes custom events for Firebase only; Adjust still receives
        // them.
        manager.getAnalyticsByName("AnalyticsFireBase").setInfo(new JSONObject("{\"TrackCustomerEvent\":false}"));
        manager.trackEvent("muted");
        assertFalse(logged("FirebaseAnalytics", "logEvent(muted"));
        assertTrue(logged(TSVersion.TGTS_NAME, "[AnalyticsAdjust] trackEvent(muted,{})"));
    }

    @Test
    public void purchasesAndUserDataReachThePlugins() throws Exception {
        AnalyticsManager manager = started();
        manager.setCurrency("EUR");
        manager.setUserID("player-9");
        manager.setUserProperty("vip", "3");
        // The arguments are product id, name, price, quantity and transaction id, in the order the
        // Facebook and Adjust logs echo them.
        manager.trackPurchase("gem_pack", "Gems", 0.99, 3, "T-1");
        assertTrue(logged("FirebaseAnalytics", "setUserId(player-9)"));
        assertTrue(logged("FirebaseAnalytics", "setUserProperty(vip, 3)"));
        assertTrue(logged("FirebaseAnalytics", "currency=EUR"));
        assertTrue(logged("FirebaseAnalytics", "transaction_id=T-1"));
        assertTrue(logged(TSVersion.TGTS_NAME, "[AnalyticsAppsflyer] logEvent( setUserID player-9)"));
        assertTrue(logged(TSVersion.TGTS_NAME, "[AnalyticsFacebook] logPurchase(gem_pack,Gems,0.99,3,T-1)"));
        assertTrue(logged(TSVersion.TGTS_NAME, "[AnalyticsAdjust] trackPurchase(gem_pack,Gems,0.99,3,T-1)"));

        // A UID set under an empty key reads back under "ANY".
        manager.setCustomerUID("", "c-77");
        assertEquals("c-77", manager.getCustomerUID("ANY"));
        // getUID answers through the plugin in the map, so removing Appsflyer makes it return "".
        assertFalse(manager.getUID("APPSFLYER").isEmpty());
        manager.getAllAnalytics().remove(AnalyticsManager.AnalyticsAppsflyer);
        assertEquals("", manager.getUID("APPSFLYER"));
    }

    @Test
    public void lifecycleReachesThePlugins() throws Exception {
        AnalyticsManager manager = started();
        AnalyticsAmazon amazon = new AnalyticsAmazon();
        manager.getAllAnalytics().put(AnalyticsManager.AnalyticsAmazon, amazon);
        // Each lifecycle call must be forwarded once, in the order it was made.
        manager.onResume();
        manager.onPause();
        manager.onStart();
        manager.onStop();
        manager.onDestroy();
        assertEquals(Arrays.asList("onResume", "onPause", "onStart", "onStop", "onDestroy"), amazon.received);
    }
}
