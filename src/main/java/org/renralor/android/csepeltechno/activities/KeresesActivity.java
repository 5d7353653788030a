/*
 * A search screen: the user types a term, and either the keyboard's search action or the search
 * button runs onKeresesClick. After trimming, an empty term clears the results, one or two
 * characters only show a toast, and three or more start SearchTask. That task calls
 * keresOkJavitasok off the main thread. Back on the main thread it replaces okjavitasok, which
 * ListaAdapter reads directly, and sets the title to the term and the number of hits, or shows an
 * empty or error message. Tapping a hit opens AdatlapActivity with the row as JSON and "keres" set
 * to true.
 */
package org.renralor.android.csepeltechno.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

import org.renralor.android.csepeltechno.App;
import org.renralor.android.csepeltechno.R;
import org.renralor.android.csepeltechno.RemoteServices;
import org.renralor.android.csepeltechno.entities.OkJavitas;

public class KeresesActivity extends TabbedActivityBase {
	private RemoteServices remoteServices;
	private ListView listView;
	private ListaAdapter adapter;
	private TextView tv_ures, tv_title;
	private ProgressBar progressBar;
	private EditText edit_kereses;
	
	/**
	 * Null before the first search, after clearing, and after a search that threw; getCount treats
	 * null as zero rows.
	 */
	List<OkJavitas> okjavitasok = null;
	/**
	 * Set only when a search actually starts. onPostExecute reads it to build the title.
	 */
	private String keresoszo = "";
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only calls wantToExit: the base class would close the screen under the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			App.wantToExit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.kereses);
		setCurrent(R.id.kereses);
		setActiveMenu("kereses");
		setHeaderContent(true);
		setHeaderText("Keresés");

		listView = (ListView)findViewById(R.id.listView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_ures = (TextView)findViewById(R.id.tv_ures);
		edit_kereses = (EditText)findViewById(R.id.edit_kereses);

		App app = (App)getApplication();
		remoteServices = app.getRemoteServices();
	
		edit_kereses.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    	    @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	        // Only the search action is consumed; any other editor action keeps its default
    	        // behaviour.
    	        boolean handled = false;
    	        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    	            onKeresesClick(null);
    	            handled = true;
    	        }
    	        return handled;
    	    }
    	});
			
		// The list stays hidden until a search returns rows.
		listView.setVisibility(View.GONE);
		adapter = new ListaAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listItemClicked);
	}

	@Override
	public void onKeresesClick(View v) {
		// The length is checked after trimming, so "  ab " becomes "ab", which has length 2 and
		// only gets the toast.
		String key = edit_kereses.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// An empty term resets the screen: rows dropped, list and message hidden, keyboard closed
		// and title restored.
		if (key.length() == 0) {
			listView.setVisibility(View.GONE);
			tv_ures.setVisibility(View.GONE);
			okjavitasok = null;
			adapter.notifyDataSetInvalidated();
			imm.hideSoftInputFromWindow(edit_kereses.getWindowToken(), 0);
			keresoszo = "";
			tv_title.setText("Keresés");
		}
		else if (key.length() < 3) {
			Toast.makeText(this, "Adjon meg legalább 3 karaktert!", Toast.LENGTH_SHORT).show();
			keresoszo = "";
		}
		else {
			keresoszo = key;
			imm.hideSoftInputFromWindow(edit_kereses.getWindowToken(), 0);
			new SearchTask().execute(key);
		}
	}

	private AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < okjavitasok.size()) {
				OkJavitas okjavitas = okjavitasok.get(position);

				Intent intent = new Intent(KeresesActivity.this, AdatlapActivity.class);
				intent.putExtra("datadict", new Gson().toJson(okjavitas));
				intent.putExtra("keres", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Started without a result request, unlike the symptom list, and no scroll
				// position is saved here.
				startActivity(intent);
			}
		}
	};

	private class ListaAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListaAdapter() {
			layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Unlike the symptom list, an empty list is simply size 0 here.
			return okjavitasok==null ? 0 : okjavitasok.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				if (view == null) view = layoutInflater.inflate(R.layout.kereses_item, null);
				// Positions come from getCount, so they fall within the current list.
				OkJavitas okjavitas = okjavitasok.get(position);
				if (okjavitas != null) {
					TextView tv_szerelveny_hibaoka = (TextView)view.findViewById(R.id.tv_szerelveny_hibaoka);
					TextView tv_hibajelenseg = (TextView)view.findViewById(R.id.tv_hibajelenseg);
					// Both texts keep their HTML spans (bold, underline).
					tv_szerelveny_hibaoka.setText(Html.fromHtml("<b>"+okjavitas.szerelveny_nev+"</b><br /><u>Hiba:oka:</u><br />"+okjavitas.hibaok));
					tv_hibajelenseg.setText(Html.fromHtml("<u>Hibajelenség:</u><br />"+okjavitas.hibajelenseg));
					// Lets the combined part name and cause text wrap onto as many lines as it
					// needs.
					tv_szerelveny_hibaoka.setEllipsize(null);
					tv_szerelveny_hibaoka.setSingleLine(false);
				}
				view.setTag(okjavitas);
			}
			catch (Exception ex) { ex.printStackTrace(); }
			return view;
		}
	}

	/**
	 * Hides the list and the message while the search runs. The background step keeps either the
	 * rows or the exception message, and onPostExecute publishes both on the main thread.
	 */
	private class SearchTask extends AsyncTask<String, Object, Object> {
		private List<OkJavitas> resultsOkjavitas = null;
		private String hiba = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tv_ures.setVisibility(View.GONE);
		}
		
		@Override
		protected Object doInBackground(String... params) {
			try {
				resultsOkjavitas = remoteServices.keresOkJavitasok(params[0]);
			}
			catch (Exception ex) {
				// If the exception has no message, hiba stays null and the "no hits" text from the
				// resources is shown instead.
				hiba = ex.getMessage();
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			boolean vanAdat = false;
			// Replaced even on failure. Null or empty results show tv_ures, with the failure's
			// message if the search failed, and keep the list hidden.
			okjavitasok = resultsOkjavitas;
			
			if (resultsOkjavitas != null && !resultsOkjavitas.isEmpty()) vanAdat = true;
			adapter.notifyDataSetInvalidated();
			progressBar.setVisibility(View.GONE);

			if (!vanAdat) {
				tv_ures.setText(hiba != null ? hiba : getString(R.string.tv_nincs_talalat));
				tv_ures.setVisibility(View.VISIBLE);
			}
			else {
				listView.setVisibility(View.VISIBLE);
			}

			// For example "Keresés: fék - 4 találat". With no results the title is reset.
			if (vanAdat) tv_title.setText("Keresés: " + keresoszo + " - " + okjavitasok.size() +" találat");
			else tv_title.setText("Keresés");
		}
	}
}
