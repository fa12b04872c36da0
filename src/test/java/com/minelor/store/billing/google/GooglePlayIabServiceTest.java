package com.minelor.store.billing.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.minelor.project.GameHost;
import com.minelor.store.billing.IabCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayIabServiceTest {
    private PlayStoreBillingStandIn store;

    /**
     * The store is registered before launch so that the billing service can already be bound and
     * found while the game starts.
     */
    @Before
    public void start() throws Exception {
        store = GameHost.installPlayStore();
        GameHost.launch();
    }

    /**
     * Test-only: the player pays.
     */
    private void pay() throws Exception {
        Field paid = PlayStoreBillingStandIn.class.getDeclaredField("mPaid");
        paid.setAccessible(true);
        paid.set(store, true);
    }

    /**
     * Opens the game's purchase screen as the system does, then answers the store's buy screen.
     */
    private GooglePlayIabService.IabActivity buy() throws Exception {
        // Idling first lets the start of IabActivity caused by purchase reach the shadow
        // application, where it is taken below.
        GameHost.idle();
        Intent start = shadowOf(GameHost.application()).getNextStartedActivity();
        assertEquals(GooglePlayIabService.IabActivity.class.getName(), start.getComponent().getClassName());
        GooglePlayIabService.IabActivity screen = Robolectric.buildActivity(GooglePlayIabService.IabActivity.class, start)
                .setup().get();
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        // With no intent-sender request, nothing is answered and only the final idle runs.
        if (request != null) {
            Intent buyIntent = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
            Intent data = new Intent();
            int resultCode = store.finishPurchase(buyIntent, data);
            GameHost.deliverResult(screen, request.requestCode, resultCode, data);
        }
        GameHost.idle();
        return screen;
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        GooglePlayIabService.purchase("gem_pack");
        GooglePlayIabService.IabActivity screen = buy();
        GameHost.awaitEngine("GooglePlayPurchaseListener.nativePurchaseCancelled(gem_pack)");
        assertTrue(screen.isFinishing());
        // Cancellation is the only outcome reported; no success line may appear.
        assertFalse(GameHost.engineCalls().toString().contains("nativePurchaseSuccess"));
    }

    @Test
    public void paidPurchaseSucceedsAndBuyingItAgainReportsItOwned() throws Exception {
        pay();
        // The second argument comes back as developerPayload in the purchase JSON.
        GooglePlayIabService.purchase("gem_pack", "order-7");
        buy();
        String success = GameHost.awaitEngine("GooglePlayPurchaseListener.nativePurchaseSuccess(gem_pack, {");
        assertTrue(success.contains("\"developerPayload\":\"order-7\""));

        // The item was never consumed, so buying it again reports it as owned and also brings a
        // restore that lists it.
        GooglePlayIabService.purchase("gem_pack");
        GooglePlayIabService.IabActivity screen = buy();
        GameHost.awaitEngine("GooglePlayPurchaseListener.nativePurchaseAlreadyOwned(gem_pack)");
        String restored = GameHost.awaitEngine("GooglePlayRestorePurchasesListener.nativeRestoreSuccess([{");
        assertTrue(restored.contains("\"productId\":\"gem_pack\""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void restoreReportsNoPurchasesWhenUnpaid() throws Exception {
        assertTrue(GooglePlayIabService.initialize());
        // With nothing paid, restore succeeds with two empty lists.
        GameHost.awaitEngine("GooglePlayRestorePurchasesListener.nativeRestoreSuccess([], [])");
    }

    @Test
    public void itemDetailsComeFromTheStoreAndAFailedSetupReportsFail() throws Exception {
        store.addProduct("gem_pack", "Gems", "$0.99");
        GooglePlayIabService.fetchSkuDetails(Arrays.asList("gem_pack", "unknown_item"));
        String details = GameHost.awaitEngine("nativeFetchSkusDetailsSuccess([{");
        assertTrue(details.contains("\"price\":\"$0.99\""));
        // An unknown sku is dropped rather than failing the whole fetch, and only gem_pack ends up
        // in the static mSkuDetails list.
        assertFalse(details.contains("unknown_item"));
        assertEquals(1, GoogleIabHelper.mSkuDetails.size());
        assertEquals("gem_pack", GoogleIabHelper.mSkuDetails.get(0).getSku());

        // Making the billing action unbindable makes setup fail, which the fetch reports as the
        // init failure text.
        shadowOf(GameHost.application()).declareActionUnbindable(GameHost.BILLING_ACTION);
        GooglePlayIabService.fetchSkuDetails(Arrays.asList("gem_pack"));
        GameHost.awaitEngine("nativeFetchSkusDetailsFailed(init iab service failed!)");
    }

    @Test
    public void consumeUsesItsOwnServiceAndIgnoresEmptyJson() throws Exception {
        pay();
        GooglePlayIabService.purchase("gem_pack");
        buy();
        String success = GameHost.awaitEngine("nativePurchaseSuccess(gem_pack, ");
        // Cuts the purchase JSON out of the success line, from its first '{' to its last '}'.
        String json = success.substring(success.indexOf('{'), success.lastIndexOf('}') + 1);
        // Consume binds a service connection of its own and unbinds it when done, so exactly one
        // more unbound connection must appear.
        int unbound = shadowOf(GameHost.application()).getUnboundServiceConnections().size();

        GooglePlayIabService.consume(json, "");
        GameHost.awaitLog("GPLAYSERVICE", "consume purchase success!");
        assertEquals(unbound + 1, shadowOf(GameHost.application()).getUnboundServiceConnections().size());
        GooglePlayIabService.restorePurchase();
        GameHost.awaitEngine("nativeRestoreSuccess([], [])");

        // An empty JSON only logs a parameter error.
        GooglePlayIabService.consume("", "");
        assertTrue(GameHost.logs("GPLAYSERVICE").contains("consum purchase param error!"));
    }

    @Test
    public void availableOnlyWithTheStoresBillingService() throws Exception {
        assertTrue(GooglePlayIabService.checkAvailableOnThisDevice());
        // Availability follows the billing service component in the package manager, and removing
        // that component is enough to flip the answer.
        shadowOf(GameHost.application().getPackageManager()).removeService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"));
        assertFalse(GooglePlayIabService.checkAvailableOnThisDevice());
    }

    /**
     * Records each init callback as text, in the order the callbacks were heard.
     */
    private static class Outcome implements IabCallbacks.IabInitListener {
        final List<String> heard = new ArrayList<String>();

        @Override
        public void success(boolean statedAsBefore) {
            heard.add("success " + statedAsBefore);
        }

        @Override
        public void fail(String reason) {
            heard.add("fail " + reason);
        }
    }

    @Test
    public void backgroundHoldKeepsTheServiceOpenUntilStopped() throws Exception {
        GooglePlayIabService service = GooglePlayIabService.getInstance();
        Outcome started = new Outcome();
        service.startIabServiceInBg(started);
        GameHost.idle();
        // A first start reports success with false.
        assertEquals(Arrays.asList("success false"), started.heard);

        service.fetchSkusDetailsAsync(Arrays.asList("gem_pack"), new GooglePlayFetchSkusDetailsListener());
        GameHost.awaitEngine("nativeFetchSkusDetailsSuccess");
        assertTrue("still open after the fetch", service.isIabServiceInitialized());

        service.fetchSkusDetailsAsync(Arrays.asList("gem_pack"), new GooglePlayFetchSkusDetailsListener());
        Outcome duringFetch = new Outcome();
        // Stopping while a fetch is in flight fails with a message, and destroy at that moment
        // logs a failed stop; the service still closes once the second fetch has finished.
        service.stopIabServiceInBg(duringFetch);
        assertTrue(duringFetch.heard.get(0).startsWith("fail Cannot stop Google Service during async process"));
        GooglePlayIabService.destroy();
        assertTrue(GameHost.logs("GPLAYSERVICE").stream().anyMatch(l -> l.startsWith("Stop IabHelper Failed")));
        GameHost.await("the second fetch", () -> GameHost.countEngine("nativeFetchSkusDetailsSuccess") == 2);

        assertFalse("stopped once the fetch was done", service.isIabServiceInitialized());

        service.startIabServiceInBg(new Outcome());
        GameHost.idle();
        Outcome stopped = new Outcome();
        service.stopIabServiceInBg(stopped);
        // Stopping a started, idle service succeeds with true and closes it.
        assertEquals(Arrays.asList("success true"), stopped.heard);
        assertFalse(service.isIabServiceInitialized());

        GooglePlayIabService.getInstance().startIabServiceInBg(new Outcome());
        GameHost.idle();
        // destroy on a started, idle service stops it and logs that the stop went well.
        GooglePlayIabService.destroy();
        assertTrue(GameHost.logs("GPLAYSERVICE").contains("Stop IabHelper OK!"));
    }
}
