/*
 * Shows an information page in a WebView. ContentLoaderTask fetches the HTML from Config.infoUrl
 * off the main thread with CustomHttpClient, and falls back to fixed HTML when nothing comes back.
 * The page is loaded as data with the fetched URL as its history entry. Links that start with
 * Config.mobilapp_server open inside the WebView and show the spinner until onPageFinished hides
 * it; any other link goes to an external ACTION_VIEW handler. Back steps through the WebView
 * history before asking to leave the app.
 */
package org.renralor.android.csepeltechno.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.renralor.android.csepeltechno.App;
import org.renralor.android.csepeltechno.Config;
import org.renralor.android.csepeltechno.CustomHttpClient;
import org.renralor.android.csepeltechno.R;

@SuppressLint("NewApi") public class InformaciokActivity extends TabbedActivityBase {
	private WebView webView;
	private String content = "";
	private ProgressBar progressBar;
	private View root, ll_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.infok);
		setCurrent(R.id.informaciok);
		setActiveMenu("informaciok");
		setHeaderContent(true);
		setHeaderText("Információk");
		content = getIntent().getStringExtra("content");
		
		root = findViewById(R.id.root);
		ll_webview = findViewById(R.id.ll_webview);
		root.setBackgroundColor(getResources().getColor(android.R.color.white)); 
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(false);
	    // The WebView is transparent, so the white root background set above shows behind the
	    // page.
	    webView.setBackgroundColor(0x00000000);
	    webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url){
				progressBar.setVisibility(View.GONE);
			}
			// Own pages load in place, every other link opens externally
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only a prefix match on the server address is checked. Returning false lets the
				// WebView load the URL itself, and returning true means it was handed off to
				// another app.
				if (url.startsWith(Config.mobilapp_server)) 
					progressBar.setVisibility(View.VISIBLE);
				else {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			        startActivity(i);
			        return true;
				}
				return false;
			}
		});
		
		
		new ContentLoaderTask().execute(Config.infoUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static int getResourceId(Context c, String strResName, String strResType) {
		return c.getResources().getIdentifier(strResName, strResType, c.getPackageName());
	}

	/**
	 * Back is always consumed: it goes back in the web history if possible, otherwise
	 * App.wantToExit decides. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) webView.goBack();
			else App.wantToExit(this); 
		}
		else ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	/**
	 * The close button leads to the fault-repair screen through the base class handler, called
	 * with a null view.
	 */
	@Override public void onCloseClick(View v) {
		super.onHibajavitasClick(null);
	}
	
	private class ContentLoaderTask extends AsyncTask<String, Object, String> {
		String urlToLoad = "";
		@Override
		protected String doInBackground(String... params) {
			// Kept for onPostExecute, which passes it as the history URL.
			urlToLoad = params[0];
    		String webPage = "";
    	    try {
    	    	webPage = CustomHttpClient.executeHttpGet(params[0]);
    	    } 
    	    catch(Exception e) {
    	    	e.printStackTrace();
    	    }
    	    // A failed fetch leaves webPage empty, as does an empty response body; either way the
    	    // fixed credit HTML is shown instead.
    	    if (webPage.length() == 0) webPage = "<center><b><a href='http://devstudio.example' style='text-decoration: none; color: #000000; '>Alkalmazás fejlesztés:</b><br>DevStudio.example ~ MobileApps.example</a></center>";
    	    return webPage;
		}

	    @Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		    // With a null base URL, relative links in the fetched HTML are not resolved against
		    // the server address.
		    webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", urlToLoad);
		}
	}
}
