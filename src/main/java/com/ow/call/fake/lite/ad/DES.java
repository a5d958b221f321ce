package com.ow.call.fake.lite.ad;

/**
 * Decrypts nothing: the publisher id and key that AdUtils hides stay hidden, so every call throws
 * and the ad self-checks stay in force.
 */
public class DES {

	public static byte[] getSecretKey () throws Exception {
		throw new UnsupportedOperationException("DES is not available");
	}
	
	public static byte[] encryptData (byte[] data, byte[] key) throws Exception {
		throw new UnsupportedOperationException("DES is not available");
	}
	
	public static byte[] decryptData (byte[] data, byte[] key) throws Exception {
		throw new UnsupportedOperationException("DES is not available");
	}
}
