/*
 * Process-wide free-or-pro flag that starts as free; only same-package code can switch it.
 */
package com.soldaria.caloriecounter.purchase;

public final class AppVersion {

	private static boolean isFree = true;

	private AppVersion() {
	}


	public static boolean isFree() {
		return isFree;
	}
	
	static void setPro() {
		isFree = false;
	}
	
	static void setFree() {
		isFree = true;
	}

}
