package com.jalrofen.memotion;

import android.util.Log;

import com.a.a.b.a.d;

/**
 * Log-only listener; it changes no adapter state.
 */
final class ImageLoadListener implements d {
	
	// Handles callbacks for image loader. 
	//
	final ImageGridAdapter adapter;

	ImageLoadListener(ImageGridAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void a() {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", "imageLoader: onLoadingStarted:");
		}
	}

	@Override
	public void b() {
		if (DebugLog.debugEnabled) {
			Log.w("memotion", "imageLoader: onLoadingCancelled:");
		}
	}
}
