package com.minelor.engine.utils.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.minelor.engine.GameActivity;

/**
 * The game's preferences, named by GameActivity.getSharedPreferenceName().
 */
public class DataUtils {
	public static final String KEY_USER_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";

	public static SharedPreferences getSharedPreferences() {
		return GameActivity.gameActivity.getSharedPreferences(
				GameActivity.gameActivity.getSharedPreferenceName(), Context.MODE_PRIVATE);
	}

	public static void saveBooleanValue(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static void saveStringValue(String key, String value) {
		getSharedPreferences().edit().putString(key, value).commit();
	}

	/**
	 * The language the player chose in the game, or "" when none was chosen.
	 */
	public static String getGameSetLanguageCode() {
		return getSharedPreferences().getString(KEY_USER_SET_LANGUAGE, "");
	}
}
