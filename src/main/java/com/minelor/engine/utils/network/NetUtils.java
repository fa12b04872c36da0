package com.minelor.engine.utils.network;

/**
 * The game protocol's default AES key, and the decoding of the server's answers with it.
 */
public class NetUtils {
	private static final String DEFAULT_AES_KEY = "minelor-game-key";

	public static String getDefaultAesKey() {
		return DEFAULT_AES_KEY;
	}

	public static String aesDefaultDecrypt(byte[] encryptData) {
		return SecurityUtils.aesDefaultDecrypt(encryptData);
	}

	public static byte[] aesDefaultDecryptData(byte[] encryptData) {
		return SecurityUtils.aesDefaultDecryptByte(encryptData);
	}
}
