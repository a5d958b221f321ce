package com.ow.call.fake.lite.ad;

/**
 * Decodes nothing: the publisher id and key that AdUtils hides stay hidden, so every call throws
 * and the ad self-checks stay in force.
 */
public class Base64 {

	public static String encode (byte[] data) {
		throw new UnsupportedOperationException("Base64 is not available");
	}
	
	public static byte[] decode (String data) {
		throw new UnsupportedOperationException("Base64 is not available");
	}
}
