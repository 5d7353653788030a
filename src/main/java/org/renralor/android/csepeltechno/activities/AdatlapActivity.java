/*
 * Shows one OkJavitas record, passed as JSON in the datadict extra, as four titled sections.
 * onCreate reads the extras, picks the active menu from the keres flag, decodes the record with
 * Gson and calls fillAdatok. Without extras or without datadict the activity finishes. fillAdatok
 * rebuilds ll_adatok from scratch, adding for each field a header from addHeader, an inflated
 * tetel_item row holding the text, and a bare View from addLine.
 */
package org.renralor.android.csepeltechno.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.renralor.android.csepeltechno.R;
import org.renralor.android.csepeltechno.entities.OkJavitas;

public class AdatlapActivity extends TabbedActivityBase {
    private LinearLayout ll_adatok;
    
    private OkJavitas okjavitas = null;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.adatlap);
        setHeaderContent(false);
        setHeaderText("Hibajavítás");        
        
        ll_adatok = (LinearLayout) findViewById(R.id.ll_adatok);
        // Hidden until fillAdatok has a record, so nothing of this container shows on a screen
        // that finishes early.
        ll_adatok.setVisibility(View.GONE);
         
        Bundle extras = getIntent().getExtras();
    	if (extras == null) {
            finish();
        } else {        	
        	// The flag only chooses which menu entry is marked active; when keres is absent no
        	// menu is set here.
        	if (extras.containsKey("keres")) {
        		boolean keresesbol = extras.getBoolean("keres", false);
            	if (keresesbol) setActiveMenu("kereses");
            	else setActiveMenu("hibajavitas");
        	}
        	
        	if (extras.containsKey("datadict")) {
        		Gson gson = new Gson();
        		okjavitas = gson.fromJson(extras.getString("datadict"), OkJavitas.class);
        		fillAdatok();
        	}
        	else {
            	finish();
            }
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void fillAdatok() {
		ll_adatok.setVisibility(View.VISIBLE);
		// Clearing first means a second call replaces the sections instead of appending a
		// duplicate set.
		ll_adatok.removeAllViews();
		
		TextView labelView;
		View itemView;
		
		LayoutInflater inflater_item = getLayoutInflater();
		
		// Szerelvény
		addHeader(getString(R.string.tit_szerelveny), ll_adatok, AdatlapActivity.this);
		// Each row is inflated without a parent and only the tv_name text inside it is set.
		itemView  = inflater_item.inflate(R.layout.tetel_item, null);
		ll_adatok.addView(itemView);
		labelView = (TextView)itemView.findViewById(R.id.tv_name);
		labelView.setText(okjavitas.szerelveny_nev);
		addLine(ll_adatok, AdatlapActivity.this);
		
		// Hibajelenség
		addHeader(getString(R.string.tit_hibajelenseg), ll_adatok, AdatlapActivity.this);
		itemView  = inflater_item.inflate(R.layout.tetel_item, null);
		ll_adatok.addView(itemView);
		labelView = (TextView)itemView.findViewById(R.id.tv_name);
		labelView.setText(okjavitas.hibajelenseg);
		addLine(ll_adatok, AdatlapActivity.this);
		
		// Hibaok
		addHeader(getString(R.string.tit_hibaoka), ll_adatok, AdatlapActivity.this);
		itemView  = inflater_item.inflate(R.layout.tetel_item, null);
		ll_adatok.addView(itemView);
		labelView = (TextView)itemView.findViewById(R.id.tv_name);
		labelView.setText(okjavitas.hibaok);
		addLine(ll_adatok, AdatlapActivity.this);		
		
		// Javítás
		addHeader(getString(R.string.tit_javitas), ll_adatok, AdatlapActivity.this);
		itemView  = inflater_item.inflate(R.layout.tetel_item, null);
		ll_adatok.addView(itemView);
		labelView = (TextView)itemView.findViewById(R.id.tv_name);
		labelView.setText(okjavitas.javitas);
		addLine(ll_adatok, AdatlapActivity.this);		
	}
	
	private void addHeader(String text, LinearLayout ll, Context ctx) {
		TextView headerView = new TextView(ctx);
		// The view is added before its layout params are read, because the parent LinearLayout
		// gives it LinearLayout.LayoutParams on addView; read earlier, getLayoutParams would be
		// null and the cast and field writes would fail.
		ll.addView(headerView);
		headerView.setBackgroundColor(getResources().getColor(R.color.darkgreen));
		// Padding is 3 pixels on every side, and setTextSize takes 15 as scaled pixels.
		headerView.setPadding(3, 3, 3, 3);
		headerView.setTextColor(getResources().getColor(R.color.feher));
		headerView.setTextSize(15);
		headerView.setText(text);
		
		LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		headerParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		headerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		headerView.setLayoutParams(headerParams);
	}
	
	private void addLine(LinearLayout ll, Context ctx) {
		View lineView = new View(ctx);
		ll.addView(lineView);
	}
}
