/*
 * Entry point that takes event parameters as JSON text: null text sends the event with no
 * parameters, and text that fails to parse is logged and the event is dropped.
 */
package net.jalrolix.trackinglib;

import net.jalrolix.basicpackage.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingNative {
	public static void sendEvent(String event, String param) {
		try {
			if (param == null) {
				Tracking.instance().sendEvent(event);
			} else {
				JSONObject params = new JSONObject(param);
				Tracking.instance().sendEvent(event, params);
			}
		} catch (JSONException e) {
			Logger.e("Can't send event " + event + ", " + param + ", "
					+ e.getMessage());
			e.printStackTrace();
		}
	}
}
