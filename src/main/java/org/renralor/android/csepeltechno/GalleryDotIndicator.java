/*
 * Horizontal row of dot images used as a position indicator. setCount rebuilds the row with one
 * 8dp square dot per item and 5dp gaps on each side. setSelected then gives the selected image
 * only to the dot whose index matches, and it expects every child to be one of these ImageViews.
 */
package org.renralor.android.csepeltechno;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GalleryDotIndicator extends LinearLayout {

	private static final int HEIGHT = 8;

	public GalleryDotIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init();
	}
	

	public GalleryDotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GalleryDotIndicator(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setOrientation(HORIZONTAL);
	}
	
	public void setCount(int count) {
		final float density = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels, for example 8 × density 2.0 gives 16 px.
		final int height = (int)(HEIGHT*density);
		
		removeAllViews();
		
		for (int i=0; i<count; ++i) {
			final int gap = (int)(5*density);
			ImageView v = new ImageView(getContext());
			v.setImageResource(R.drawable.gallery_indicator);
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(v);
			
			// Layout params exist only after addView, which is why sizing follows it; they are
			// LinearLayout params because this view is the parent.
			LinearLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
			lp.height = height;
			lp.width =  height;
			lp.setMargins(gap, 0, gap, 0);
			v.setLayoutParams(lp);
		}
	}
	
	public void setSelected(int selected) {
		final int count = getChildCount();
		for (int i=0; i<count; ++i) {
			ImageView view = (ImageView) getChildAt(i);
			// An index outside 0..count-1 leaves every dot unselected.
			view.setImageResource(selected==i ? R.drawable.gallery_indicator_selected : R.drawable.gallery_indicator);
		}
	}
	
	
	

}
