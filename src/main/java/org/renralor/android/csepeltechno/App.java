/*
 * Application subclass holding app-wide state that other code reads and sets through the getters
 * and setters: status flags, a started logo loader queue, and the external and internal temp file
 * locations. onCreate must run before getTempFile, because it sets tempDir, and each launch
 * empties both temp directories. wantToExit asks the user with a yes/no dialog. Yes broadcasts an
 * EXIT intent and, two seconds later, ends the process through terminate. getLanguage reduces the
 * device locale to "hu" or "en".
 */
package org.renralor.android.csepeltechno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.Locale;
import java.util.Random;

import org.renralor.android.csepeltechno.tools.AsyncTaskQueue;
import org.renralor.android.csepeltechno.tools.FileTools;

public class App extends Application  {

	public boolean initialized = false;
	private boolean	 uptodate = true,
					 connected = false,
					 checkvernetopen = false,
					 startshowpopup = false;
	public boolean noNetShowed = false;
	public String popup = null;
    
	private AsyncTaskQueue logoLoaderQueue = null;
	public File externalStorageDir = null;
	private File tempDir = null;
	private Random random = new Random();
	private RemoteServices remoteServices = null;
	
	public boolean getUpToDate() {
    	return uptodate;
	} 
	
	public boolean getConnectedToNet() {
    	return connected;
	} 
	
	public boolean getCheckVerNetOpen() {
    	return checkvernetopen;
	}
	
	public boolean getStartShowPopUp() {
    	return startshowpopup;
	}
	
	public void setUpToDate(boolean is_uptodate) {
		uptodate = is_uptodate;
	}
	
	public void setConnectedToNet(boolean is_connected) {
		connected = is_connected;
	}
	
	public void setCheckVerNetOpen(boolean is_checkvernetopen) {
		checkvernetopen = is_checkvernetopen;
	}
	
	public void setStartShowPopUp(boolean is_startshowpopup) {
		
		startshowpopup = is_startshowpopup;
	}
	
	
	@Override
	public void onCreate() {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		
		// The queue is started here, so the object handed out by getLogoLoaderQueue is already
		// running. Its first argument is one more than the processor count, for example 5 on a
		// quad-core device.
		logoLoaderQueue = new AsyncTaskQueue(Runtime.getRuntime().availableProcessors()+1, 5);  
		logoLoaderQueue.start();
		
		externalStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+getPackageName()+"/");
		if (!externalStorageDir.exists())
			externalStorageDir.mkdirs();
		
		// Temporary files from earlier runs are discarded on startup
		tempDir = new File(externalStorageDir.getAbsolutePath()+"/.temp");
		FileTools.deleteDirectory(tempDir);
		tempDir.mkdirs();
		
		// The internal temp directory is only emptied here. getDir creates it again when
		// getTempFileInternal asks for it.
		File temp_internal = getDir("temp", MODE_PRIVATE);
        FileTools.deleteDirectory(temp_internal);
	}
	
	/**
	 * Created on the first call and reused on every later call.
	 */
	public RemoteServices getRemoteServices() {
		if (remoteServices==null)
			remoteServices = new RemoteServices(this);
		return remoteServices;
	}
	
	
	public AsyncTaskQueue getLogoLoaderQueue() {
		return logoLoaderQueue;
	}
	
	/**
	 * With "jpg" the result is ".temp/temp_<millis>_<random int>.jpg", and the random part may be
	 * negative. A null extension gives a name without a dot.
	 */
	public File getTempFile(String extension) {
		String ext = extension==null ? "" : ("."+extension); 
		return new File(tempDir.getAbsolutePath()+"/temp_"+System.currentTimeMillis()+"_"+random.nextInt()+ext);
	}
	
	public File getTempFileInternal(String extension) {
		File temp_internal = getDir("temp", MODE_PRIVATE);
		String ext = extension==null ? "" : ("."+extension);        
        return new File(temp_internal.getAbsolutePath()+"/temp_"+System.currentTimeMillis()+"_"+random.nextInt()+ext);
	}
	
	/**
	 * Keeps the Application rather than the Activity, so the broadcast is sent through the
	 * application context.
	 */
	static class ExitClickListener implements DialogInterface.OnClickListener {

		private Application app;
		
		public ExitClickListener(Activity act) {
			app = act.getApplication();
		}
		
		public void onClick(DialogInterface dialog, int which) {
	        
			Intent intent = new Intent("org.renralor.android.csepeltechno.EXIT");
			app.sendBroadcast(intent);
			
			// Give the receivers time to close before the process exits
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (Exception ignore) {
					} finally {
						// Called from finally, so the process exits even if the sleep is
						// interrupted.
						terminate();	
					}
				}
			}.start();
			
		}

	}

	public static void wantToExit(Activity activity) {
		AlertDialog.Builder ask_builder = new AlertDialog.Builder(activity);
		ask_builder.setMessage(activity.getString(R.string.pop_msg_kilepes));
		ask_builder.setPositiveButton(activity.getString(R.string.pop_btn_igen), new ExitClickListener(activity));
		// The listener is empty; clicking the button only closes the dialog.
		ask_builder.setNegativeButton(activity.getString(R.string.pop_btn_nem), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {} 			  
		});
		
		AlertDialog ask = ask_builder.create();
		ask.show();
	}

	public static void terminate() {
		System.exit(0);
	}

	/**
	 * Every language other than Hungarian maps to English, for example "de" gives "en".
	 */
	public static String getLanguage() {
		String lang = Locale.getDefault().getLanguage();
		if (!lang.equals("hu")) {
			lang = "en";
		}
		return lang;
	}

}
