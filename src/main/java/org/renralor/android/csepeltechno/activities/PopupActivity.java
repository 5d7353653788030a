/*
 * Shows one image from the "url" extra in a window without a title, filling the screen width and
 * only as tall as its content. ImageLoaderTask shows the spinner, gets the bitmap through an
 * ImageManager for "popup" off the main thread, then hides the spinner and shows the image if one
 * came back. The close button just finishes the activity.
 */
package org.renralor.android.csepeltechno.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.renralor.android.csepeltechno.App;
import org.renralor.android.csepeltechno.ImageManager;
import org.renralor.android.csepeltechno.R;

public class PopupActivity extends ActivityBase {
	private String url;
	private ImageView image;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        // requestWindowFeature has to come before setContentView; once content is set, the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup);
		url = getIntent().getStringExtra("url");

		image = (ImageView)findViewById(R.id.image);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window fills the screen width, and its height follows the content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

		new ImageLoaderTask().execute(this);
	}

	@Override public void onCloseClick(View v) {
		finish();
	}
	
	private class ImageLoaderTask extends AsyncTask<Object, Object, Bitmap> {
		@Override @SuppressWarnings("deprecation")
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Bitmap doInBackground(Object... arg0) {
			// This local variable hides the ImageView field; it stays null if loading throws.
			Bitmap image = null;
			try {
				ImageManager im = new ImageManager((App)getApplication(), "popup");
				// The fifth argument is currentTimeMillis divided by 30,000 and cast to int, so it
				// goes up by one every 30 seconds. For example, 90,000 ms and 119,999 ms both give
				// 3.
				image = im.getImage(10102, url, ImageManager.SIZE_NORMAL, (int)(System.currentTimeMillis() / (1000*30)), true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return image;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap leaves the image untouched; the progress bar goes either way.
			progressBar.setVisibility(View.GONE);
			if (result != null) {
				image.setVisibility(View.VISIBLE);
				image.setImageBitmap(result);
			}
		}
	}
}
