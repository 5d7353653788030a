package org.renralor.android.csepeltechno.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.renralor.android.csepeltechno.ImageManager;

public class FileTools {

	/**
	 * Deletes the folder with everything in it. A missing folder counts as deleted.
	 */
	public static boolean deleteDirectory(File dir) {
		if (!dir.exists())
			return true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					deleteDirectory(f);
				else
					f.delete();
			}
		}
		return dir.delete();
	}

	/**
	 * Copies the file at src to dst, overwriting dst. Returns false when the copy fails.
	 */
	public static boolean copyfile(String src, String dst) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dst);
				try {
					ImageManager.copyStream(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
