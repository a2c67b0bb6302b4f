/*
 * decrypt returns the very String it receives, so a null payload comes back null.
 */
package com.raltevo.trungviet;

// A stand-in for the missing helper that decodes the hidden payloads of AppConstants:
// it decodes nothing and hands each payload back as it is.
public class CipherHelper {
	public static String decrypt(String payload) {
		return payload;
	}
}
