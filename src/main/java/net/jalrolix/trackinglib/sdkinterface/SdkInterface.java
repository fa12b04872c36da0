/*
 * Base for tracking SDK adapters: init is optional, sendEvent must be implemented.
 */
package net.jalrolix.trackinglib.sdkinterface;

import org.json.JSONObject;

public abstract class SdkInterface {
	public void init(JSONObject cfg) throws Exception {
	}

	public abstract void sendEvent(String event, JSONObject params);
}
