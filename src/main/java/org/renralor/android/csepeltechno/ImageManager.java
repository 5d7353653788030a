/*
 * Disk cache of images keyed by id, stored under .img/<type>/normal and /small in the external
 * data dir. A SharedPreferences file maps each cached file path to the modification stamp it was
 * downloaded for. getImage serves the cached file, re-downloads it when the caller's stamp is
 * newer, or downloads it when it is missing. A missing small image is first derived from a cached
 * normal one. savedMaxHeight per size decides whether images are stored as received (0) or
 * downscaled by loadResizeSave.
 */
package org.renralor.android.csepeltechno;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.renralor.android.csepeltechno.tools.Device;
import org.renralor.android.csepeltechno.tools.FileTools;

public class ImageManager {
	
	public static final int
			SIZE_NORMAL = 0,
			SIZE_SMALL = 1;

	private App app = null;
	
	private SharedPreferences 	fileMDates;
	private File imageCacheDir = null;
	private File normalImages = null;
	private File smallImages = null;
	private String imagesType;
	/**
	 * Indexed by SIZE_NORMAL and SIZE_SMALL; 0 means no height limit.
	 */
	private int[] savedMaxHeight = new int[3];
	
	public ImageManager(App a, String itype) {
		app = a;
		imagesType = itype;
		
		imageCacheDir = new File(app.externalStorageDir.getAbsolutePath()+"/.img/"+imagesType+"/");
		if (!imageCacheDir.exists())
			imageCacheDir.mkdirs();
		
		// One preference file for every image type. The keys are absolute paths that include
		// imagesType, so the types do not collide.
		fileMDates = app.getSharedPreferences("fileModifiedDates", Context.MODE_PRIVATE);
		
		normalImages = new File(imageCacheDir.getAbsolutePath()+"/normal");
		if (!normalImages.exists())
			normalImages.mkdirs();

		smallImages = new File(imageCacheDir.getAbsolutePath()+"/small");
		if (!smallImages.exists())
			smallImages.mkdirs();
	}
	
	/**
	 * Any size other than the two constants returns null.
	 */
	private File getIconFile(int katalogus_id, int size) {
		File res = null;
		switch (size) {
		case SIZE_NORMAL:
			res = new File(normalImages.getAbsolutePath()+"/"+katalogus_id+".jpg");
			break;
		case SIZE_SMALL:
			res = new File(smallImages.getAbsolutePath()+"/"+katalogus_id+".jpg");
			break;
		}
		return res;
	}
	
	public void setSavedMaxHeight(int smaxh, int size) {
		// Zero or negative values are ignored, so a limit once set cannot be cleared through this
		// method.
		if (smaxh>0)
			savedMaxHeight[size] = smaxh;
	}
	
	public int getSavedMaxHeight(int size) {
		return savedMaxHeight[size];
	}

	// Files of 128 bytes or less are treated as failed downloads
	public File getDownloadedLogo(int katalogus_id, int size) {
		File icon = getIconFile(katalogus_id, size);
    	if (!icon.exists() || icon.length()<=128)
    		icon = null;
    	return icon;
    }
	
	public void deleteDownloaded(int katalogus_id) {
		File icon = getIconFile(katalogus_id, SIZE_SMALL);
		icon.delete();
		
		icon = getIconFile(katalogus_id, SIZE_NORMAL);
		icon.delete();
	}
	
	public Bitmap getImage(int id, String url, int size, int fileMod, boolean loadBitmap) {
		Bitmap res = null;
		File icon = getIconFile(id, size);
		if (!icon.exists()) {
			if (size==SIZE_SMALL) {
				File normal = getDownloadedLogo(id, SIZE_NORMAL);
				if (normal!=null) {
					// With no limit, the normal file is copied as is. No stamp is stored for this
					// copy, so a later call with a positive fileMod and network access replaces it
					// with a download.
					if (savedMaxHeight[size]==0) {
						FileTools.copyfile(normal.getAbsolutePath(), icon.getAbsolutePath());
						return BitmapFactory.decodeFile(icon.getAbsolutePath());
					} else {
						try {
							return loadResizeSave(normal, icon, id, size, false, loadBitmap);
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}
				}
			}
				
			// Without network and without a cached file, the result is null.
			if (Device.isNetworkAvailable(app)) {
				res = downloadImage(icon, id, url, size, loadBitmap);
				if (icon.exists() && icon.length()>128) {
					fileMDates.edit().putInt(icon.getAbsolutePath(), fileMod).commit();
				}
			}
			
		} else {
			// A path with no stored stamp reads as 0, so any positive fileMod triggers a refresh.
			int savedModified = fileMDates.getInt(icon.getAbsolutePath(), 0);
			if (Device.isNetworkAvailable(app) && savedModified<fileMod) {
				// The refresh goes to a temp file first, so the cached icon survives a failed or
				// too-short download.
				File temp = app.getTempFile("dat");
				res = downloadImage(temp, id, url, size, loadBitmap);
				if (temp.exists() && temp.length()>128) {
					icon.delete();
					temp.renameTo(icon);
					fileMDates.edit().putInt(icon.getAbsolutePath(), fileMod).commit();
					return res;
				} else {
					temp.delete();
				}
			} 
			
			// Reached when no refresh was needed or it failed; the old cached file is decoded only
			// if loadBitmap is set.
			res = null;
			if (loadBitmap) {
				try {
					res = BitmapFactory.decodeFile(icon.getAbsolutePath());
				} catch (Throwable t){
					t.printStackTrace();
				}
			}
			
		}
		return res;
	}
	
	
	
	/**
	 * Streams the URL to a temp file, then renames it into place or hands it to loadResizeSave.
	 * Any error is printed and gives null. In the no-limit case the bitmap is null unless
	 * loadBitmap is set.
	 */
	private Bitmap downloadImage(File icon, int id, String url, int size, boolean loadBitmap) {
		Bitmap res = null;
        try {
        	InputStream in = RemoteServices.openUrl(url, false);
        	File temp = app.getTempFile("jpg");
        	
        	FileOutputStream out = null;
        	try {
        		out = new FileOutputStream(temp);
        		copyStream(in, out);
        	} finally {
        		if (out != null)
        			out.close();
        		in.close();
        	}
        	
        	if (savedMaxHeight[size]==0) {
        		temp.renameTo(icon);
        		res = loadBitmap ? BitmapFactory.decodeFile(icon.getAbsolutePath()) : null;
        	} else {
        		res = loadResizeSave(temp, icon, id, size, true, loadBitmap);
        	}
        	        	
        } catch (Throwable t) {
        	t.printStackTrace();
        }
        return res;
	}
	

	
	/**
	 * First decodes only the bounds, so no pixels are loaded. If the image is taller than the
	 * limit, it is subsampled and then scaled exactly to the limit and written out. Otherwise the
	 * file is moved or copied unchanged.
	 */
	private Bitmap loadResizeSave(File temp, File icon, int id, int size, boolean deleteTemp, boolean loadBitmap) throws IOException {
		Bitmap res = null;
		 
    	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inJustDecodeBounds = true;
    	FileInputStream fin = new FileInputStream(temp);
        BitmapFactory.decodeStream(fin, null, bitmapOptions);
        fin.close();
         
    	int imageHeight = bitmapOptions.outHeight;
    	int maxSize = savedMaxHeight[size];
    	
    	if (imageHeight > maxSize) { 
			// Largest sample size that still keeps the height at or above the limit
			int scl = 1;
			// Example: height 1000 and limit 300 give scl 3, since 1000/4=250 falls below 300.
			// BitmapFactory rounds inSampleSize down to a power of two, so the decode yields 500
			// px, and the step below scales it to 300.
			while(imageHeight/(scl+1) >= maxSize) {
				scl++;
			}
			
			bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inSampleSize = scl;
			// RGB_565 uses two bytes per pixel and drops alpha, which is enough for JPEG sources.
			bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			fin = new FileInputStream(temp);
			res = BitmapFactory.decodeStream(fin, null, bitmapOptions);
			fin.close();
			if (deleteTemp)
				temp.delete();
		
			// A failed decode returns null, and the temp file is already gone when deleteTemp was
			// set.
			if (res==null)
				return null;
			
			if (res.getHeight()>maxSize) {
				try {
					// Keeps the aspect ratio, for example a 400×500 bitmap with limit 300 becomes
					// 240×300.
					float nx = (float)maxSize/res.getHeight()*res.getWidth();
					Bitmap res2 = Bitmap.createScaledBitmap(res, (int) nx, maxSize, true);
	    			if (res2!=null)
	    				res = res2;
				} catch (Throwable t) { 
					t.printStackTrace();
				}
			}
			
			// The file is written before the bitmap is returned, so getImage finds it for its
			// stamp and rename. BitmapWriter writes it to a temp file and renames it, so the icon
			// path never holds a partial JPEG.
			new BitmapWriter(icon, res).run();
				
		} else {
			// A downloaded temp file is owned here and is simply moved; a cached normal file must
			// stay, so it is copied.
			if (deleteTemp)
				temp.renameTo(icon);
			else
				FileTools.copyfile(temp.getAbsolutePath(), icon.getAbsolutePath());
			if (loadBitmap)
				res = BitmapFactory.decodeFile(icon.getAbsolutePath());
		}
    	return res;
	}
	
	private class BitmapWriter implements Runnable {
		private File file;
		private Bitmap bitmap;
		
		public BitmapWriter(File afile, Bitmap b) {
			file = afile;
			bitmap = b;
		}
		

		@Override
		public void run() {
			File temp = app.getTempFile("jpg");
			try {
				BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(temp));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bout);
				bout.close();
				// The rename happens only after the stream is fully closed. On failure the temp
				// file is removed and the target file is left as it was.
				temp.renameTo(file);
			} catch (Exception e) {
				temp.delete();
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	/**
	 * Copies until read reports no more bytes. Neither stream is closed here; the caller closes
	 * them.
	 */
	public static void copyStream(InputStream source, OutputStream target) throws Exception {
		  byte[] buf = new byte[4096];
		  int length;
		  while ((length = source.read(buf)) > 0) {
			  target.write(buf, 0, length);
		  }
	 }

}
