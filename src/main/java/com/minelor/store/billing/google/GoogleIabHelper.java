/*
 * Drives the in-app billing service through its bound binder: startSetup binds and asks
 * isBillingSupported, and until that answers 0 the operations that call the service refuse to run.
 * restorePurchasesAsync, fetchSkusDetailsAsync and consumeAsync each wrap one blocking service
 * call and turn its outcome into an IabResult plus, where there is one, an IabInventory. Buying
 * takes two steps joined by mPurchaseListener and mPurchasingSku: launchPurchaseFlow stores them
 * before opening the buy screen, and handleActivityResult reads and clears them when the screen
 * answers. dispose unbinds and clears the setup flag, so later calls fail again until startSetup
 * succeeds.
 */
package com.minelor.store.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.minelor.store.billing.IabException;
import com.minelor.store.billing.IabHelper;
import com.minelor.store.billing.IabInventory;
import com.minelor.store.billing.IabPurchase;
import com.minelor.store.billing.IabResult;
import com.minelor.store.billing.IabSkuDetails;
import com.minelor.store.util.GameAppInfo;
import com.minelor.store.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's client of Google Play's in-app billing service (version 3). Async calls run on a
 * worker thread, flag isAsyncInProgress meanwhile, and answer on the UI thread.
 */
public class GoogleIabHelper {
	private static final String TAG = "GoogleIabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Request code put on the buy screen's intent; handleActivityResult answers only results that
	 * carry it.
	 */
	static final int PURCHASE_REQUEST_CODE = 10001;
	/**
	 * -1001 marks any exception thrown while calling the service; -1002 marks a result that could
	 * not be read, such as a missing token or unparsable purchase data.
	 */
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	/**
	 * Reported by startSetup when the service cannot be bound at all, so there is no
	 * isBillingSupported answer to pass on.
	 */
	private static final int BILLING_UNAVAILABLE = 3;

	/**
	 * The details of the last successful fetch.
	 */
	public static List<IabSkuDetails> mSkuDetails = new ArrayList<IabSkuDetails>();

	/**
	 * Called on the UI thread by consumeAsync with the purchase it was given and a result whose
	 * code is 0 on success or the consume failure's code.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(IabPurchase purchase, IabResult result);
	}

	private final Context mContext;
	/**
	 * Tied to the main looper, so everything posted here runs on the UI thread whichever thread
	 * posts it.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService = null;
	private ServiceConnection mServiceConn = null;
	/**
	 * volatile because these flags are written and read on different threads (binder callback,
	 * worker threads, UI thread) without locking.
	 */
	private volatile boolean mSetupDone = false;
	private volatile boolean mAsyncInProgress = false;
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = null;
	/**
	 * Names the purchase handed to the listener when the buy screen returns no usable purchase
	 * data.
	 */
	private String mPurchasingSku = null;

	public GoogleIabHelper() {
		mContext = GameAppInfo.getAppContext();
	}

	/**
	 * Binds the billing service and checks that it supports in-app items.
	 */
	public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
		// Kept in mServiceConn so dispose can unbind it; setup counts as done only when
		// isBillingSupported answers 0.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Any other code, for example 3, leaves mSetupDone false and is handed to the
					// listener as the result code.
					mSetupDone = response == IabResult.RESPONSE_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing is not supported.");
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error checking for billing support: " + e);
				}
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the binder is cleared here; mSetupDone keeps whatever value it had.
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding fails no connection callback will come, so the listener hears code 3 right
		// here, on the calling thread.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			if (listener != null) {
				listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			}
		}
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public boolean isAsyncInProgress() {
		return mAsyncInProgress;
	}

	/**
	 * Clears the setup flag first so later calls fail their readiness check; unbinding only when a
	 * connection exists lets dispose run twice or before startSetup.
	 */
	public void dispose() {
		mSetupDone = false;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Throws IllegalStateException instead of reporting through a listener, so misuse surfaces at
	 * once on the caller's thread; only one async operation may run at a time.
	 */
	private void checkReady(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start " + operation + " while another async operation is in progress.");
		}
	}

	private interface AsyncWork {
		void run();
	}

	private void runAsync(String operation, final AsyncWork work) {
		checkReady(operation);
		// Set before the thread starts, so a second call made right after this one already sees an
		// operation in progress.
		mAsyncInProgress = true;
		new Thread(operation) {
			@Override
			public void run() {
				work.run();
			}
		}.start();
	}

	/**
	 * Answers on the UI thread; the operation counts as in progress until then.
	 */
	private void finishAsync(final Runnable answer) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared before the listener runs so the listener itself can start the next async
				// operation without tripping checkReady.
				mAsyncInProgress = false;
				answer.run();
			}
		});
	}

	public void restorePurchasesAsync(final IabHelper.RestorePurchasessFinishedListener listener) {
		runAsync("restorePurchases", new AsyncWork() {
			@Override
			public void run() {
				final IabInventory inv = new IabInventory();
				IabResult result;
				try {
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					// For a non-zero response the inventory stays empty, yet the listener still
					// gets that code in the result.
					int response = owned.getInt("RESPONSE_CODE");
					if (response == IabResult.RESPONSE_OK) {
						List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Data and signature lists are paired by index; if one JSON fails to
						// parse, the restore is reported as -1001 while the purchases parsed
						// before it still reach the listener in inv.
						for (int i = 0; i < data.size(); i++) {
							inv.addPurchase(new IabPurchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
						}
					}
					result = new IabResult(response, "Restore purchases: response " + response);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error restoring purchases: " + e);
				}
				final IabResult answer = result;
				finishAsync(new Runnable() {
					@Override
					public void run() {
						listener.onRestorePurchasessFinished(answer, inv);
					}
				});
			}
		});
	}

	public void fetchSkusDetailsAsync(final List<String> skus, final IabHelper.FetchSkusDetailsFinishedListener listener) {
		runAsync("fetchSkusDetails", new AsyncWork() {
			@Override
			public void run() {
				final IabInventory inv = new IabInventory();
				IabResult result;
				try {
					Bundle query = new Bundle();
					// putStringArrayList takes an ArrayList, so the given list is copied into one.
					query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
					Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
					int response = details.getInt("RESPONSE_CODE");
					if (response == IabResult.RESPONSE_OK) {
						// Each requested sku is recorded as queried, including any the service
						// returned no details for; this happens only on response 0.
						for (String sku : skus) {
							inv.addQueriedSku(sku);
						}
						for (String json : details.getStringArrayList("DETAILS_LIST")) {
							inv.addSkuDetails(new IabSkuDetails(json));
						}
					}
					result = new IabResult(response, "Fetch sku details: response " + response);
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error fetching sku details: " + e);
				}
				final IabResult answer = result;
				finishAsync(new Runnable() {
					@Override
					public void run() {
						listener.onFetchSkusDetailsFinished(answer, inv);
					}
				});
			}
		});
	}

	/**
	 * Blocking, on the caller's thread; every failure is an IabException: -1002 when setup is not
	 * done or the token is empty, -1001 when the service call throws, else the service's own
	 * non-zero code. Unlike checkReady it ignores the async flag, which lets consumeAsync call it
	 * from its worker thread while that flag is set.
	 */
	public void consume(IabPurchase purchase) throws IabException {
		if (!mSetupDone) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "IAB helper is not set up.");
		}
		String token = purchase.getToken();
		if (token == null || token.isEmpty()) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Purchase has no token: " + purchase);
		}
		int response;
		try {
			response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
		} catch (Exception e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Error consuming sku " + purchase.getSku() + ": " + e);
		}
		if (response != IabResult.RESPONSE_OK) {
			throw new IabException(response, "Error consuming sku " + purchase.getSku());
		}
	}

	public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) {
		runAsync("consume", new AsyncWork() {
			@Override
			public void run() {
				// Starts as success and is replaced by the exception's result only when consume
				// throws, e.g. a purchase without a token.
				IabResult result = new IabResult(IabResult.RESPONSE_OK, "Successful consume of sku " + purchase.getSku());
				try {
					consume(purchase);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult answer = result;
				finishAsync(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, answer);
					}
				});
			}
		});
	}

	/**
	 * Starts Google Play's buy screen from act; its answer comes back through
	 * handleActivityResult. When the service refuses at once, the listener hears it and act
	 * finishes.
	 */
	public void launchPurchaseFlow(final Activity act, String sku, IabHelper.OnIabPurchaseFinishedListener listener,
			String payload) throws Exception {
		// checkReady throws if another async operation is running; exceptions from getBuyIntent
		// are not caught and reach the caller.
		checkReady("launchPurchaseFlow");
		Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		// A refusal, such as 7 for an item already owned, is posted to the UI thread rather than
		// called here, and the listener gets a data-less purchase naming only the sku.
		if (response != IabResult.RESPONSE_OK) {
			final IabHelper.OnIabPurchaseFinishedListener refused = listener;
			final IabResult result = new IabResult(response, "Unable to buy item");
			final IabPurchase purchase = new IabPurchase(ITEM_TYPE_INAPP, sku);
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					refused.onIabPurchaseFinished(result, purchase);
					act.finish();
				}
			});
			return;
		}
		PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		// Stored only once a buy intent exists, so a refused purchase leaves no pending listener
		// for handleActivityResult.
		mPurchaseListener = listener;
		mPurchasingSku = sku;
		// The three zeros are the fill-in flags mask, flag values and extra flags; the empty
		// Intent fills in nothing.
		act.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
	}

	/**
	 * Returns false for a result that is not the buy screen's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// No pending listener means no purchase is in flight, for example a repeated result for
		// the same request, so the result is left for other handlers.
		if (requestCode != PURCHASE_REQUEST_CODE || mPurchaseListener == null) {
			return false;
		}
		IabHelper.OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs so each launched purchase is answered once.
		mPurchaseListener = null;
		IabPurchase purchase = new IabPurchase(ITEM_TYPE_INAPP, mPurchasingSku);
		int response;
		if (data == null) {
			// Without data the code comes from resultCode alone: a cancelled screen counts as user
			// cancelled (1), anything else as -1002.
			response = resultCode == Activity.RESULT_CANCELED ? IabResult.RESPONSE_USER_CANCELED : IABHELPER_BAD_RESPONSE;
		} else {
			response = data.getIntExtra("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
		}
		// Only RESULT_OK with response 0 reads the purchase JSON, and a parse failure keeps the
		// sku-only purchase and turns the code into -1002; a cancelled result with response 0
		// becomes 1; every other case passes the service's code through, e.g. 7 when the item is
		// already owned.
		if (resultCode == Activity.RESULT_OK && response == IabResult.RESPONSE_OK) {
			try {
				purchase = new IabPurchase(ITEM_TYPE_INAPP, data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
			} catch (Exception e) {
				LogUtil.e(TAG, "Failed to parse purchase data: " + e);
				response = IABHELPER_BAD_RESPONSE;
			}
		} else if (resultCode == Activity.RESULT_CANCELED && response == IabResult.RESPONSE_OK) {
			response = IabResult.RESPONSE_USER_CANCELED;
		}
		// Called synchronously on whichever thread called handleActivityResult, not posted to the
		// UI handler like the async answers.
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase finished: response " + response), purchase);
		return true;
	}
}
