package com.minelor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.minelor.engine.standin.ShadowBasic;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.platformsdk.AnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void startInitialisesThePartsAndTracksTheLifecycle() throws Exception {
        // The config names TalkingData with app id A1 and channel C1, and those two values are
        // expected back in the init(A1, C1) log line below.
        ShadowBasic.handOver("jalrolix.tracking.cfg", "{\"TalkingData\":{\"app_id\":\"A1\",\"channel_id\":\"C1\"}}");
        try {
            ActivityController<CustomGameActivity> game = GameHost.launch();
            assertEquals("/game/autoup", DeviceInfo.AUTOUP_SUB_PATH);
            // Each native init is awaited by substring, one after another, because they are logged
            // from engine threads; the order in which they were logged is not checked.
            for (String part : new String[] {"CommonUtils.initJNI", "ExtHttpConnection.initJNI", "TextInput.initJNI",
                    "NotificationUtils.initJNI", "GooglePlusClient.initJNI", "Basic.nativeInit"}) {
                GameHost.awaitEngine(part);
            }
            assertFalse(AnalyticsManager.sharedInstance().getAllAnalytics().isEmpty());
            GameHost.awaitLog("TalkingData", "init(A1, C1)");
            GameHost.awaitLog("TalkingData", "onResume()");
            // Resume must turn the Facebook session active, and the pause below must turn it
            // inactive again; both change asynchronously, hence the polling.
            awaitFacebookAppActive(true);

            game.pause();
            GameHost.awaitLog("TalkingData", "onPause()");
            awaitFacebookAppActive(false);
        } finally {
            // Restored in finally so that a failing assertion still leaves an empty tracking
            // config for later tests in the same process.
            ShadowBasic.handOver("jalrolix.tracking.cfg", "{}");
        }
    }

    /**
     * Facebook's app events keep whether the app is active in their session data.
     */
    private static void awaitFacebookAppActive(boolean active) throws Exception {
        // The session map and the active flag are private statics of the Facebook SDK, so both are
        // read by reflection.
        Class<?> sessions = Class.forName("com.facebook.appevents.AppEventsLogger$PersistedAppSessionInfo");
        Field sessionMap = sessions.getDeclaredField("appSessionInfoMap");
        sessionMap.setAccessible(true);
        Field isAppActive = Class.forName("com.facebook.appevents.FacebookTimeSpentData").getDeclaredField("isAppActive");
        isAppActive.setAccessible(true);
        // Polls until the map holds a session whose flag equals active. A null or empty map counts
        // as not yet, and only the map's first value is looked at.
        GameHost.await("Facebook app events " + (active ? "active" : "inactive"), () -> {
            try {
                Map<?, ?> map = (Map<?, ?>) sessionMap.get(null);
                return map != null && !map.isEmpty() && isAppActive.getBoolean(map.values().iterator().next()) == active;
            } catch (IllegalAccessException e) {
                // Field access throws a checked exception, which a BooleanSupplier cannot throw,
                // so it is turned into an assertion failure.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void cancelledFacebookLoginSkipsTheGameHandling() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        // Both calls pass result code 0 and differ only in their data. With null data the game's
        // handling is skipped and GoogleClient logs nothing for request 64206, while an empty
        // Intent is enough for it to be handled and logged.
        game.onActivityResult(64206, 0, null);
        assertFalse(GameHost.logs("GoogleClient").toString().contains("requestCode(64206)"));
        game.onActivityResult(64206, 0, new Intent());
        assertTrue(GameHost.logs("GoogleClient").toString().contains("requestCode(64206)"));
    }

    @Test
    public void permissionGateRunsTheCallbacksAndAsksAgainOnDenial() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        // Launching already passes the permission gate, so both callbacks are logged by the time
        // setup returns.
        assertTrue(GameHost.logs("GameActivity").contains("onPermissionAllForCreateOK"));
        assertTrue(GameHost.logs("GameActivity").contains("onStartCallBack"));

        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // A denial while a rationale should be shown must lead to the retry dialog, whose message
        // is the ask_for_permission string.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        game.onRequestPermissionsResult(124, new String[] {storage}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(game.getString(com.minelor.engine.R.string.ask_for_permission),
                ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        // Checks are counted before the click, so the assertion proves that exactly one more
        // permission check started, not merely that one ever did.
        int checks = count(GameHost.logs("AndroidMPermissionHelper"), "CheckPermissionForAndroid_M Start");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        assertEquals(checks + 1, count(GameHost.logs("AndroidMPermissionHelper"), "CheckPermissionForAndroid_M Start"));
        assertFalse(game.isFinishing());

        // Without a rationale, a denial leads instead to a dialog whose positive button opens this
        // package's app details settings and finishes the game.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        game.onRequestPermissionsResult(124, new String[] {storage}, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:com.tordalin.galaxyera", opened.getDataString());
        assertTrue(game.isFinishing());
    }

    /**
     * Counts lines equal to line, not lines containing it, so longer messages sharing the same
     * start are not counted.
     */
    private static int count(java.util.List<String> lines, String line) {
        int n = 0;
        for (String each : lines) {
            n += each.equals(line) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void exitDialogEndsTheGameAndIdleTimerKeepsTheScreenOn() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        // Each toggle is followed by idle so that whatever the call queued on the main looper has
        // run before the window flags are read.
        CommonUtils.disableIdleTimer(true);
        GameHost.idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        CommonUtils.disableIdleTimer(false);
        GameHost.idle();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CommonUtils.showExitGameDialog();
        GameHost.idle();
        // The exit dialog is a framework AlertDialog, unlike the support-library dialogs of the
        // permission gate, hence the different cast.
        android.app.AlertDialog exit = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        Context app = GameHost.application();
        assertEquals("1.0", CommonUtils.getAppVersion());
        assertEquals(TimeZone.getDefault().getID(), CommonUtils.getTimeZone());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        assertEquals("a1b2c3d4e5f60708", CommonUtils.getAndroidId());
        assertEquals(36, CommonUtils.getUDID().length());
        assertEquals(CommonUtils.getUDID(), CommonUtils.getUDID());
        assertFalse(CommonUtils.getMacAddress().contains(":"));
        assertEquals("Space Game", CommonUtils.getGameName());
        assertTrue(CommonUtils.getDeviceInfo().contains(Build.MODEL));
        assertEquals("en", CommonUtils.getDeviceLanguage());
        assertEquals("com.tordalin.galaxyera", CommonUtils.getBundleIdentifier());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, CommonUtils.getDeviceVersion());
        assertEquals(Build.VERSION.RELEASE, CommonUtils.getOSVersion());
        assertEquals("Space Game", CommonUtils.getXMLStringByName("app_name"));
        assertEquals("", CommonUtils.getXMLStringByName("no_such_string"));
        // The expected value is 6 × ydpi / 132, truncated; at a ydpi of 160 that is 960 / 132 =
        // 7.27, so 7.
        assertEquals((int) (6.0f * game.getResources().getDisplayMetrics().ydpi / 132.0f), CommonUtils.getDragPixes());

        // No Play services: no ad id. Installed: one id, kept.
        assertEquals("", CommonUtils.getAdid());
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        assertEquals(36, CommonUtils.getAdid().length());
        assertEquals(CommonUtils.getAdid(), CommonUtils.getAdid());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3 GiB total and 1 GiB free are reported in megabytes: 3 × 1024³ / 1024² = 3072, and
        // 1024³ / 1024² = 1024.
        memory.totalMem = 3L * 1024 * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(3072, CommonUtils.getAndroidDeviceMem());
        assertEquals(1024, CommonUtils.getAndroidDeviceAvailMem());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        assertEquals("FR", CommonUtils.getCountryCode());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected Wi-Fi info is set as both the Wi-Fi network and the active one;
        // reachability and connection come back as the int 1.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals(1, CommonUtils.isReachableWifi());
        assertEquals(1, CommonUtils.isNetConnected());
        assertEquals("wifi", CommonUtils.getNetworkType());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("", CommonUtils.getNetworkType());
    }

    @Test
    public void lifecycleAndBackKeyReachTheEngineOnTheGlThread() throws Exception {
        ActivityController<CustomGameActivity> game = GameHost.launch();
        assertTrue(GameHost.awaitEngine("CommonUtils.callLuaOnResume").contains(" on GLThread"));
        game.pause();
        assertTrue(GameHost.awaitEngine("CommonUtils.callLuaOnPause").contains(" on GLThread"));
        game.get().onBackPressed();
        assertTrue(GameHost.awaitEngine("CommonUtils.backKeyPressed").contains(" on GLThread"));
    }
}
