package org.renralor.android.csepeltechno.tools;

/**
 * Both fields are compile-time constants, inlined into the code that uses them.
 */
public class Config
{
	public static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	public final static String settingsTable = "Settings_key_value";	
}
