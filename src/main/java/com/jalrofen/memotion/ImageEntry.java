/*
 * Plain data holder pairing a title and subtitle with a Bitmap.
 */
package com.jalrofen.memotion;

import android.graphics.Bitmap;

public final class ImageEntry {

	String title;
	String subtitle;
	Bitmap image;
}
