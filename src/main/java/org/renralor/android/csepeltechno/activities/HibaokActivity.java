/*
 * Shows the repair causes (OkJavitas rows) for one fault symptom, which arrives as JSON in the
 * "datadict" extra and is shown as the title. onCreate decodes the symptom, reads the saved scroll
 * position and starts contentLoaderTaskWithOkJavitasok. That task fetches the rows by the symptom
 * id off the main thread, stores them in okjavitasok and refreshes ListaAdapter, which reads that
 * shared list directly. Tapping a row saves the scroll position to the "SCROLL" preferences and
 * opens AdatlapActivity with that row, so the list comes back at the same place when it is
 * reloaded.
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
import org.renralor.android.csepeltechno.entities.OkJavitas;

public class HibaokActivity extends TabbedActivityBase {
	private RemoteServices remoteServices;
	private ListView listView;
	private TextView tv_title, tv_kat_ures;
	private ListaAdapter adapter;

	/**
	 * Stays null until the first load finishes. After that, each load replaces it with its result,
	 * which is null if the fetch threw.
	 */
	private List<OkJavitas> okjavitasok = null;
	private SharedPreferences scrollprefs = null;
	/**
	 * Row index and pixel offset of the first visible row. They are written on every item tap and
	 * read back when the activity is created.
	 */
	private int savedPosition, savedListTop;
	private Bundle extras = null;

	private ProgressBar progressBar;
	private Hibajelenseg hibajelenseg = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.root_list);
		setCurrent(R.id.hibajavitas);
		setActiveMenu("hibajavitas");
		setHeaderContent(false);
		setHeaderText("Hiba oka");

		listView = (ListView) findViewById(R.id.listView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_kat_ures = (TextView) findViewById(R.id.tv_kat_ures);

		final App app = (App) getApplication();
		final Gson gson = new Gson();

		// Without a "datadict" extra the activity finishes at once, and the fields set below
		// (prefs, services, adapter) are never initialised.
		extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("datadict")) {
				hibajelenseg = gson.fromJson(extras.getString("datadict"), Hibajelenseg.class);
				tv_title.setText(hibajelenseg.nev);

				scrollprefs = getSharedPreferences("SCROLL", 0);
				savedPosition = scrollprefs.getInt("savedPosition_Okjavitasok", 0);
				savedListTop = scrollprefs.getInt("savedListTop_Okjavitasok", 0);
				remoteServices = app.getRemoteServices();

				// The task starts before the adapter is attached, but onPostExecute is delivered
				// on the main thread, so it can only run after onCreate has returned and the
				// adapter exists.
				new contentLoaderTaskWithOkJavitasok().execute();

				adapter = new ListaAdapter();
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(listItemClicked);
			}
			else finish();
		}
		else finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reloads with the same symptom id and restores the saved scroll position again.
	 */
	public void onRefreshClick(View v) {
		new contentLoaderTaskWithOkJavitasok().execute();
	}

	/**
	 * Looks up a resource id by name and type in this app's package; getIdentifier returns 0 when
	 * there is no match.
	 */
	public static int getResourceId(Context c, String strResName, String strResType) {
		return c.getResources().getIdentifier(strResName, strResType, c.getPackageName());
	}

	private AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The saved offset is the top of child 0 in pixels, which is negative when the row is
			// partly scrolled off. If there is no child, 0 is used.
			savedPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			savedListTop = (v == null) ? 0 : (v.getTop());
			// commit() writes synchronously, so both values are stored before the next screen
			// starts.
			scrollprefs.edit().putInt("savedPosition_Okjavitasok", savedPosition).commit();
			scrollprefs.edit().putInt("savedListTop_Okjavitasok", savedListTop).commit();

			if (position < okjavitasok.size()) {
				OkJavitas okjavitas = okjavitasok.get(position);

				Intent intent = new Intent(HibaokActivity.this, AdatlapActivity.class);
				// The row travels as JSON under the same "datadict" key. "keres" false tells
				// AdatlapActivity the row came from this list; the search screen passes true.
				intent.putExtra("datadict", new Gson().toJson(okjavitas));
				intent.putExtra("keres", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, ACTIVITY_DEFAULT);
			}
		}
	};

	private class ListaAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListaAdapter() {
			layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Both a null list and an empty list count as zero rows.
			return (okjavitasok == null || okjavitasok.isEmpty()) ? 0 : okjavitasok.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are looked up through okjavitasok by position instead, and each row view also
			// carries its OkJavitas as its tag.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				if (view == null) {
					// Recycled row views are reused as they are, so every field shown must be set
					// again on each call.
					view = layoutInflater.inflate(R.layout.rootlist_item, null);
				}
				if (position < okjavitasok.size()) {
					OkJavitas okjavitas = okjavitasok.get(position);
					if (okjavitas != null) {
						TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
						TextView tv_data = (TextView) view.findViewById(R.id.tv_data);

						// The name line is hidden, so each row shows only the cause text.
						tv_name.setVisibility(View.GONE);
						// toString() drops the spans that fromHtml built, so tags are removed and
						// entities decoded, leaving plain text.
						tv_data.setText(Html.fromHtml(okjavitas.hibaok).toString());
					}

					view.setTag(okjavitas);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Before the fetch, the list and the empty text are hidden and the spinner is shown. The fetch
	 * runs in the background, then onPostExecute publishes the result on the main thread.
	 */
	private class contentLoaderTaskWithOkJavitasok extends AsyncTask<Object, Object, Object> {
		private List<OkJavitas> results = null;

		@Override @SuppressWarnings("deprecation")
		protected void onPreExecute() {
			super.onPreExecute();
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tv_kat_ures.setVisibility(View.GONE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// A thrown exception is only logged, so results stays null and is handled like an
				// empty answer.
				results = remoteServices.getOkJavitasok(hibajelenseg.id);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			okjavitasok = results;
			// For example, savedPosition 5 and savedListTop -20 put row 5 20 pixels above the top
			// edge, as it was when it was tapped.
			adapter.notifyDataSetInvalidated();
			listView.setSelectionFromTop(savedPosition, savedListTop);
			progressBar.setVisibility(View.GONE);
			// A null or empty result keeps the list hidden and shows the retry message instead.
			if (results == null || results.isEmpty()) { 
				tv_kat_ures.setVisibility(View.VISIBLE);
				tv_kat_ures.setText("A tartalom nem elérhető.\n" + "Lehet, hogy nincs internet kapcsolat a kiszolgáló és a készülék között.\n"+ 
						"Újrapróbálkozáshoz érintse meg ezt a feliratot.");
			}
			else listView.setVisibility(View.VISIBLE);
		}
	}
}
