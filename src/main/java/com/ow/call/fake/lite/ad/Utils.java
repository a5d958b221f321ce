/*
 * Encrypts UTF-8 strings with DES under the key from AdUtils.getKey and decrypts them back,
 * returning null on any failure.
 */
package com.ow.call.fake.lite.ad;

import java.io.UnsupportedEncodingException;

public class Utils {

	public static byte[] encrypt (String data) {
		byte[] b = null;
		try {
			b = DES.encryptData(data.getBytes("UTF-8"), AdUtils.getKey());
		} catch (Exception e) {
			e.printStackTrace();
			b = null;
		}
		return b;
	}
	
	public static String decrypt (byte[] encrypt) {
		String data = null;
		try {
			data = new String(DES.decryptData(encrypt, AdUtils.getKey()), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
