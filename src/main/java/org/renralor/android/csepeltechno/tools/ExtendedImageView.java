/*
 * ImageView that can draw its image as the background behind a blank foreground and then sizes
 * itself to the full available width at the image's aspect ratio. The single-argument
 * setImageResource and setImageBitmap use this stretched mode. setImageResource with stretch false
 * restores normal drawing, with the blank drawable as background.
 */
package org.renralor.android.csepeltechno.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import org.renralor.android.csepeltechno.R;

public class ExtendedImageView extends ImageView {
	private Drawable empty;

	  public ExtendedImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	  }
	  
	  public ExtendedImageView(Context context, AttributeSet attrs, int defStyle) {
		    super(context, attrs, defStyle);
		    init(context);
		  }
	
	  public ExtendedImageView(Context context) {
	    super(context);
	    init(context);
	  }
	  
	  private void init(Context context) {
	    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
	    // A single instance is kept so that onMeasure can recognise it by reference and fall back
	    // to normal measuring.
	    empty = new BitmapDrawable(context.getResources(), bmp);
	    empty.setFilterBitmap(false);
	  }

	  /**
	   * 
	   * @param resId
	   * @param stretch - true: image set as background, scaled to the view's width; false: normal image
	   */
	  public void setImageResource(int resId, boolean stretch) {
	    if (stretch) {
	      // This calls the overridden single-argument method, which does the stretching.
	      setImageResource(resId);
	    }
	    else {
	      setBackgroundDrawable(empty);
	      super.setImageResource(resId);
	    }
	  }
	  
	  @Override
	  public void setImageBitmap(Bitmap bitmap) {
	    super.setImageResource(R.drawable.empty);
	    setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));

	    invalidate();
	  }
	  
	  @Override
	  public void setImageResource(int resId) {
	    super.setImageResource(R.drawable.empty);
	    setBackgroundResource(resId);
	    invalidate();
	  }

	  @Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    Drawable background = getBackground();

	    if (background != null && background != empty) {
	      int width = View.MeasureSpec.getSize(widthMeasureSpec);

	      // Height follows the intrinsic ratio using integer maths: a 200 by 100 image in a view
	      // 600 wide measures 300 tall. The intrinsic width must be positive.
	      int height = background.getIntrinsicHeight() * width / background.getIntrinsicWidth();

	      setMeasuredDimension(width, height);
	    }
	    else {
	      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	  }
}
