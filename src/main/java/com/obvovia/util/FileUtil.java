package com.obvovia.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Writes the bitmap as the JPEG file dir + name, making the folder when it is missing.
	 */
	public static void saveFile(Bitmap bm, String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(dir + name);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isFileExist(String dir, String name) {
		return new File(dir + name).exists();
	}
}
