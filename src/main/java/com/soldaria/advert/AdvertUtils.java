/*
 * Static helpers for the advert code: taking the last path segment of a URL as a local file name,
 * testing whether a path exists, and choosing a device label from the screen density.
 */
package com.soldaria.advert;

import android.util.DisplayMetrics;

import java.io.File;

public class AdvertUtils {
	
	public static String getFileName(String url) {
		// Keeps everything after the last separator, so ".../img/a.png" gives "a.png". With no
		// separator, lastIndexOf returns -1 and the whole string comes back. A null url throws.
		return url.substring(url.lastIndexOf(File.separator) + 1, url.length());
	}
	
	public static boolean cheackFileExist(String fileName) {
		boolean toReturn = false;
		// A null or empty name counts as missing and is not looked up on the filesystem.
		if (fileName == null || fileName.equals("")) {
			toReturn = false;
		} else {
			File file = new File(fileName);
			toReturn = file.exists();
		}
		return toReturn;
	}
	
	/**
	 * Maps the screen density to the device type name sent to the advert server.
	 */
	public static String getDisplayType(DisplayMetrics metrics) {
		String str = "";
		switch (metrics.densityDpi) {
		case 120:
			str = "android_240x320";
			break;
		case 160:
			str = "android_320x480";
			break;
		case 240:
			str = "android_480x800";
			break;
		case 320:
			str = "android_1024x600";
			break;
		// Any density not listed above gets the same label as 160.
		default:
			str = "android_320x480";
		}
		
		return str;
	}
}
