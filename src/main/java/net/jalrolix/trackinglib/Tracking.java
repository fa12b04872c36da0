/*
 * Loads tracking SDK adapters named in a config asset and fans each game event out to every one
 * that loaded. init must run before sendEvent, since it creates the SDK list and the per-SDK
 * method cache. For each SDK, an event goes to a method of the SDK's own class named after the
 * event and taking one JSONObject, or else to the SDK's generic sendEvent.
 */
package net.jalrolix.trackinglib;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalrolix.basicpackage.Basic;
import net.jalrolix.basicpackage.Logger;
import net.jalrolix.trackinglib.sdkinterface.SdkInterface;

import org.json.JSONObject;

public class Tracking {
	private List<SdkInterface> mSdks;
	/**
	 * Per SDK, maps an event name to the method found for it, or to null when the class declares
	 * none, so each name is looked up by reflection only once.
	 */
	private Map<SdkInterface, Map<String, Method>> mSpecMethods;

	private static Tracking instance_ = null;

	public static Tracking instance() {
		if (instance_ == null) {
			instance_ = new Tracking();
		}

		return instance_;
	}

	private Tracking() {
	}

	/**
	 * Each top-level key in the config names an SDK class, loaded as
	 * net.jalrolix.trackinglib.<lowercased key>.<key>. Its value must be a JSON object, which is
	 * passed to that SDK's init.
	 */
	public void init() {
		Logger.i("Tracking java init.");

		try {
			String strCfg = Basic.readEncAssetAsString("jalrolix.tracking.cfg");

			mSdks = new ArrayList<SdkInterface>();
			mSpecMethods = new HashMap<SdkInterface, Map<String, Method>>();
			JSONObject jsonCfg = new JSONObject(strCfg);

			Iterator<?> it = jsonCfg.keys();
			while (it.hasNext()) {
				String sdkName = it.next().toString();

				try {
					Logger.i("Init tracking " + sdkName);

					Class<?> sdkCls = Class
							.forName("net.jalrolix.trackinglib."
									+ sdkName.toLowerCase() + "." + sdkName);
					SdkInterface sdk = (SdkInterface) sdkCls.newInstance();
					JSONObject sdkCfg = (JSONObject) jsonCfg.get(sdkName);
					sdk.init(sdkCfg);
					// Added only after init returns, so an SDK whose init throws, or whose config
					// value is not a JSON object, is skipped while the rest still load.
					mSdks.add(sdk);

					mSpecMethods.put(sdk, new HashMap<String, Method>());
				} catch (Exception e) {
					Logger.e("Can't init tracking " + sdkName);
				}
			}
		} catch (Exception e) {
			Logger.e("Tracking init failed, " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void onResume() {
		sendEvent("GameResume");
	}

	public void onPause() {
		sendEvent("GamePause");
	}

	public void sendEvent(String event) {
		sendEvent(event, null);
	}

	public void sendEvent(String event, JSONObject params) {
		for (SdkInterface sdk : mSdks) {
			Map<String, Method> methods = mSpecMethods.get(sdk);
			Method method = null;
			if (!methods.containsKey(event)) {
				try {
					// getDeclaredMethod sees only methods declared on the SDK's own class, not
					// inherited ones; e.g. event GamePause on TalkingData finds
					// GamePause(JSONObject), while an unknown event caches null and falls back to
					// sdk.sendEvent below.
					method = sdk.getClass().getDeclaredMethod(event,
							JSONObject.class);
					method.setAccessible(true);
				} catch (NoSuchMethodException e) {
				} finally {
					methods.put(event, method);
				}
			} else {
				method = methods.get(event);
			}

			if (method == null) {
				sdk.sendEvent(event, params);
			} else {
				try {
					method.invoke(sdk, params);
				} catch (Exception e) {
					Logger.e("Can't invoke method " + method);
					e.printStackTrace();
				}
			}
		}
	}
}
