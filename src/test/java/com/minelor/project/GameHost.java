package com.minelor.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.minelor.engine.AndroidMPermissionHelper;
import com.minelor.engine.standin.Engine;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.input.SoftKeyboardUtil;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.sdk.GoogleGameSupport;
import com.minelor.engine.utils.sdk.GoogleInterface;
import com.minelor.engine.utils.sdk.GooglePlusClient;
import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.store.billing.google.GooglePlayIabService;

import net.jalrolix.trackinglib.Tracking;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

/**
 * The Android host the game runs in under Robolectric, for the start and the tests: a fresh
 * process's state, Google Play's services as the device offers them, and waits on the engine's
 * threads.
 */
public final class GameHost {
    public static final String BILLING_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Each Robolectric test shares the classes' static state; a real start has none.
     */
    public static void freshProcess() throws Exception {
        setStatic(AndroidMPermissionHelper.class, "g_isPermissionOK", false);
        setStatic(AndroidMPermissionHelper.class, "g_GameIsCreateState", true);
        setStatic(AndroidMPermissionHelper.class, "g_bNeedOnStartCallback", true);
        setStatic(GoogleInterface.class, "mGoogleApiClient", null);
        setStatic(GoogleInterface.class, "canConnect", false);
        GoogleInterface.gClient = null;
        GooglePlusClient.client = null;
        GoogleGameSupport.client = null;
        TextInput.mEditText = null;
        setStatic(SoftKeyboardUtil.class, "previousKeyboardHeight", -1);
        setStatic(SoftKeyboardUtil.class, "lastShownKeyboardHeight", -1);
        SoftKeyboardUtil.SetOnSoftKeyboardChangeListener(null);
        setStatic(CommonUtils.class, "isMainThreadFinished", false);
        setStatic(Tracking.class, "instance_", null);
        GooglePlayIabService.destroy();
        AnalyticsManager.sharedInstance().getAllAnalytics().clear();
        ShadowLog.clear();
        // Facebook's SDK binds Google's ad-id service, which Robolectric answers with no binder.
        shadowOf(application()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    public static ActivityController<CustomGameActivity> launch() throws Exception {
        freshProcess();
        return Robolectric.buildActivity(CustomGameActivity.class).setup();
    }

    /**
     * Google Play's billing service, bindable and found by the billing action.
     */
    public static PlayStoreBillingStandIn installPlayStore() {
        PlayStoreBillingStandIn store = new PlayStoreBillingStandIn(application());
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent(BILLING_ACTION).setPackage("com.android.vending");
        shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(bind, component, store);
        shadowOf(application().getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(application().getPackageManager()).addIntentFilterForService(component, new IntentFilter(BILLING_ACTION));
        return store;
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static List<String> engineCalls() {
        return logs(Engine.TAG);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; the engine's answers come from its GL
     * thread and the game's worker threads.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("waited in vain for " + what);
    }

    /**
     * The first log line under tag that contains text, once there is one.
     */
    public static String awaitLog(String tag, String text) throws InterruptedException {
        await(tag + " log with \"" + text + "\" in " + logs(tag), () -> logs(tag).stream().anyMatch(m -> m.contains(text)));
        return logs(tag).stream().filter(m -> m.contains(text)).findFirst().get();
    }

    public static long countEngine(String text) {
        return engineCalls().stream().filter(c -> c.contains(text)).count();
    }

    public static String awaitEngine(String text) throws InterruptedException {
        return awaitLog(Engine.TAG, text);
    }

    /**
     * Calls work from a thread of its own, as the engine does, while the main looper runs.
     */
    public static <T> T fromEngineThread(final Callable<T> work) throws Exception {
        final Object[] outcome = new Object[2];
        Thread thread = new Thread(() -> {
            try {
                outcome[0] = work.call();
            } catch (Throwable e) {
                outcome[1] = e;
            }
        }, "engine");
        thread.start();
        await("the engine call to return", () -> !thread.isAlive());
        if (outcome[1] instanceof Exception) {
            throw (Exception) outcome[1];
        }
        if (outcome[1] != null) {
            throw new AssertionError(outcome[1]);
        }
        @SuppressWarnings("unchecked")
        T result = (T) outcome[0];
        return result;
    }

    /**
     * Hands an activity result to the game, as the system does when a started screen closes.
     */
    public static void deliverResult(android.app.Activity activity, int requestCode, int resultCode, Intent data)
            throws Exception {
        java.lang.reflect.Method onActivityResult = activity.getClass().getDeclaredMethod("onActivityResult",
                int.class, int.class, Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(activity, requestCode, resultCode, data);
    }
}
