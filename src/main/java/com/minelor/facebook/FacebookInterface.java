package com.minelor.facebook;

import android.content.Intent;

import com.facebook.CallbackManager;

/**
 * Hands activity results to the Facebook SDK, whose login and share screens answer through them.
 */
public class FacebookInterface {
	private static final CallbackManager callbackManager = CallbackManager.Factory.create();

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
