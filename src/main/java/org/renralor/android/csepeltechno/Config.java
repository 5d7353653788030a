/*
 * Builds the server endpoint URLs from a base read from a system property, with a default. syncUrl
 * ends in "&", so callers append query parameters to it.
 */
package org.renralor.android.csepeltechno;

public class Config {
	public static final String  mobilapp_server = System.getProperty("mobilapp_server", "https://api.mobilapp.example");
	
	public static final String  syncUrl      = mobilapp_server + "/cst/sync.php?os=android&",
								infoUrl      = mobilapp_server + "/cst/informaciok.php";
	
	public static final String  app_name     = "cst";
	
	public static final boolean	debugMode = false;
	
	
	public static final Boolean IS_DEVELOPER_VERSION = false;
	

}
