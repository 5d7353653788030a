/*
 * Lists the Hibajelenseg entries of one Szerelveny, passed as JSON in the datadict extra, and
 * opens HibaokActivity for the tapped entry. onCreate decodes the Szerelveny, restores a saved
 * scroll position from the SCROLL preferences and starts contentLoaderTaskWithHibajelensegek,
 * which fetches the list through RemoteServices off the main thread. Its onPostExecute stores the
 * list in hibajelensegek, which ListaAdapter reads, and reapplies the scroll position. The click
 * listener saves the scroll position before leaving; onRefreshClick reruns the task.
 */
package org.renralor.android.csepeltechno.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import org.renralor.android.csepeltechno.R;
import org.renralor.android.csepeltechno.RemoteServices;
import org.renralor.android.csepeltechno.entities.Hibajelenseg;
import org.renralor.android.csepeltechno.entities.Szerelveny;

public class HibajelensegekActivity extends TabbedActivityBase {
    private TextView tv_title;
    private TextView tv_kat_ures;
    private ListView listView;
    private ListaAdapter adapter;
    private ProgressBar progressBar;
    private RemoteServices remoteServices;
    
    /**
     * Null until the first load finishes and set back to null when a load fails; the adapter and
     * the click listener both index into it.
     */
    private List<Hibajelenseg> hibajelensegek = null;
    private SharedPreferences scrollprefs = null;
    /**
     * Scroll state: index of the first visible row and that row's top offset in pixels, kept under
     * fixed preference keys shared by every Szerelveny shown here.
     */
    private int savedPosition;
    private int savedListTop;
    
    private Bundle extras = null;
    private Szerelveny szerelveny = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.root_list);
        setCurrent(R.id.hibajavitas);
        setActiveMenu("hibajavitas");
        setHeaderContent(false);
        setHeaderText("Hibajelenségek");
        
        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_kat_ures = (TextView) findViewById(R.id.tv_kat_ures);
         
        App app = (App) getApplication();
        
        Gson gson = new Gson();        
        extras = getIntent().getExtras();
        if (extras != null) {        	
        	if (extras.containsKey("navtitle"))
            	tv_title.setText(getIntent().getStringExtra("navtitle"));
        	else 
        		tv_title.setVisibility(View.GONE);        	
            	
            if (extras.containsKey("datadict")) {
            	szerelveny = gson.fromJson(extras.getString("datadict"), Szerelveny.class);
            	
            	 // get last saved position
                scrollprefs = getSharedPreferences("SCROLL", 0);
                // Mode 0 is MODE_PRIVATE; missing keys default to row 0 at offset 0, the top of
                // the list.
                savedPosition = scrollprefs.getInt("savedPosition_Hibajelensegek", 0);
                savedListTop = scrollprefs.getInt("savedListTop_Hibajelensegek", 0);
                
                remoteServices = app.getRemoteServices();
                // The task's onPostExecute runs on the main thread only after onCreate returns, so
                // adapter is already set when it calls notifyDataSetInvalidated.
                new contentLoaderTaskWithHibajelensegek().execute();
                
                adapter = new ListaAdapter();
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(listItemClicked);
            }
            else {
            	finish();
            }
        }
        else {
        	finish();
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    // ---------------------------------------------------- 
    public void onRefreshClick(View v) {
    	new contentLoaderTaskWithHibajelensegek().execute();
    }

    //----------------------------------------------------
    // LISTENERS
    //----------------------------------------------------
	private AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(AdapterView<?> l, View v, int rowId, long id) {
			
			// save visible row
            savedPosition = listView.getFirstVisiblePosition();
            
            // save top offset of the first visible row
            View currentfirstChild = listView.getChildAt(0);
            // A row scrolled partly off the top has a negative top; for example, row 5 scrolled up
            // by 20 pixels saves position 5 and top -20, which setSelectionFromTop later restores
            // exactly.
            savedListTop = (currentfirstChild == null) ? 0 : currentfirstChild.getTop();        
            
            // Each commit writes to storage synchronously before the next activity is started.
            scrollprefs.edit().putInt("savedPosition_Hibajelensegek", savedPosition).commit();
            scrollprefs.edit().putInt("savedListTop_Hibajelensegek", savedListTop).commit();
            
			// Guards against a row index beyond the loaded list.
			if (rowId < hibajelensegek.size()) {
				final Hibajelenseg hibajelenseg = hibajelensegek.get(rowId);
				Intent intent = new Intent(HibajelensegekActivity.this, HibaokActivity.class);				
				// The entry is passed as JSON in datadict; starting for a result with
				// ACTIVITY_DEFAULT lets the opened screen's result reach onActivityResult here.
				intent.putExtra("datadict", new Gson().toJson(hibajelenseg));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, ACTIVITY_DEFAULT);			
			}
		}
	};
	
	//----------------------------------------------------
    // ADAPTER - Hibajelensegek
    //----------------------------------------------------
	private class ListaAdapter extends BaseAdapter {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			// A null or empty list both give zero rows, so the ListView can draw with no data
			// before any load finishes.
			if (hibajelensegek!=null && !hibajelensegek.isEmpty())
				return hibajelensegek.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry their entry as the view tag instead; this returns nothing.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			try {				
				// Recycled row views are reused and only inflated when the ListView supplies none.
				if (view == null) {			
					view = layoutInflater.inflate(R.layout.rootlist_item, null);
				}
				   
				if (position < hibajelensegek.size()) {
					Hibajelenseg hibajelenseg = hibajelensegek.get(position);
					if (hibajelenseg != null) {
						TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
						TextView tv_data = (TextView) view.findViewById(R.id.tv_data);
						
						tv_name.setVisibility(View.GONE);								
						// The name is parsed as HTML and turned back into plain text, so entities
						// are decoded and tags dropped, while tv_name stays hidden.
						tv_data.setText(Html.fromHtml(hibajelenseg.getName()).toString());
					}
					view.setTag(hibajelenseg);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return view;
		}
	}
	
    //----------------------------------------------------
    // ASYNCTASKS
    //----------------------------------------------------
	private class contentLoaderTaskWithHibajelensegek extends AsyncTask<Object, Object, Object> {
		private List<Hibajelenseg> results = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the list and the empty message while the progress bar shows, so stale rows are
			// not visible during a reload.
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tv_kat_ures.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {				
				// Any failure leaves results null, which onPostExecute treats the same as an empty
				// list.
				results = remoteServices.getHibajelensegek(szerelveny.id);				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			hibajelensegek = results;
			adapter.notifyDataSetInvalidated(); // hogy újrarajzolja a listát			
			// set last position as top, once the rows are there
			listView.setSelectionFromTop(savedPosition, savedListTop);
			
			progressBar.setVisibility(View.GONE);
			// Null or empty results keep the list hidden and show a fixed message in tv_kat_ures
			// instead.
			if (results != null && !results.isEmpty()) {
				listView.setVisibility(View.VISIBLE);
			}
			else {
				tv_kat_ures.setVisibility(View.VISIBLE);
				tv_kat_ures.setText("A tartalom nem elérhető.\nLehet, hogy nincs internet kapcsolat a kiszolgáló és a készülék között.\n" +
						       "Újrapróbálkozáshoz érintse meg ezt a feliratot.");
			}
		}		
	}
	
	 //----------------------------------------------------
    // Generic
    //----------------------------------------------------
	public static int getResourceId(Context context, String name, String resourceType) {
	    // getIdentifier returns 0 when no resource of that name and type exists in this package.
	    return context.getResources().getIdentifier(name, resourceType, context.getPackageName());
	}
}
