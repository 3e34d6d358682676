package com.evvorix.bankguide.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * Loads the fonts kept in assets/fonts once and hands out the same Typeface afterwards.
 */
public class Typefaces {
	private static final String TAG = "Typefaces";
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * name is the file name without extension, e.g. "Roboto-Regular" for fonts/Roboto-Regular.ttf.
	 * Returns null (the default font) when the asset cannot be read.
	 */
	public static Typeface get(Context context, String name) {
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				try {
					Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
					cache.put(name, typeface);
				} catch (Exception e) {
					Log.e(TAG, "Could not get typeface '" + name + "' because " + e.getMessage());
					return null;
				}
			}
			return cache.get(name);
		}
	}
}
