/*
 * Base activity that gives each screen extending it a shared exit broadcast, navigation handlers
 * and a menu dialog. onCreate registers a receiver for BROADCAST_EXIT, so one broadcast finishes
 * every registered instance, and onDestroy unregisters it. The navigation handlers start the
 * target with CLEAR_TOP and no animation, set RESULT_CLOSE and finish the current screen. The menu
 * key opens showMenu, whose DialogListener maps the chosen item back to its string resource id and
 * calls the matching handler.
 */
package org.renralor.android.csepeltechno.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import org.renralor.android.csepeltechno.R;

public class ActivityBase extends Activity {
	public static final int ACTIVITY_DEFAULT=1;
    /**
     * RESULT_FIRST_USER is 1, so this is 2; it is the result the caller of a finishing screen
     * receives after a navigation handler runs.
     */
    public static final int RESULT_CLOSE = RESULT_FIRST_USER + 1;

	/**
	 * Id of the view that stands for the current screen; onKeresesClick and onInformaciokClick
	 * skip navigation when the clicked view has this id. It starts at 0.
	 */
	protected int currentViewId=0;
	
	public static final String BROADCAST_EXIT="org.renralor.android.csepeltechno.EXIT";
	private BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(exitBroadcastReceiver, new IntentFilter(BROADCAST_EXIT));
	}

    /**
     * Unlike the other two handlers this one has no currentViewId check, so it navigates even from
     * its own screen.
     */
    public void onHibajavitasClick(View v) {
		Intent intent = new Intent(ActivityBase.this, SzerelvenyekActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		setResult(RESULT_CLOSE);
		finish();
		overridePendingTransition(0, 0);		
    }
    
    public void onKeresesClick(View v) {
		// A null view, as when the menu path's findViewById finds no such id in the layout, still
		// navigates.
		if (v==null || currentViewId!=v.getId()) {
			Intent intent = new Intent(ActivityBase.this, KeresesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			setResult(RESULT_CLOSE);
			finish();
			overridePendingTransition(0, 0);		
		}
	}
    
    public void onInformaciokClick(View v) {
		if (v==null || currentViewId!=v.getId()) {
			Intent intent = new Intent(ActivityBase.this, InformaciokActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			setResult(RESULT_CLOSE);
			finish();
			overridePendingTransition(0, 0);		
		}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu(true);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	protected void showMenu(final boolean fullMenu) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityBase.this);		
		int[] items;
		if (fullMenu) {
			items = new int[] {
					R.string.menu_hibajavitas,
					R.string.menu_kereses,
					R.string.menu_informaciok
			};
		} 
		else {
			items = new int[] { 
					R.string.menu_informaciok 
			};
		}
		
		String[] strings = new String[items.length];
		for (int i=0; i<items.length; i++) {
			strings[i] = getString(items[i]);
		}
		
		dialog.setItems(strings, new DialogListener(items));
		dialog.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; the catch keeps onDestroy
		// from failing.
		try {
			unregisterReceiver(exitBroadcastReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private class DialogListener implements DialogInterface.OnClickListener {
		private int[] items;
		public DialogListener(int[] items) {
			this.items = items;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// With fullMenu false, items holds only menu_informaciok, so which 0 maps to that id
			// and calls onInformaciokClick.
			int resId = items[which];
			
			switch (resId) {
				case R.string.menu_hibajavitas:
					onHibajavitasClick(findViewById(R.id.hibajavitas));
					break;
				case R.string.menu_kereses:
					onKeresesClick(findViewById(R.id.kereses));
					break;
				case R.string.menu_informaciok:
					onInformaciokClick(findViewById(R.id.informaciok));
					break;
				default:
					break;
			}
		}
	}
	
	public void onRenralorClick(View v) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maker.example"));
			startActivity(i);
		} catch(Exception ex) {
			// url open error
		}
	}
	
	public void onCloseClick(View v) {
		finish();
	}
	
}
