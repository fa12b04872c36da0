package com.minelor.platformsdk;

/**
 * keys.txt, the encrypted form of the analytics config, has no decoder in this build: ship the
 * config as plain keys.json in the assets, which AnalyticsManager reads first.
 */
public class AES {

    public byte[] decryptHeaderData(byte[] data) {
        throw new UnsupportedOperationException(
                "keys.txt is encrypted and this build has no decoder for it; ship assets/keys.json instead");
    }
}
