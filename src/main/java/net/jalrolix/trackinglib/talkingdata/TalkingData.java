/*
 * Adapts the TalkingData game analytics SDK to the tracking interface. init reads app_id and
 * channel_id from the config and starts the SDK with the activity held by Basic. Tracking calls
 * the public methods named after events directly, and any other event goes to sendEvent as a
 * custom event. LoginSuccess creates the account object that levelup later updates.
 */
package net.jalrolix.trackinglib.talkingdata;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAAccount.AccountType;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jalrolix.basicpackage.Basic;
import net.jalrolix.basicpackage.Logger;
import net.jalrolix.trackinglib.sdkinterface.SdkInterface;

import org.json.JSONObject;

public class TalkingData extends SdkInterface {
	private TDGAAccount mAccount;

	@Override
	public void init(JSONObject cfg) throws Exception {
		super.init(cfg);

		// getString throws when a key is missing, and Tracking then leaves this SDK out of its
		// list.
		String strAppId = cfg.getString("app_id");
		String strChannelId = cfg.getString("channel_id");

		Logger.d("appId " + strAppId + ", channelId " + strChannelId);

		TalkingDataGA.init(Basic.getActivity(), strAppId, strChannelId);
	}

	@Override
	public void sendEvent(String event, JSONObject params) {
		if (params == null || params.length() == 0) {
			TalkingDataGA.onEvent(event);
		} else {
			// Every value is turned into a string with optString, e.g. {"level":5} becomes level
			// -> "5".
			Map<String, String> eventParams = new HashMap<String, String>();
			Iterator<?> it = params.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				eventParams.put(key, params.optString(key));
			}
			TalkingDataGA.onEvent(event, eventParams);
		}
	}

	public void GameResume(JSONObject params) {
		TalkingDataGA.onResume(Basic.getActivity());
	}

	public void GamePause(JSONObject params) {
		TalkingDataGA.onPause(Basic.getActivity());
	}

	public void LoginSuccess(JSONObject params) {
		String userId = params.optString("user_id");
		// Missing keys give an empty string from optString and 0 from optInt; the type is matched
		// after lowercasing, so "Facebook" maps to TYPE1, and anything other than anonymous or
		// facebook keeps TYPE10 and logs an error.
		String userIdType = params.optString("user_id_type").toLowerCase();
		String userName = params.optString("user_name");
		int level = params.optInt("level");
		String serverName = params.optString("server_name");

		mAccount = TDGAAccount.setAccount(userId);
		AccountType type = AccountType.TYPE10;
		if (userIdType.equals("anonymous")) {
			type = AccountType.ANONYMOUS;
		} else if (userIdType.equals("facebook")) {
			type = AccountType.TYPE1;
		} else {
			Logger.e("Unknown user_id_type " + userIdType);
		}
		mAccount.setAccountType(type);
		mAccount.setAccountName(userName);
		mAccount.setLevel(level);
		mAccount.setGameServer(serverName);
	}

	/**
	 * The event name is matched to this method case-sensitively, so only "levelup" reaches it; it
	 * updates the account set by the last LoginSuccess.
	 */
	public void levelup(JSONObject params) {
		int level = params.optInt("level");

		mAccount.setLevel(level);
	}

	public void MissionStart(JSONObject params) {
		String mission = params.optString("mission_id");
		TDGAMission.onBegin(mission);
	}

	public void MissionWin(JSONObject params) {
		String mission = params.optString("mission_id");
		TDGAMission.onCompleted(mission);
	}

	public void MissionLose(JSONObject params) {
		String mission = params.optString("mission_id");
		// No failure cause is passed, only an empty string.
		TDGAMission.onFailed(mission, "");
	}

	public void ResourceGained(JSONObject params) {
		double amount = params.optDouble("Resource_Cost");
		String reason = params.optString("Location");
		TDGAVirtualCurrency.onReward(amount, reason);
	}

	public void UseItem(JSONObject params) {
		String itemId = params.optString("item");
		double count = params.optDouble("amount");
		// optDouble returns NaN for a missing key, which the int cast turns into 0; fractional
		// amounts are truncated, e.g. 2.7 becomes 2.
		TDGAItem.onUse(itemId, (int) count);
	}

	public void BuyItem(JSONObject params) {
		String itemId = params.optString("item");
		double count = params.optDouble("amount");
		double price = params.optDouble("price");
		TDGAItem.onPurchase(itemId, (int) count, price);
	}

	public void RequestPurchase(JSONObject params) {
		String orderId = params.optString("order_id");
		String iapId = params.optString("iap_id");
		double currencyAmount = params.optDouble("currency_amount");
		String currencyType = params.optString("currency_type");
		double virtualCurrencyAmount = params
				.optDouble("virtual_currency_amount");
		String paymentType = params.optString("payment_type");

		TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount,
				currencyType, virtualCurrencyAmount, paymentType);
	}

	public void PurchaseSuccess(JSONObject params) {
		String orderId = params.optString("order_id");
		TDGAVirtualCurrency.onChargeSuccess(orderId);
	}
}
