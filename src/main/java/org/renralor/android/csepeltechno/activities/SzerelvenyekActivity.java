/*
 * Root list screen that loads Szerelveny entries through RemoteServices in a background task and
 * shows their names. On creation it reads flags that the splash screen stored. A "banned" value of
 * "y" or a non-empty "tiltas" message opens a dialog whose only button calls App.terminate, and
 * "tiltas" also skips loading the list. The first creation in a process copies App's up-to-date
 * flag into "expired", and an update popup shows whenever "expired" is "y". Tapping a row saves
 * the scroll position in the "SCROLL" preferences and opens HibajelensegekActivity with the item
 * as JSON; each finished load restores that position.
 */
package org.renralor.android.csepeltechno.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import org.renralor.android.csepeltechno.App;
import org.renralor.android.csepeltechno.Config;
import org.renralor.android.csepeltechno.R;
import org.renralor.android.csepeltechno.RemoteServices;
import org.renralor.android.csepeltechno.entities.Szerelveny;
import org.renralor.android.csepeltechno.tools.Activities;

public class SzerelvenyekActivity extends TabbedActivityBase {

	private TextView tv_kat_ures;	
	private TextView tv_title;
	private ListView listView;		
	private ProgressBar progressBar;	
			
	private ListaAdapter adapter;		
	private RemoteServices remoteServices;	
	/**
	 * Null until the first load finishes and replaced on every load; the adapter and the click
	 * listener both read it.
	 */
	private List<Szerelveny> szerelvenyek = null;
	
	private SharedPreferences scrollprefs = null;
	/**
	 * Loaded from the "SCROLL" preferences and overwritten on each row tap.
	 */
	private int savedPosition;
	private int savedListTop;
			
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt)	{			
	    // Back only asks: the default handling would close the screen under the dialog.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	App.wantToExit(this);
	    	return true;
	    }
	    return super.onKeyDown(keyCode, evt);
	}			
			  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContent(R.layout.root_list);
		setCurrent(R.id.hibajavitas);
		setActiveMenu("hibajavitas");
		setHeaderContent(true);
		setHeaderText("Szerelvények");				
		
		listView = (ListView) findViewById(R.id.listView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_title = (TextView) findViewById(R.id.tv_title);		
		tv_kat_ures = (TextView) findViewById(R.id.tv_kat_ures);	
		
		tv_title.setText("Szerelvények");
		
		App app = (App) getApplication();		
		SharedPreferences prefs = getSharedPreferences(getPackageName(),MODE_PRIVATE);
		
		// Defaults to "n", so a failed read still lets the first-start popups run.
		String banned = "n";
		try {
			banned = prefs.getString("banned","n");
			if (banned.equals("y")) {
				showPopUpBanned(getString(R.string.pop_tit_figyelmeztetes),getString(R.string.pop_msg_banned));
			}						
		}
		catch(Exception e) {}

		try {    

			// Runs once per process through App's startShowPopUp flag; when banned is "y",
			// "expired" keeps its old value.
			if (! ((App) getApplication()).getStartShowPopUp() && banned.equals("n")) {
	    		
	    		((App) getApplication()).setStartShowPopUp(true);
	    		
	    		if (Config.IS_DEVELOPER_VERSION) {
					Activities.showPopUpDialog("Fejlesztői verzió","Ez a verzió bemutató célokat szolgál.\n" +
											   "Csak korlátozott ideig használható, és forgalomba nem hozható!" +
											   "\n\n" +
											   "Tulajdonos:\n" +
											   "www.example","OK",this);											   
				}						
				
				// Mirrors the up-to-date flag that SplashScreen set on App.
				SharedPreferences.Editor expired = prefs.edit();
				if (!((App) getApplication()).getUpToDate()) {					
					expired.putString("expired","y");		    		
				}
				else {
					expired.putString("expired","n");
				}
				expired.commit();
			}
		
			// csak hibamentes beállítás után jelez új verziót
			try {
				// Checked outside the once-per-process block, so the popup appears on every
				// creation while the stored value is "y".
				if (prefs.getString("expired","n").equals("y")) {					
					Activities.showPopUp(getString(R.string.pop_tit_ujverzio),getString(R.string.pop_msg_ujverzio),this);		
				}			
			}
			catch(Exception e) {}		
		}				
		catch(Exception e) { e.printStackTrace(); }		
				
		String tiltas = prefs.getString("tiltas","");
		// A blocking message skips the whole list setup, so no adapter or click listener is
		// attached.
		if (tiltas.length() > 0) showPopUpBanned(null,tiltas);
		else {
		
			// App.noNetShowed limits the offline popup to once per process.
			if ((! app.getConnectedToNet()) && (! app.noNetShowed)) {
				app.noNetShowed = true;
				Activities.showPopUp(getString(R.string.pop_tit_nincskapcsolat),getString(R.string.pop_msg_nincskapcsolat),this);       
			}				

			scrollprefs = getSharedPreferences("SCROLL",MODE_PRIVATE);
			savedPosition = scrollprefs.getInt("savedPosition_Szerelvenyek",0);
			savedListTop = scrollprefs.getInt("savedListTop_Szerelvenyek",0);		
			
			remoteServices = app.getRemoteServices();
			
			// The adapter below is set before onPostExecute can run, because that callback is
			// posted to the main thread, which is still inside onCreate.
			new contentLoaderTaskWithSzerelvenyek().execute();
			adapter = new ListaAdapter();			
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(listItemClicked);
			
						
		}		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			
			// Saves the first visible row and its pixel offset, e.g. row 5 scrolled 30 px up gives
			// 5 and -30.
			savedPosition = listView.getFirstVisiblePosition();
			View listTopView = listView.getChildAt(0);			
			
			// With no rows laid out there is no child, so the offset becomes 0.
			savedListTop  = listTopView == null ? 0 : listTopView.getTop();			
			
			scrollprefs.edit().putInt("savedPosition_Szerelvenyek",savedPosition).commit();			
			scrollprefs.edit().putInt("savedListTop_Szerelvenyek",savedListTop).commit();
			
			// Keeps a position from indexing past the list.
			if (position < szerelvenyek.size()) {
				Szerelveny szerelveny = szerelvenyek.get(position);									
				
				Intent intent = new Intent(SzerelvenyekActivity.this, HibajelensegekActivity.class);
				
				// The whole item travels as JSON under "datadict", with its name under "navtitle".
				String json = new Gson().toJson(szerelveny);			
				intent.putExtra("datadict",json);
				intent.putExtra("navtitle",szerelveny.nev);
				
				// The result is handled in the base class, where RESULT_CLOSE finishes this screen
				// too.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivityForResult(intent, ACTIVITY_DEFAULT);
				return;					
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {			
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	public void onRefreshClick(View v) {			
		// Each tap starts a new load, which hides the list and shows the progress bar until it
		// ends.
		new contentLoaderTaskWithSzerelvenyek().execute();
	}	
	
	private class ListaAdapter extends BaseAdapter {
	    
		LayoutInflater layoutInflater;
	    
	    public ListaAdapter() {               
	            layoutInflater =(LayoutInflater)SzerelvenyekActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    }
	    
	    @Override
	    public int getCount() {
	    	int i;
	    	// Null before the first load and empty after a failed one both give zero rows.
	    	if (szerelvenyek == null || szerelvenyek.isEmpty())
	    		i = 0;
	    	else
	    		i = szerelvenyek.size();
	    	return i;
	    }

	    @Override
	    public Object getItem(int position) {
	    	// Rows carry their item through setTag instead.
	    	return null;
	    }

	    @Override
	    public long getItemId(int position) {       
	    	return position ; 
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    
	    	// Reuses a recycled row and inflates a new one only when none is given.
	    	View view = convertView; 
	    	try {	    		
				if (view == null)
				{
	    	        view = layoutInflater.inflate(R.layout.rootlist_item, null);
	    	    }
				if (position < szerelvenyek.size()) {						
			   		Szerelveny szerelveny = szerelvenyek.get(position);								    			   		
			   		if (szerelveny != null) {	    	     	
		    		    	TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
		    		    	TextView tv_data = (TextView)view.findViewById(R.id.tv_data);
		    		    	// Html.fromHtml turns markup into plain text, e.g. "A &amp; B" shows
		    		    	// as "A & B".
		    		    	tv_name.setText(Html.fromHtml(szerelveny.getName()).toString());		    		    		    			    	
		    		    	// This list shows a single line per row.
		    		    	tv_data.setVisibility(View.GONE);			    	  
	    		    }
	    		    view.setTag(szerelveny);							
				}
			}
	    	catch(Exception e) {
	    		// A failure leaves the row unfilled rather than stopping the list.
	    		e.printStackTrace();
	    	}						   		
	    	return view;
	    }
	}
	
    public static int getResourceId(Context context, String pVariableName, String pResourcename)
    {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(pVariableName, pResourcename, context.getPackageName());
    }
	
	private class contentLoaderTaskWithSzerelvenyek extends AsyncTask<Object, Object, Object> {

		/**
		 * Filled on the worker thread and copied to szerelvenyek only in onPostExecute on the main
		 * thread, so the adapter never sees a load in progress.
		 */
		private List<Szerelveny> results = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the list and the empty message while the load runs.
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tv_kat_ures.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// A failure leaves results null, which shows the empty message.
				results = remoteServices.getSzerelvenyek();			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			szerelvenyek = results;
			adapter.notifyDataSetInvalidated();
			// Restores the scroll saved on the last item tap once the rows are there. Both values
			// default to 0, which is the top of the list.
			listView.setSelectionFromTop(savedPosition,savedListTop);
			progressBar.setVisibility(View.GONE);
			// Null and empty results are treated alike: the list stays hidden and the message
			// shows.
			if (results == null || results.isEmpty()) {
				tv_kat_ures.setVisibility(View.VISIBLE);
				tv_kat_ures.setText("A tartalom nem elérhető.\nLehet, hogy nincs internet kapcsolat a kiszolgáló és a készülék között.\nÚjrapróbálkozáshoz érintse meg ezt a feliratot.");
			} 
			else
				listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so back does not dismiss it; its only button ends the app
	 * through App.terminate. A null title, as in the "tiltas" case, shows no title.
	 */
	private void showPopUpBanned(String wTitle, String wMsg)
    {
    	AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
    	
    	helpBuilder.setCancelable(false);
    
    	helpBuilder.setTitle(wTitle);
    	
    	helpBuilder.setMessage(wMsg);

    	helpBuilder.setPositiveButton(getString(R.string.pop_btn_banned_pos),new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) {			      
	    	   App.terminate();
	       }
    	});
    		
    	AlertDialog helpDialog = helpBuilder.create();		
    	helpDialog.show();    		    			
    }		
	
}
