/*
 * Dialog-like activity that shows the message extra, parsed as HTML, in a full-width window sized
 * to its content at full screen brightness; onCloseClick just finishes it.
 */
package org.renralor.android.csepeltechno.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.renralor.android.csepeltechno.R;

public class CustomPopupActivity extends ActivityBase {
	private String msg;
	private TextView tv_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView, or requestWindowFeature throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.custompopup);
	    
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;		
		params.screenBrightness = 1.0f;
		getWindow().setAttributes(params);
		
		tv_info = (TextView) findViewById(R.id.tv_info);
		
		msg = getIntent().getStringExtra("message");
		
		tv_info.setText(Html.fromHtml(msg));
	}
	
	@Override
	public void onCloseClick(View v) {
		finish();
	}	

}
