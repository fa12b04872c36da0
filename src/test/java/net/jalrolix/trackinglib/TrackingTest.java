/*
 * Checks how the tracking library loads SDKs from the jalrolix.tracking.cfg config handed over
 * through ShadowBasic, and how it routes TrackingNative.sendEvent to them. startWith hands over a
 * config, empties Probe.received and launches the game. TalkingData calls are read back from its
 * log tag and failures from jalrolix.java, and @After puts back an empty config.
 */
package net.jalrolix.trackinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minelor.engine.standin.ShadowBasic;
import com.minelor.project.GameHost;

import net.jalrolix.basicpackage.Logger;
import net.jalrolix.trackinglib.probe.Probe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private static final String CONFIG = "jalrolix.tracking.cfg";

    @After
    public void noConfig() {
        ShadowBasic.handOver(CONFIG, "{}");
    }

    private static void startWith(String config) throws Exception {
        ShadowBasic.handOver(CONFIG, config);
        // Probe.received is static, so it is emptied before the launch, which itself sends
        // GameResume.
        Probe.received.clear();
        GameHost.launch();
    }

    private static List<String> talkingData() {
        return GameHost.logs("TalkingData");
    }

    @Test
    public void eventsReachEachSdkThroughItsOwnMethodOrSendEvent() throws Exception {
        startWith("{\"Probe\":{},\"TalkingData\":{\"app_id\":\"A1\",\"channel_id\":\"C1\"}}");
        TrackingNative.sendEvent("MissionStart", "{\"mission_id\":\"m1\"}");
        TrackingNative.sendEvent("Custom", "{\"k\":\"v\"}");
        // A null payload passes through as null, while payload text that is not JSON is refused:
        // Broken reaches no SDK and only an error is logged.
        TrackingNative.sendEvent("Plain", null);
        TrackingNative.sendEvent("Broken", "not json");
        // MissionStart maps to TalkingData's mission begin, and other events go through its
        // generic onEvent. Probe gets every accepted event raw and in order, starting with the
        // resume sent at launch.
        assertTrue(talkingData().contains("mission onBegin(m1)"));
        assertTrue(talkingData().contains("onEvent(Custom, {k=v})"));
        assertTrue(talkingData().contains("onEvent(Plain)"));
        assertEquals(Arrays.asList("GameResume null", "MissionStart {\"mission_id\":\"m1\"}", "Custom {\"k\":\"v\"}",
                "Plain null"), Probe.received);
        assertTrue(GameHost.logs("jalrolix.java").stream().anyMatch(l -> l.startsWith("Can't send event Broken, not json")));
    }

    @Test
    public void sdkWhoseInitThrowsIsSkipped() throws Exception {
        // The TalkingData entry lacks channel_id, so its init throws; the failure is logged and
        // the SDK skipped, and Probe, listed after it, still gets events.
        startWith("{\"TalkingData\":{\"app_id\":\"A1\"},\"Probe\":{}}");
        TrackingNative.sendEvent("Plain", null);
        assertTrue(GameHost.logs("jalrolix.java").contains("Can't init tracking TalkingData"));
        assertFalse(talkingData().contains("onEvent(Plain)"));
        assertTrue(Probe.received.contains("Plain null"));
    }

    @Test
    public void unreadableConfigLoadsNoSdkAndTheGameRuns() throws Exception {
        // An empty config is not JSON, so init fails as a whole and no SDK, not even Probe,
        // receives anything, yet the launch still completes.
        startWith("");
        TrackingNative.sendEvent("Plain", null);
        assertTrue(GameHost.logs("jalrolix.java").stream().anyMatch(l -> l.startsWith("Tracking init failed")));
        assertTrue(Probe.received.isEmpty());
    }

    @Test
    public void talkingDataPassesTheGameValuesOn() throws Exception {
        startWith("{\"TalkingData\":{\"app_id\":\"A1\",\"channel_id\":\"C1\"}}");
        TrackingNative.sendEvent("LoginSuccess", "{\"user_id\":\"u1\",\"user_id_type\":\"Facebook\",\"user_name\":\"Ann\","
                + "\"level\":4,\"server_name\":\"s2\"}");
        // levelup applies to the account of the last login, u3, which is why setLevel(5) is logged
        // for it.
        TrackingNative.sendEvent("LoginSuccess", "{\"user_id\":\"u2\",\"user_id_type\":\"anonymous\"}");
        TrackingNative.sendEvent("LoginSuccess", "{\"user_id\":\"u3\",\"user_id_type\":\"gamecenter\"}");
        TrackingNative.sendEvent("levelup", "{\"level\":5}");
        TrackingNative.sendEvent("MissionWin", "{\"mission_id\":\"m1\"}");
        TrackingNative.sendEvent("MissionLose", "{\"mission_id\":\"m2\"}");
        TrackingNative.sendEvent("ResourceGained", "{\"Resource_Cost\":50,\"Location\":\"mine\"}");
        TrackingNative.sendEvent("UseItem", "{\"item\":\"potion\",\"amount\":2.9}");
        TrackingNative.sendEvent("BuyItem", "{\"item\":\"sword\",\"amount\":1,\"price\":30}");
        TrackingNative.sendEvent("RequestPurchase", "{\"order_id\":\"o1\",\"iap_id\":\"gems\",\"currency_amount\":0.99,"
                + "\"currency_type\":\"USD\",\"virtual_currency_amount\":100,\"payment_type\":\"GooglePlay\"}");
        TrackingNative.sendEvent("PurchaseSuccess", "{\"order_id\":\"o1\"}");
        List<String> logged = talkingData();
        // The mapping rules seen here are these. user_id_type Facebook becomes TYPE1 and anonymous
        // becomes ANONYMOUS, while an unknown type is logged and falls to TYPE10. An amount of 2.9
        // is truncated to 2, Resource_Cost and prices become floats, and MissionLose passes an
        // empty reason.
        for (String line : new String[] {"account u1 setAccountType(TYPE1)", "account u1 setAccountName(Ann)",
                "account u1 setLevel(4)", "account u1 setGameServer(s2)", "account u2 setAccountType(ANONYMOUS)",
                "account u3 setAccountType(TYPE10)", "account u3 setLevel(5)", "mission onCompleted(m1)",
                "mission onFailed(m2, )", "onReward(50.0, mine)", "item onUse(potion, 2)", "item onPurchase(sword, 1, 30.0)",
                "onChargeRequest(o1, gems, 0.99, USD, 100.0, GooglePlay)", "onChargeSuccess(o1)"}) {
            assertTrue(line + " in " + logged, logged.contains(line));
        }
        assertTrue(GameHost.logs("jalrolix.java").contains("Unknown user_id_type gamecenter"));
    }

    @Test
    public void loggerCanBeSilenced() throws Exception {
        // While disabled, Logger writes nothing under jalrolix.java, so only the line logged after
        // re-enabling appears.
        Logger.enable(false);
        Logger.e("hidden");
        Logger.enable(true);
        Logger.e("shown");
        assertEquals(Arrays.asList("shown"), GameHost.logs("jalrolix.java"));
    }
}
