/*
 * Shows a splash layout with a progress bar while a background task runs the startup checks, then
 * opens SzerelvenyekActivity and finishes, unless the screen was destroyed first. The task records
 * network availability on the App object. It fetches a JSON record that sets or clears the
 * "tiltas" preference. It reads the installed version and posts device details whose reply sets
 * the "banned" preference. It then compares a server version code with the installed one to set
 * App's up-to-date flag. App's checkVerNetOpen flag gates the network and version checks, and the
 * preferences written here are read by SzerelvenyekActivity when it starts.
 */
package org.renralor.android.csepeltechno.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.renralor.android.csepeltechno.App;
import org.renralor.android.csepeltechno.Config;
import org.renralor.android.csepeltechno.CustomHttpClient;
import org.renralor.android.csepeltechno.R;
import org.renralor.android.csepeltechno.tools.Device;

public class SplashScreen extends Activity {

	/**
	 * Kept so onDestroy can cancel the running task; onPostExecute clears it once the task is
	 * done.
	 */
	private AppLoaderTask loaderTask = null;

	private PackageManager manager;
	private String serverVerText = null;
	private PackageInfo info = null;
	
	SharedPreferences prefs = null;
		
	private int appVerCode;
	private String appVerName;	
	private int serverVerCode;		
	private ProgressBar pb_status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		// Same package-named preferences file that SzerelvenyekActivity reads "banned", "tiltas"
		// and "expired" from.
		prefs = getSharedPreferences(getPackageName(),MODE_PRIVATE);

		pb_status = (ProgressBar) findViewById(R.id.pb_status);
		pb_status.setProgress(0);

		loaderTask = new AppLoaderTask();
		loaderTask.execute(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// A screen left or rotated during the checks must not open the list.
		if (loaderTask != null)
			loaderTask.cancel(false);
		super.onDestroy();
	}
	
	private class AppLoaderTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Each publishProgress call passes one value, so only progress[0] is used.
			pb_status.setProgress(progress[0]);
		}

		@Override
		protected Object doInBackground(Object... params) {
						
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			App app = (App) getApplication();
			
			try {
				
				Thread.sleep(400);

	            checkStartNet();							
				publishProgress(20);
		
				checkStartVer();		
				// A cancelled task stops here without publishing 100 or opening the list.
				if (isCancelled())
					return null;								
							
			}
			catch (InterruptedException e) { }
			catch (Exception e) {
				e.printStackTrace(); 		
			}
		
			// Reached after success or after a caught failure, so a failed check still leads on to
			// the list.
			if (!isCancelled()) {
						    
				publishProgress(100);
			    app.initialized = true;
				
				Intent intent = new Intent(SplashScreen.this, SzerelvenyekActivity.class);
				startActivity(intent);
				// Has to follow startActivity to apply the fade to that transition.
				overridePendingTransition(R.anim.fade, R.anim.hold);		    
			    finish();				
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clearing the reference leaves onDestroy nothing to cancel after the task has
			// finished.
			loaderTask = null;
			super.onPostExecute(result);
		}
		
		private void checkStartNet()
		{
			// Connectivity is recorded only while checkVerNetOpen is false; checkStartVer sets it
			// at the end, so later launches in the same process keep the first result.
			if (! (((App) getApplication()).getCheckVerNetOpen())) {
				((App) getApplication()).setConnectedToNet(Device.isNetworkAvailable(SplashScreen.this));
	        }
		}
		
		private void checkStartVer()
		{
			((App) getApplication()).setUpToDate(true);		
			manager = getPackageManager();
			
			String jsonString = null;
			
			try {
				// Any failure here, including a malformed reply, is caught below and leaves
				// "tiltas" as it was.
				jsonString = CustomHttpClient.executeHttpGet(Config.mobilapp_server + "/cst/tiltas_popup.php?os=android").trim(); 		        			
				
				if (jsonString.length() > 0) {
					
				    // The reply must be a JSON array, and only its first object is used; an empty
				    // array throws and is caught.
				    TiltasPopup popup = new Gson().fromJson(jsonString, TiltasPopup[].class)[0];
				    // A nonzero aktiv clears "tiltas"; a zero stores the message, e.g.
				    // [{"aktiv":0,"message":"x"}] stores "x", which blocks the list screen.
				    if (popup.aktiv != 0) {
				    	prefs.edit().remove("tiltas").commit();		        		
			    	}
				    else prefs.edit().putString("tiltas",popup.message).commit();		        		
				}
			} 
			catch (Exception e) { e.printStackTrace(); }
		
			publishProgress(40);
			
			try {
				// If the lookup fails, appVerCode stays 0 and appVerName stays null.
				info = manager.getPackageInfo(getPackageName(), 0);						
				appVerCode = info.versionCode;
				appVerName = info.versionName;					
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			
			if (!prefs.getString("appvername","").equals(appVerName)) { // ellenőrzi, volt-e már verziócsere
				// új verzió
				prefs.edit().putString("appvername",appVerName).commit();
			}		
	        /*** 
	         * A verziók összevetése
	         ***/
	        
			if (!(((App) getApplication()).getCheckVerNetOpen())) {
	   			// Offline, the app counts as up to date and no server call is made.
	   			if (Device.isNetworkAvailable(SplashScreen.this))
	            {
				   	try {
						// A null stream from getServerVerCode becomes "", which takes the
						// not-connected branch below.
						serverVerText = convertStreamToString(getServerVerCode()).trim();
					} 
					catch (IOException e) {
						e.printStackTrace();			
					}
			
					if (serverVerText == null || serverVerText.equals("")) { 
						((App) getApplication()).setConnectedToNet(false);					            	             
						((App) getApplication()).setUpToDate(true);
	            	}
					else {
				   		// An unparsable reply becomes -1, which is not above the installed code,
				   		// so it counts as up to date; a server "42" against an installed 41 sets
				   		// up-to-date to false.
				   		try { serverVerCode = Integer.parseInt(serverVerText); } 
				   		catch(Exception e) {
				   			e.printStackTrace();
				   			serverVerCode = -1;
				   		}			   		
		
				   		if (serverVerCode <= appVerCode) {
				   			((App) getApplication()).setUpToDate(true);
				   		}
				   		else if (serverVerCode > appVerCode) {
				  			((App) getApplication()).setUpToDate(false);
				   		}
				   		else {
				   			((App) getApplication()).setConnectedToNet(false);
				   			((App) getApplication()).setUpToDate(true);
				   		}
					}					   				
	            }
	            else ((App) getApplication()).setUpToDate(true);		            	
		      
	            ((App) getApplication()).setCheckVerNetOpen(true);
	        }
		}
		
		/**
		 * Reads the whole stream as UTF-8 in 1024-char chunks; a null stream yields "".
		 */
		private String convertStreamToString(InputStream is) throws IOException {
			String s = "";
			if(is != null) {
				Writer writer = new StringWriter();
				char[] buffer = new char[1024];
				try {
					Reader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
				} 
				finally {
					// In finally, so the stream is closed even when a read fails.
					is.close();
				}					
				s = writer.toString();
			}
			
			return s;
		}	
		
		/**
		 * Makes two requests: a logging POST whose reply sets "banned", then a GET for the version
		 * code. It returns the open stream, or null on failure, and the caller closes it.
		 */
		private InputStream getServerVerCode()
	    {
			InputStream is = null;
			
		    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		    try 
			{
		        postParameters.add(new BasicNameValuePair("os", String.valueOf(android.os.Build.VERSION.SDK_INT)));    
		        postParameters.add(new BasicNameValuePair("device", String.valueOf(android.os.Build.DEVICE)));    
		        postParameters.add(new BasicNameValuePair("model", String.valueOf(android.os.Build.MODEL)));    
		        postParameters.add(new BasicNameValuePair("product", String.valueOf(android.os.Build.PRODUCT)));    
		        postParameters.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));    
		        postParameters.add(new BasicNameValuePair("vername", appVerName)); 		    	 
		        if (Config.IS_DEVELOPER_VERSION) postParameters.add(new BasicNameValuePair("dev", "true"));		        		        
		        
		    	String banned = CustomHttpClient.executeHttpPost(Config.mobilapp_server + "/cst/log.php", postParameters);
		    	
		    	try {
		        	// A reply containing "banned" anywhere stores "y", any other reply stores "n";
		        	// a null reply throws here and is caught, keeping the previous value.
		        	if (banned.contains("banned")) {
		        		prefs.edit().putString("banned","y").commit();
		        	} 
		        	else prefs.edit().putString("banned","n").commit();		    		
		    	} catch(Exception e) { e.printStackTrace(); }	    			            
			} catch(Exception e) { }
		    
		    publishProgress(60);
		    
	        String urlString = Config.mobilapp_server + "/cst/android.vercode"; 
	        try {
				// Both this property and the static setFollowRedirects apply process-wide, to
				// every later HttpURLConnection.
				System.setProperty("http.keepAlive", "false");    
				URL url = new URL(urlString);
				HttpURLConnection.setFollowRedirects(false);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setReadTimeout(10000 ); //milliseconds
				con.setConnectTimeout(15000 ); // milliseconds
				con.setRequestMethod("GET");
				con.setDoInput(true);    
				con.addRequestProperty("Referer", "https://api.example");
			    con.setInstanceFollowRedirects(false);        
			    con.setRequestProperty("connection","close");
			    con.setUseCaches(false);
			    // A timeout or other IOException returns null without publishing 80.
			    con.connect();
				// Start the query
			    is = con.getInputStream();
			}
			catch(java.net.SocketTimeoutException e) { return is; }
			catch (IOException e) { return is; }
			
			publishProgress(80);
				
	    	return is;
	    }
	}
	
	/**
	 * Gson fills these fields from the same-named JSON keys; a missing aktiv stays 0, which stores
	 * the message.
	 */
	private static class TiltasPopup {
		public int aktiv;
		public String message;
	}
}
