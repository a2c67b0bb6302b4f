package com.raltevo.trungviet;

// A stand-in: the real helper, which decodes the hidden payloads of AppConstants, is not in this source.
// This one decodes nothing and hands each payload back as it is.
public class CipherHelper {
	public static String decrypt(String payload) {
		return payload;
	}
}
