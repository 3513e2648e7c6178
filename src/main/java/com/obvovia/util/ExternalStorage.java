/*
 * Reports whether external storage is mounted by comparing its state with MEDIA_MOUNTED.
 */
package com.obvovia.util;

import android.os.Environment;

public class ExternalStorage {
 static public boolean isHasSdcard(){
	 return Environment.getExternalStorageState().equals(
             Environment.MEDIA_MOUNTED);
 }
}
