/*
 * Base for screens built in a shared frame with a header container, a content area and three menu
 * tabs. Subclasses call setContent, setCurrent, setActiveMenu, setHeaderContent and setHeaderText
 * after super.onCreate, because the frame views are found there. setActiveMenu resets all three
 * tabs, then builds resource names from the given name to highlight one. A RESULT_CLOSE coming
 * back from a child is passed on to this screen's caller and finishes this screen.
 */
package org.renralor.android.csepeltechno.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renralor.android.csepeltechno.R;

public class TabbedActivityBase extends ActivityBase
{		
	private FrameLayout headerContainer;
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_frame);
		
		// A screen closed without setting its own result reports RESULT_CANCELED to its caller.
		setResult(RESULT_CANCELED);		
		content = (FrameLayout) findViewById(R.id.content);
		headerContainer = (FrameLayout) findViewById(R.id.header_container);
		
		TextView tv_hibajavitas = (TextView)findViewById(R.id.tv_hibajavitas);
		TextView tv_kereses = (TextView)findViewById(R.id.tv_kereses);
		TextView tv_informaciok = (TextView)findViewById(R.id.tv_informaciok);
		
		tv_hibajavitas.setSelected(true);
		tv_kereses.setSelected(true);
		tv_informaciok.setSelected(true);

	}
		
	public void setHeaderContent( boolean rootActivity )
	{
		View v;
		
		// true inflates header, otherwise header2; every call adds another view, so calling it
		// twice stacks two headers.
		if( rootActivity == true )
		{
			v = getLayoutInflater().inflate(R.layout.header, null);
		}
		else
		{
			v = getLayoutInflater().inflate(R.layout.header2, null);
		}		
		
		headerContainer.addView(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {			
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CLOSE is passed up and closes each screen in turn, unwinding the chain of tabbed
		// screens.
		if (resultCode == RESULT_CLOSE) {
			setResult(RESULT_CLOSE);
			finish();
		}
	}
	
	public void openMenu()
	{
		showMenu(true);
	}
	
	public void onMoreClick(View v) {
		showMenu(false);
	}

	protected void setContent(int layoutResId)
	{
		// Inflated without a parent, so setContent(View) supplies the layout params.
		setContent(((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null));
	}
	
	protected void setContent(View v)
	{
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,					
					LinearLayout.LayoutParams.FILL_PARENT);
		// Makes the content fill the content frame in both directions.
		v.setLayoutParams(params);
		
		content.addView(v);
	}
	
	/**
	 * android_item_id-t beállít spec. tartalomra
	 * 
	 * @param id
	 */
	protected void setCurrent( int id )
	{
		// Stores the id in the inherited currentViewId field.
		currentViewId = id;
	}
	
	/**
	 * android menü item kiválasztás kezelése
	 * @param name menü item neve
	 */
	protected void setActiveMenu(String name)
	{
		// alapállapotba állítjuk a menüt
		 ( (ImageView)findViewById(R.id.iv_hibajavitas) )
				.setImageResource(R.drawable.menu_hibajavitas);
		 ( (ImageView)findViewById(R.id.iv_kereses) )
				.setImageResource(R.drawable.menu_kereses);
		 ( (ImageView)findViewById(R.id.iv_informaciok) )
			 .setImageResource(R.drawable.menu_informaciok);
		 
		 ( (TextView)findViewById(R.id.tv_hibajavitas) )
				.setTextColor(getResources().getColor(R.color.fekete));
		 ( (TextView)findViewById(R.id.tv_kereses) )
				.setTextColor(getResources().getColor(R.color.fekete));
		 ( (TextView)findViewById(R.id.tv_informaciok) )
				.setTextColor(getResources().getColor(R.color.fekete));
		 
		// felpakoljuk a megadot
		 int id = getResourceId(this, "iv_" + name, "id");
		 ((ImageView)findViewById(id)).setImageResource(
				 getResourceId(this, "menu_" + name + "_active", "drawable"));
		 // For "hibajavitas" the lines above set iv_hibajavitas to menu_hibajavitas_active, and
		 // this one turns tv_hibajavitas white.
		 id = getResourceId(this, "tv_" + name, "id");
		 ((TextView)findViewById(id)).setTextColor(getResources().getColor(R.color.feher));		
	}
	
	/**
	 * Erőforrás címkéből id
	 * 
	 * @param context
	 *            kontext
	 * @param pResId
	 *            natív ref. neve
	 * @param prefix
	 *            id | drawable
	 */
	public static int getResourceId( Context context, String pResId, String prefix )
	{
		// Returns 0 when no resource with that name and type exists.
		return context.getResources().getIdentifier(pResId, prefix,
				context.getPackageName());
	}
	
	public void setHeaderCloseText(int resId)
	{
		// Searches only the header container; the null check covers headers without this view.
		TextView tv = (TextView) headerContainer.findViewById(R.id.tv_header_close);
		if( tv != null )
			tv.setText(resId);		
	}
	
	public void setHeaderText(String txt)
	{
		// Does nothing when the current header has no text view or no header has been added yet.
		TextView tv = (TextView) headerContainer.findViewById(R.id.tv_header_text);
		if( tv != null )
			tv.setText(txt);		
	}
	
}
