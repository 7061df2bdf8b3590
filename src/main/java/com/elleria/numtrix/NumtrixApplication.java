/*
 * Process-wide static state shared by the activities: the ad-free window (NoAdDays, HideAd,
 * lastCal), billing flags, and hint and game options. Values last only for the process; Numtrix
 * saves the hint and ad date in shared preferences.
 */
package com.elleria.numtrix;

import android.app.Application;

import java.util.Calendar;

public class NumtrixApplication extends Application {
	public static int NoAdDays = 3;
	public static boolean HideAd; 
	public static Calendar lastCal = Calendar.getInstance();
	public static boolean ShowHints;
	public static boolean RandomField;
	public static boolean InfiniteField;
	public static boolean Continue;
	public static boolean mNoAdvertising = false ;
	public static boolean mAsked = false ;
	@Override
	public void onCreate() {
		HideAd = false;
		super.onCreate();
	}

	@Override
	public void onTerminate() {		
		super.onTerminate();
	}

}
