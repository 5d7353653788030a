/*
 * Static helpers that replace the current screen with another activity, optionally with extras and
 * a transition, and that show alert dialogs with a single button.
 */
package org.renralor.android.csepeltechno.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.renralor.android.csepeltechno.R;

public class Activities
{
	public static void navigateToActivity(Activity sourceActivity, Class<?> targetClass)
	{
		Intent i = new Intent(sourceActivity.getBaseContext(), targetClass);
		// CLEAR_TOP removes activities above an existing instance of the target in the task, and
		// finishing the source also takes it off the back stack.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		sourceActivity.startActivity(i);
		sourceActivity.finish();
	}
	public static void navigateToActivity(Activity sourceActivity, Class<?> targetClass, int animIn, int animOut)
	{
		Intent i = new Intent(sourceActivity.getBaseContext(), targetClass);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		sourceActivity.startActivity(i);
		sourceActivity.finish();
		// The transition override must follow startActivity or finish to apply to this switch.
		sourceActivity.overridePendingTransition(animIn, animOut);
	}
	public static void navigateToActivity(Activity sourceActivity, Class<?> targetClass, Bundle extras, int animIn, int animOut)
	{
		Intent i = new Intent(sourceActivity.getBaseContext(), targetClass);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		i.putExtras(extras);
		sourceActivity.startActivity(i);
		sourceActivity.finish();
		// A negative animIn skips the override, so the default transition is used.
		if(animIn >= 0)
			sourceActivity.overridePendingTransition(animIn, animOut);
	}
	
	public static void showPopUp(CharSequence wTitle, CharSequence wMsg, final Activity activity)
	{
		 AlertDialog.Builder helpBuilder = new AlertDialog.Builder(activity);
	      // A null title leaves the dialog without a title.
	      if(wTitle != null) {
	    	  helpBuilder.setTitle(wTitle);
	      }
	      helpBuilder.setMessage(wMsg);
	      helpBuilder.setPositiveButton(activity.getString(R.string.pop_btn_ok), 
	            new DialogInterface.OnClickListener() {
	              // The listener is empty, so the button only closes the dialog.
	              public void onClick(DialogInterface dialog, int which) { }
	            }
	          );

	      AlertDialog helpDialog = helpBuilder.create();
	      
	      try
	      {
	    	  // Showing is skipped for a finishing activity, and any exception from show is
	    	  // swallowed so it does not reach the caller.
	    	  if(!activity.isFinishing()) helpDialog.show();
	      }
	      catch (Exception e) {}
	}
	
	public static void showPopUpDialog(String wTitle, String wMsg, String wBtn, final Activity activity)
	{
		 AlertDialog.Builder helpBuilder = new AlertDialog.Builder(activity);
	      
	      helpBuilder.setTitle(wTitle);
	      helpBuilder.setMessage(wMsg);
	      helpBuilder.setPositiveButton(wBtn, 
	            new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) { }
	            }
	          );

	      AlertDialog helpDialog = helpBuilder.create();
	      // Unlike showPopUp, this shows the dialog without checking whether the activity is
	      // finishing.
	      helpDialog.show();
	}
}
