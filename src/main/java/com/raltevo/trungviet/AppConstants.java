/*
 * Shared constants: the two language codes the activity records after a translation, an error
 * text, and four values read once from JVM system properties at class load, each null if unset.
 */
package com.raltevo.trungviet;

public class AppConstants {
	public static final String langEnglish = "en";
	public static final String langHebrew = "he";
	public static final String errorNoConnection = "No connection";
	public static final String encryptedPayloadC = System.getProperty("encryptedPayloadC");
	public static final String encryptedPayloadD = System.getProperty("encryptedPayloadD");
	public static final String encryptedPayloadE = System.getProperty("encryptedPayloadE");
	public static final String encryptedPayloadF = System.getProperty("encryptedPayloadF");
}
