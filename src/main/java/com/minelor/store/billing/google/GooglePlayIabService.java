/*
 * Wraps a Google Play in-app billing helper behind the IIabService interface and offers static
 * entry points for buying, consuming, fetching SKU details and restoring purchases. Purchases go
 * through the getInstance() singleton. The consume, fetchSkuDetails and restorePurchase methods
 * each build a fresh service, set up its helper, run one async operation and stop that helper from
 * the finished callback. A purchase runs in the nested IabActivity: launchPurchaseFlow saves the
 * caller's listener and starts the activity, the activity starts the helper's flow and passes the
 * activity result back, and OnIabPurchaseFinishedListener reports to the saved listener. Setup has
 * to finish before any other helper call, because those calls use mHelper directly.
 */
package com.minelor.store.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.minelor.store.billing.IIabService;
import com.minelor.store.billing.IabCallbacks;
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

public class GooglePlayIabService implements IIabService {
    private static final String TAG = "GPLAYSERVICE";
    /**
     * Created lazily by getInstance and reset to null by destroy. IabActivity and
     * OnIabPurchaseFinishedListener reach the purchase state through this instance.
     */
    private static GooglePlayIabService mInstance = null;
	public static boolean AllowAndroidTestPurchases = false;

	public static final String PUBLICKEY_KEY = "PO#SU#SO#GU";

    /**
     * Null until startIabHelper creates it, and null again after stopIabHelper disposes it. Setup
     * must have run before restorePurchasesAsync, fetchSkusDetailsAsync, consume or a purchase
     * launch.
     */
    private GoogleIabHelper mHelper = null;
    /**
     * Set by startIabServiceInBg and cleared by stopIabServiceInBg and destroy. While it is true,
     * stopIabHelper refuses to dispose, so the stops that finished listeners request leave the
     * helper running.
     */
    private boolean keepIabServiceOpen = false;
    /**
     * True from the moment IabActivity starts the purchase flow until the purchase-finished
     * callback or a launch failure clears it. onDestroy reads it to detect a purchase that was
     * left without a result.
     */
    private boolean mWaitingServiceResponse = false;
	/**
	 * Holds the caller's listener between launchPurchaseFlow and the result. The activity is
	 * started through an intent, so it cannot receive the listener object directly.
	 */
	private IabCallbacks.OnPurchaseListener mSavedOnPurchaseListener = null;

	/**
	 * Intent extra keys written by launchPurchaseFlow and read back in IabActivity.onCreate.
	 */
	private static final String SKU = "ID#sku";
	private static final String EXTRA_DATA = "ID#extraData";
    
    @Override
    public void initializeBillingService(IabCallbacks.IabInitListener iabListener) {
    	// The setup result arrives as success(false) or fail(message). If the helper is already
    	// set up, success(true) is called at once.
    	startIabHelper(new OnIabSetupFinishedListener(iabListener));
    }
    
    @Override
    public void startIabServiceInBg(IabCallbacks.IabInitListener iabListener) {
    	// The flag is set before setup, so a later stopIabHelper from a finished listener keeps
    	// this helper alive.
    	keepIabServiceOpen = true;
		startIabHelper(new OnIabSetupFinishedListener(iabListener));
    }
    
    @Override
    public void stopIabServiceInBg(IabCallbacks.IabInitListener iabListener) {
    	// The flag is cleared first so that stopIabHelper can dispose. It still refuses, reporting
    	// fail, while an async operation is running.
    	keepIabServiceOpen = false;
    	stopIabHelper(iabListener);
    }
    
    @Override
    public void restorePurchasesAsync(IabCallbacks.OnRestorePurchasesListener restorePurchasesListener) {
        mHelper.restorePurchasesAsync(new RestorePurchasesFinishedListener(restorePurchasesListener));
	}
    
    @Override
    public void fetchSkusDetailsAsync(List<String> skus, IabCallbacks.OnFetchSkusDetailsListener fetchSkusDetailsListener) {
        mHelper.fetchSkusDetailsAsync(skus, new FetchSkusDetailsFinishedListener(fetchSkusDetailsListener));
    }
    
    @Override
    public boolean isIabServiceInitialized() {
    	// Only a helper that exists and has completed setup counts as initialized. startIabHelper
    	// relies on this to decide whether to build a new helper.
    	return (mHelper == null) ? false : mHelper.isSetupDone();
    }
    
    @Override
    public void consume(IabPurchase purchase) throws IabException {
    	this.mHelper.consume(purchase);
    }
    
    @Override
	public void consumeAsync(final IabPurchase purchase, final IabCallbacks.OnConsumeListener consumeListener) {
    	// Adapts the helper callback to the IabCallbacks listener: success receives the purchase,
    	// and failure receives only the result message.
    	this.mHelper.consumeAsync(purchase, new GoogleIabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(IabPurchase purchase, IabResult result) {
				if (result.isSuccess())
					consumeListener.success(purchase);
				else
					consumeListener.fail(result.getMessage());
			}
    	});
    }
    
    @Override
    public void launchPurchaseFlow(String sku, IabCallbacks.OnPurchaseListener purchaseListener, String extraData) {
    	LogUtil.d(TAG, "launchPurchaseFlow: sku = " + sku);
    	
    	try {
        	Intent intent = new Intent(GameAppInfo.getAppContext(), IabActivity.class);
    		intent.putExtra(SKU, sku);
    		intent.putExtra(EXTRA_DATA, extraData);
    		
    		// Stored before the activity starts, so it is in place when the purchase-finished
    		// callback looks it up on the singleton.
    		mSavedOnPurchaseListener = purchaseListener;
    		
    		// An Activity context can start the activity directly. Any other context needs
    		// FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from
    		// outside an activity.
    		if(GameAppInfo.getAppContext() instanceof Activity) {
    			Activity activity = (Activity)GameAppInfo.getAppContext();
    			activity.startActivity(intent);
    		}
    		else {
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			GameAppInfo.getAppContext().startActivity(intent);
    		}
    	}
		catch (Exception e) {
    		String msg = "(launchPurchaseFlow) Error purchasing item " + e.getMessage();
    		LogUtil.e(TAG, msg);
    		
    		// If building or starting the intent throws, the caller receives fail with a
    		// placeholder purchase that carries only the "inapp" type and the sku.
    		IabPurchase purchase = new IabPurchase("inapp", sku);
    		purchaseListener.fail(purchase);
    	}
    }

    /**
     * A helper that is already set up is reused, and success(true) is reported directly. Otherwise
     * mHelper is replaced, even if an existing helper has not finished setup, and the setup result
     * arrives through the wrapped listener.
     */
    private synchronized void startIabHelper(OnIabSetupFinishedListener onIabSetupFinishedListener) {
    	if (isIabServiceInitialized()) {
			LogUtil.d(TAG, "The helper is started. Just running the post start function.");
			if (onIabSetupFinishedListener != null && onIabSetupFinishedListener.getIabInitListener() != null)
				onIabSetupFinishedListener.getIabInitListener().success(true);
		}
		else {
	        LogUtil.d(TAG, "Creating IAB helper.");
	        mHelper = new GoogleIabHelper();
	        LogUtil.d(TAG, "IAB helper Starting setup.");
	        mHelper.startSetup(onIabSetupFinishedListener);
		}
    }
    
    /**
     * The helper is disposed only if it is not kept open, it exists and no async operation is
     * running. Each refusal goes to listener.fail, or to the debug log when the listener is null,
     * which is how finished listeners call it.
     */
    private synchronized void stopIabHelper(IabCallbacks.IabInitListener iabInitListener) {
    	if (keepIabServiceOpen) {
    		String msg = "Not stopping Google Service b/c the user run 'startIabServiceInBg'. Keeping it open.";
    		if (iabInitListener != null)
    			iabInitListener.fail(msg);
    		else
    			LogUtil.d(TAG, msg);
    	}
    	else if (mHelper == null) {
    		String msg = "Tried to stop Google Service when it was null.";
    		if (iabInitListener != null)
    			iabInitListener.fail(msg);
    		else
    			LogUtil.d(TAG, msg);
    	}
    	else if (!mHelper.isAsyncInProgress()) {
	    	LogUtil.d(TAG, "Stopping Google Service");
    		mHelper.dispose();
			// Nulling the field makes isIabServiceInitialized return false, so the next
			// startIabHelper builds a fresh helper.
			mHelper = null;    
            if (iabInitListener != null)
                iabInitListener.success(true);
    	}
    	else {
    		String msg = "Cannot stop Google Service during async process. Will be stopped when async operation is finished.";
    		if (iabInitListener != null)
    			iabInitListener.fail(msg);
    		else
    			LogUtil.d(TAG, msg);
    	}
    }

	public void initializeBillingService() {
		initializeBillingService(new IabCallbacks.IabInitListener() {
			@Override
			public void success(boolean statedaAsBefore) {
				LogUtil.d(TAG, "initialize Google Play IAB Service successfully!");
			}

			@Override
			public void fail(String reason) {
				LogUtil.e(TAG, "initialize Google Play IAB Service Failed: "+reason);
			}
		});
	}
    
    

	/**
	 * Returns true straight away; the restore runs asynchronously and its outcome does not affect
	 * the return value.
	 */
	static public boolean initialize() {
        LogUtil.d(TAG, "initialize iab service!");
		
		restorePurchase();

		return true;
	}

	/**
	 * After destroy has nulled the singleton, the next call creates a new instance with default
	 * field values.
	 */
	static public GooglePlayIabService getInstance() {
		if(mInstance == null) {
			mInstance = new GooglePlayIabService();
		}

		return mInstance;
	}

	static public void destroy() {
		if(mInstance != null) {
            // Cleared so that the keep-open rule cannot block this stop. The singleton is dropped
            // even if the stop is refused because an async operation is running.
            mInstance.keepIabServiceOpen = false;
			mInstance.stopIabHelper(new IabCallbacks.IabInitListener() {
                @Override
                public void success(boolean statedAsBefore) {
                    LogUtil.d(TAG, "Stop IabHelper OK!");
                }

                @Override
                public void fail(String reason) {
                    LogUtil.d(TAG, "Stop IabHelper Failed: "+reason);
                }
            });
			mInstance = null;
		}
	}

	/**
	 * Launches a purchase with the fixed payload "user payload". If the helper is not set up, it
	 * initializes first and launches from the success callback. Both paths launch on the main
	 * activity's UI thread. Returning true only means the launch was scheduled, and the outcome
	 * goes to a GooglePlayPurchaseListener. False comes back only if scheduling throws.
	 */
	static public boolean purchase(String sku) {
		LogUtil.d(TAG, "purchase, sku = " + sku);
		
		try {
			final String skuName = sku;
			
            if(getInstance().isIabServiceInitialized()) {
                GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().launchPurchaseFlow(skuName, new GooglePlayPurchaseListener(), "user payload");
                    }
                });
			}
            else {
						getInstance().initializeBillingService(new IabCallbacks.IabInitListener() {
							@Override
							public void success(boolean statedAsBefore) {
								GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										getInstance().launchPurchaseFlow(skuName, new GooglePlayPurchaseListener(), "user payload");
									}
								});
							}

							@Override
							public void fail(String reason) {
								// A setup failure reaches the purchase listener as fail with a
								// placeholder purchase for the sku.
								LogUtil.e(TAG, "initialize google play service failed!");
								(new GooglePlayPurchaseListener()).fail(new IabPurchase("inapp", skuName));
							}
						});

            }

            return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "launch purchase failed:"+e.getMessage());
			
			return false;
		}
	}

    /**
     * Works the same way as purchase(sku), except that the caller's payload is passed as the extra
     * data.
     */
    static public boolean purchase(String sku, String payload) {
        LogUtil.d(TAG, "purchase, sku = " + sku);
        
        try {
            final String skuName = sku;
			final String payloadText = payload;
			
			if (getInstance().isIabServiceInitialized()) {
                GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().launchPurchaseFlow(skuName, new GooglePlayPurchaseListener(), payloadText);
                    }
                });
			}
			else {
				getInstance().initializeBillingService(new IabCallbacks.IabInitListener() {
					@Override
					public void success(boolean statedAsBefore) {
						GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getInstance().launchPurchaseFlow(skuName, new GooglePlayPurchaseListener(), payloadText);
							}
						});
					}

					@Override
					public void fail(String reason) {
						LogUtil.e(TAG, "initialize google play service failed!");
						(new GooglePlayPurchaseListener()).fail(new IabPurchase("inapp", skuName));
					}
				});

			}
            
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "launch purchase failed:" + e.getMessage());
            return false;
        }
    }

	/**
	 * Builds the purchase from the JSON and signature and consumes it on a fresh service. That
	 * service's helper is stopped after the consume whether it succeeds or fails. Null or empty
	 * JSON returns after a debug log, and a setup failure is only logged.
	 */
	static public void consume(String purchase_json, String signature) {
		if (purchase_json==null || purchase_json.isEmpty()) {
			LogUtil.d(TAG, "consum purchase param error!");
			return;
		}
		try {
			final IabPurchase purchase = new IabPurchase("inapp", purchase_json, signature);
			// A separate instance has its own mHelper, so setting it up and stopping it leaves the
			// singleton's helper untouched.
			final GooglePlayIabService iabService = new GooglePlayIabService();
			iabService.initializeBillingService(new IabCallbacks.IabInitListener() {
				@Override
				public void success(boolean statedAsBefore) {
					iabService.consumeAsync(purchase, new IabCallbacks.OnConsumeListener() {
						@Override
						public void success(IabPurchase purchase) {
                            LogUtil.e(TAG, "consume purchase success!");
							iabService.stopIabHelper(null);
						}

						@Override
						public void fail(String reason) {
							LogUtil.e(TAG, "consume purchase failed!");
							iabService.stopIabHelper(null);
						}
					});
				}

				@Override
				public void fail(String reason) {
					LogUtil.e(TAG, "consume purchase failed: init iab service failed!");
				}
			});
		} catch (Exception e) {
			LogUtil.e(TAG, "consum purchase failed:" + e.getMessage());
		}
	}
	
	/**
	 * Returns true once setup has started. The details, or a failure, reach a
	 * GooglePlayFetchSkusDetailsListener; a setup failure is reported as "init iab service
	 * failed!".
	 */
	static public boolean fetchSkuDetails(final List<String> skus) {
		LogUtil.d(TAG, "start fetch skus list!");
		
		try {
            final GooglePlayIabService iabService = new GooglePlayIabService();
			
			iabService.initializeBillingService(new IabCallbacks.IabInitListener() {
				@Override
				public void success(boolean statedAsBefore) {
					iabService.fetchSkusDetailsAsync(skus, new GooglePlayFetchSkusDetailsListener());
				}

				@Override
				public void fail(String reason) {
					new GooglePlayFetchSkusDetailsListener().fail("init iab service failed!");
				}
			});
			
			return true;
		} 
		catch (Exception e) {
			LogUtil.e(TAG, "fetch sku details failed: " + e.getMessage());
		}
		
		return false;
	}

	static public void restorePurchase() {
		LogUtil.d(TAG, "start restore purchases!");
		
		try {
            // The restore runs on the main activity's UI thread after setup. A setup failure is
            // only logged, so no restore listener is notified.
            final GooglePlayIabService iabService = new GooglePlayIabService();

			iabService.initializeBillingService(new IabCallbacks.IabInitListener() {
                @Override
                public void success(boolean statedAsBefore) {
                    GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iabService.restorePurchasesAsync(new GooglePlayRestorePurchasesListener());
                        }
                    });
                }

                @Override
                public void fail(String reason) {
                    LogUtil.d(TAG, "restore purchases failed!");
                }
            });
		} catch (Exception e) {
			LogUtil.e(TAG, "restore purchases failed");
		}
	}

	/**
	 * Asks the package manager for services that handle the billing bind action inside the Play
	 * Store package. Billing counts as available when at least one service matches.
	 */
	public static boolean checkAvailableOnThisDevice() {
		boolean isAvailable = false;
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> intentServices = GameAppInfo.getAppContext().getPackageManager().queryIntentServices(serviceIntent, 0);
		if (null != intentServices && !intentServices.isEmpty()) {
			isAvailable = true;
		} else {
			LogUtil.e(TAG, "Billing service unavailable on device.");
		}
		return isAvailable;
	}

	
	static public void main(String args[])
	{

	}
	
    /**
     * A short-lived activity that hosts the purchase flow, so the helper can receive
     * onActivityResult. onCreate launches the flow and onActivityResult hands the result to the
     * helper and finishes. onStart after the first resume, and onDestroy while still waiting, each
     * send a cancelled result.
     */
    public static class IabActivity extends Activity {
    	
    	/**
    	 * Set when the launch throws IllegalStateException, so onDestroy does not send a cancelled
    	 * result for a flow that never began.
    	 */
    	private boolean mInProgressDestroy = false;
    	
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {   		
    		super.onCreate(savedInstanceState);
    		
    		Intent intent = this.getIntent();
    		String productId = intent.getStringExtra(SKU);
    		String payload = intent.getStringExtra(EXTRA_DATA);

            String msg = "";
    		try {	
    			OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new GooglePlayIabService.OnIabPurchaseFinishedListener();
            	getInstance().mHelper.launchPurchaseFlow(this, productId, onIabPurchaseFinishedListener, payload);
            	// The waiting flag is set only after the launch returns without throwing.
            	getInstance().mWaitingServiceResponse = true;
    		}    		
    		catch (IllegalStateException e) {
    			// On IllegalStateException the activity only finishes; the saved listener is not
    			// notified here.
    			mInProgressDestroy = true;
    			this.finish();
    		} catch (Exception e) {
                LogUtil.d(TAG, "MSG: " + e.getMessage());
            	this.finish();

            	msg = "Error purchasing item :" + e.getMessage();
            	LogUtil.e(TAG, msg);

            	// For other exceptions, the waiting flag is cleared and the saved listener gets
            	// fail once. It is then nulled so the same failure cannot be reported again.
            	getInstance().mWaitingServiceResponse = false;
            	if(getInstance().mSavedOnPurchaseListener != null) {
                    getInstance().mSavedOnPurchaseListener.fail(new IabPurchase("inapp", productId));
            		getInstance().mSavedOnPurchaseListener = null;
                }
            }
    	}

    	@Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		LogUtil.d(TAG, "onActivityResult 1");
    		
    		// Results the helper does not handle go to the superclass. The activity finishes in
    		// either case.
    		if (!getInstance().mHelper.handleActivityResult(requestCode, resultCode, data)) {
    			LogUtil.d(TAG, "onActivityResult 2");
    			
    			super.onActivityResult(requestCode, resultCode, data);
    		}
    		LogUtil.d(TAG, "onActivityResult 3");
    		
    		this.finish();
    	}
    	
        @Override
        protected void onPause() 
        {
            super.onPause();           
        }

    	/**
    	 * Becomes false after the first onResume. onStart therefore sees true only on the very
    	 * first start, and a later onStart means the activity was stopped and then started again.
    	 */
    	boolean firstTime = true;
        @Override
        protected void onResume() 
        {   
        	LogUtil.d(TAG, "onResume 1");
        	
            super.onResume();
            firstTime = false;
        }   

        @Override
        protected void onStop()
        {
            super.onStop();
        }        
        
        @Override
        protected void onStart()
        {
        	LogUtil.d(TAG, "onStart 1");
        	
        	super.onStart();  	
        	
			// Coming back here without a result: treat the purchase as cancelled and return to the game activity.
			if (!firstTime && GameAppInfo.getAppContext() instanceof Activity) {
				LogUtil.d(TAG, "onStart 2");
				this.onActivityResult(GoogleIabHelper.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
				// FLAG_ACTIVITY_CLEAR_TOP brings back the existing game activity and closes the
				// activities above it in the task, this one included.
				Intent tabIntent = new Intent(this, GameAppInfo.getAppContext().getClass());
				tabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LogUtil.d(TAG, "onStart 3");
				startActivity(tabIntent);
			}
			
        	LogUtil.d(TAG, "onStart 4");
        }
        
        @Override
        protected void onDestroy() {
        	LogUtil.d(TAG, "onDestroy 1");
        	// No result is sent when the launch failed with IllegalStateException, or when a
        	// result has already cleared the waiting flag.
        	if (!mInProgressDestroy 
        			&& getInstance().mWaitingServiceResponse) {
    			LogUtil.d(TAG, "onDestroy 2");
        		// Cleared before the result is sent, so this destroy path sends a cancelled result
        		// at most once.
        		getInstance().mWaitingServiceResponse = false;    
                String err = "IabActivity is destroyed during purchase.";            
                LogUtil.e(TAG, err);
                
                
                // Sends a cancelled purchase result with no data through the normal
                // result path, which also finishes the activity.
                this.onActivityResult(GoogleIabHelper.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        	}

        	LogUtil.d(TAG, "onDestroy 4");      
        	
            super.onDestroy();
        }
    }
    
	/**
	 * On an OK response, the details are stored in the static GoogleIabHelper.mSkuDetails,
	 * replacing whatever was there, and then passed to the listener. The helper is stopped after
	 * every outcome.
	 */
	private class FetchSkusDetailsFinishedListener implements IabHelper.FetchSkusDetailsFinishedListener {
		
		private IabCallbacks.OnFetchSkusDetailsListener mFetchSkusDetailsListener = null;
		
		public FetchSkusDetailsFinishedListener(IabCallbacks.OnFetchSkusDetailsListener fetchSkusDetailsListener) {
			this.mFetchSkusDetailsListener = fetchSkusDetailsListener;
		}
		
		@Override
		public void onFetchSkusDetailsFinished(IabResult result, IabInventory inv) {
			LogUtil.d(TAG, "fetch sku details succeeded");
			
			// Details are delivered only for an OK response with a listener present. SKUs with no
			// details are left out, so the list can be shorter than the query.
			if ((result.getResponse() == IabResult.RESPONSE_OK) 
					&& mFetchSkusDetailsListener != null) {
				List<String> skuList = inv.getAllQueriedSkus(false);
				List<IabSkuDetails> skuDetails = new ArrayList<IabSkuDetails>();
				for (String sku : skuList) {
					IabSkuDetails skuDetail = inv.getSkuDetails(sku);
					if (skuDetail != null)
						skuDetails.add(skuDetail);
				}

                GoogleIabHelper.mSkuDetails = skuDetails;
                
				this.mFetchSkusDetailsListener.success(skuDetails);
			}
			else {
				LogUtil.e(TAG, "Wither mFetchSkusDetailsListener==null OR Fetching details error: " + result.getMessage());
				if (mFetchSkusDetailsListener != null)
					this.mFetchSkusDetailsListener.fail(result.getMessage());
			}
			// Stopping here ends each one-shot fetch. The stop is refused and logged if the
			// service is kept open or another async operation is running.
			GooglePlayIabService.this.stopIabHelper(null);
		}
	}
	
	/**
	 * success(false) here means the helper was freshly set up. The shortcut in startIabHelper
	 * passes true for a helper that was already running.
	 */
	private class OnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

		private IabCallbacks.IabInitListener mIabInitListener = null;
		
		public IabCallbacks.IabInitListener getIabInitListener() {
			return this.mIabInitListener;
		}
		
		public OnIabSetupFinishedListener(IabCallbacks.IabInitListener iabListener) {
			this.mIabInitListener = iabListener;
		}
		
		@Override
		public void onIabSetupFinished(IabResult result) {
            LogUtil.d(TAG, "IAB helper Setup finished.");
            
			if (result.isFailure()) {
	            LogUtil.d(TAG, "IAB helper Setup failed:" + result.getMessage());
	            if (mIabInitListener != null)
	            	mIabInitListener.fail(result.getMessage());
			}
			else {
		        LogUtil.d(TAG, "IAB helper setup success");
	            if (mIabInitListener != null)
	            	mIabInitListener.success(false);
			}
		}
	}
	
	/**
	 * On an OK response, collects the purchase for every owned "inapp" SKU in the inventory before
	 * calling success. The helper is stopped after every outcome.
	 */
	private class RestorePurchasesFinishedListener implements IabHelper.RestorePurchasessFinishedListener {

		private IabCallbacks.OnRestorePurchasesListener mRestorePurchasesListener = null;
		
		public RestorePurchasesFinishedListener(IabCallbacks.OnRestorePurchasesListener restorePurchasesListener) {
			this.mRestorePurchasesListener = restorePurchasesListener;
		}
		
		@Override
		public void onRestorePurchasessFinished(IabResult result, IabInventory inv) {
			LogUtil.d(TAG, "Restore Purchases succeeded");
			if ((result.getResponse() == IabResult.RESPONSE_OK) 
					&& mRestorePurchasesListener != null) {
				List<String> itemSkus = inv.getAllOwnedSkus("inapp");
				List<IabPurchase> purchases = new ArrayList<IabPurchase>();
				for (String sku : itemSkus) {
					IabPurchase purchase = inv.getPurchase(sku);
					purchases.add(purchase);
				}
				
				this.mRestorePurchasesListener.success(purchases);
			}
			else {
				LogUtil.e(TAG, "Wither mRestorePurchasesListener==null OR Restore purchases error: " + result.getMessage());
				if (mRestorePurchasesListener != null)
					this.mRestorePurchasesListener.fail(result.getMessage());
			}
			GooglePlayIabService.this.stopIabHelper(null);
		}
	}

	/**
	 * Static, so it reaches purchase state through the singleton. It clears the waiting flag, then
	 * maps the response code to success, cancelled, alreadyOwned or fail on the saved listener.
	 */
	private static class OnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

		@Override
		public void onIabPurchaseFinished(IabResult result, IabPurchase purchase){
			LogUtil.d(TAG, "IabPurchase finished: " + result + ", purchase: " + purchase);

			// Cleared before dispatch, so a later onDestroy of IabActivity does not send a second,
			// cancelled result.
			getInstance().mWaitingServiceResponse = false;

			if(result.getResponse() == IabResult.RESPONSE_OK) {
				getInstance().mSavedOnPurchaseListener.success(purchase);
			}
			else if(result.getResponse() == IabResult.RESPONSE_USER_CANCELED) {
				getInstance().mSavedOnPurchaseListener.cancelled(purchase);
			}
			else if(result.getResponse() == IabResult.RESPONSE_ITEM_ALREADY_OWNED) {
				getInstance().mSavedOnPurchaseListener.alreadyOwned(purchase);
				
			    // An already-owned item also starts a restore, so owned purchases are delivered
			    // through GooglePlayRestorePurchasesListener as well.
			    restorePurchase();
			}
			else {
				getInstance().mSavedOnPurchaseListener.fail(purchase);
			}
		}
        
    }
}
