package org.renralor.android.csepeltechno.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.renralor.android.csepeltechno.R;

public class GraphicTools {

    /**
     * Convert the image URI to the direct file system path of the image file
     */
    public static String imageUriToPath(Activity activity, Uri uri) {
	// Returns the file system path from the MediaStore DATA column. If the query yields no row,
	// the initial value of result is returned unchanged.
	String[] proj = { MediaStore.Images.Media.DATA };
	String result = "";
	Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
	try {
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    // On an empty result set moveToFirst leaves the cursor after the last row, so the
	    // isAfterLast check keeps getString from being called.
	    cursor.moveToFirst();
	    if (!cursor.isAfterLast())
		result = cursor.getString(column_index);
	} finally {
	    cursor.close();
	}
	return result;
    }

    /**
     * Returns a scaled copy of the bitmap. The longer side gets its requested
     * size, the other side is scaled by the aspect ratio of the bitmap.
     * 
     * @param imageBitmap
     *            the original bitmap
     * @param new_width
     *            requested width
     * @param new_height
     *            requested height
     * @return the scaled bitmap
     */
    public static Bitmap getResizedBitmap(Bitmap imageBitmap, int new_width, int new_height) {
	int new_x = new_width;
	int new_y = new_height;
	// A landscape bitmap keeps new_width and scales the height; any other bitmap keeps new_height
	// and scales the width. For example, 400x300 requested at 200x200 gives 200x150, and 300x400
	// gives 150x200. A square bitmap takes the else branch and gets new_height on both sides.
	if (imageBitmap.getWidth() > imageBitmap.getHeight())
	    new_y = (int) ((float) imageBitmap.getHeight() / imageBitmap.getWidth() * new_width);
	else
	    new_x = (int) ((float) imageBitmap.getWidth() / imageBitmap.getHeight() * new_height);

	return Bitmap.createScaledBitmap(imageBitmap, new_x, new_y, true);
    }

    /**
     * Get the size of an image without loading all the data of course - it is
     * memory consuming
     * 
     * @param path
     *            the file system path to the image
     * @param ret
     *            the size of the image in this
     * @return true on succes
     */
    public static boolean getImageSize(String path, Rect ret) {
	BitmapFactory.Options opts = new BitmapFactory.Options();
	// With inJustDecodeBounds set, only the header is read. decodeFile returns no bitmap and fills
	// only outWidth and outHeight. Both stay -1 if the file cannot be decoded.
	opts.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(path, opts);
	boolean ok = true;
	if (opts.outWidth == -1 || opts.outHeight == -1)
	    ok = false;
	else {
	    // Only bottom and right are written. ret.width() and ret.height() match the image only if
	    // the caller's left and top are 0.
	    ret.bottom = opts.outHeight;
	    ret.right = opts.outWidth;
	}
	return ok;
    }

    /**
     * Try to get the rotation from the EXIF header of the file. If we are
     * lucky, it will return the correct rotation value
     * 
     * @param path
     *            the system file path to the image
     * @return the rotation angle that must be applied to the image to get the
     *         correct orientation
     */
    public static int getAngleForImage(String path) {
	ExifInterface exif = null;
	int angle = 0;
	try {
	    exif = new ExifInterface(path);
	    // A missing tag defaults to ORIENTATION_NORMAL. That value, every mirrored orientation
	    // and any exception while reading the file all leave the angle at 0.
	    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	    switch (orientation) {
	    case ExifInterface.ORIENTATION_ROTATE_90:
		angle = 90;
		break;
	    case ExifInterface.ORIENTATION_ROTATE_270:
		angle = 270;
		break;
	    case ExifInterface.ORIENTATION_ROTATE_180:
		angle = 180;
		break;
	    }
	} catch (Exception e) {
	}

	return angle;
    }

    /**
     * Apply the given rotation to the image
     * 
     * @param src
     *            original image
     * @param angle
     *            rotation angle
     * @param srcw
     *            width of the original image
     * @param srch
     *            height of the original image
     * @return the rotated image bitmap
     */
    public static Bitmap rotateImage(Bitmap src, float angle, int srcw, int srch) {
	// With a zero angle the same instance is returned, not a copy. srcw and srch must fit inside
	// src, or createBitmap throws.
	if (angle != 0) {
	    // create a matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // rotate the Bitmap
	    matrix.postRotate(angle);
	    // recreate the new Bitmap
	    src = Bitmap.createBitmap(src, 0, 0, srcw, srch, matrix, true);
	}
	return src;
    }

    public static Bitmap getPreview(File image, int origPrevSize) {
	BitmapFactory.Options bounds = new BitmapFactory.Options();
	bounds.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(image.getPath(), bounds);

	if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
	    return null;

	// The scale is taken from the longer side. For example, a 2000x1500 image with origPrevSize
	// 300 gives sc 6.67, so bs becomes 8 and the decoded image is about 250x188.
	int origSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight : bounds.outWidth;
	float sc = (float) origSize / origPrevSize;

	// smallest power of two sample size that brings the image down to the requested size
	int bs = 1;
	for (int i = 1; i <= 512; i *= 2)
	    if (sc <= i) {
		bs = i;
		break;
	    }

	BitmapFactory.Options opts = new BitmapFactory.Options();
	opts.inSampleSize = bs;
	return BitmapFactory.decodeFile(image.getPath(), opts);
    }

    public static Bitmap getPreviewMin(File image, int origPrevSize) {
	BitmapFactory.Options bounds = new BitmapFactory.Options();
	bounds.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(image.getPath(), bounds);

	if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
	    return null;

	int origSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight : bounds.outWidth;
	float sc = (float) origSize / origPrevSize;

	BitmapFactory.Options opts = new BitmapFactory.Options();
	// The scale is truncated here, so 6.67 becomes 6. BitmapFactory rounds a sample size down to a
	// power of two, so the decoder uses 4 and returns about 500x375.
	opts.inSampleSize = (int) sc;
	return BitmapFactory.decodeFile(image.getPath(), opts);
    }

    public static Bitmap getPreviewMax(File image, int origPrevSize) {
	BitmapFactory.Options bounds = new BitmapFactory.Options();
	bounds.inJustDecodeBounds = true;
	BitmapFactory.decodeFile(image.getPath(), bounds);

	if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
	    return null;

	int origSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight : bounds.outWidth;
	float sc = (float) origSize / origPrevSize;

	BitmapFactory.Options opts = new BitmapFactory.Options();
	// Rounds up where getPreviewMin truncates, so 6.67 becomes 7 here instead of 6.
	opts.inSampleSize = (int) Math.ceil(sc);
	return BitmapFactory.decodeFile(image.getPath(), opts);
    }

    /**
     * Only take picture
     * 
     * @param activity
     *            the activity starting the camera
     * @param reqcode
     *            request code of the camera activity
     * @return the file the picture is saved to, or null if the external storage
     *         is not mounted
     */
    public static File takePicture(Activity activity, int reqcode) {
	File dest = null;
	// Returns null and shows a dialog when external storage is not mounted. Otherwise the file is
	// returned even if creating it failed.
	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    Random rnd = new Random();
	    // The file gets a random name under the app's own directory on external storage. An
	    // existing file with the same name is reused as it is.
	    String fname = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "Android/data/"
		    + activity.getPackageName() + "/files/" + Integer.toString(rnd.nextInt(Integer.MAX_VALUE)) + ".jpg";
	    dest = new File(fname);
	    try {
		// The parent directories and an empty file are created before the camera is started, so
		// the output path already exists.
		if (!dest.exists()) {
		    dest.getParentFile().mkdirs();
		    dest.createNewFile();
		}
	    } catch (IOException ioe) {
		Log.e("GraphicTools", "Could not create file.", ioe);
	    }
	    Log.i("GraphicTools", fname);
	    Uri outputFileUri = Uri.fromFile(dest);
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Because EXTRA_OUTPUT is set, the caller must keep the returned File to find the picture.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri); // file for camera
	    activity.startActivityForResult(intent, reqcode);
	} else {
	    // SD yet not mounted
	    AlertDialog dlg = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.pop_msg_sd_not_mounted))
		    .setCancelable(true).create();
	    dlg.show();
	}

	return dest;
    }

}
