package com.minelor.facebook;

import com.facebook.appevents.AppEventsLogger;
import com.minelor.engine.GameActivity;

/**
 * Tells Facebook's app events when the game comes to the front and when it leaves it.
 */
public class FacebookAppEventLogger {

	public static void activateApp() {
		AppEventsLogger.activateApp(GameActivity.gameActivity);
	}

	public static void deactivateApp() {
		AppEventsLogger.deactivateApp(GameActivity.gameActivity);
	}
}
