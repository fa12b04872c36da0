package com.minelor.engine.utils.common;

/**
 * Turns the engine's language codes into the iOS-style codes the game stores, so both platforms
 * keep the player's language under the same code.
 */
public class LocaleUitls {

	/**
	 * "zh_CN" becomes "zh-Hans", "zh_TW" and "zh_HK" become "zh-Hant", and any other code keeps
	 * its parts joined by '-': "pt_BR" becomes "pt-BR", "en" stays "en".
	 */
	public static String getIOSLanguageCodeFromLua(String luaCode) {
		String code = luaCode.replace('_', '-');
		if (code.equalsIgnoreCase("zh-CN") || code.equalsIgnoreCase("zh-SG")) {
			return "zh-Hans";
		}
		if (code.equalsIgnoreCase("zh-TW") || code.equalsIgnoreCase("zh-HK")) {
			return "zh-Hant";
		}
		return code;
	}
}
