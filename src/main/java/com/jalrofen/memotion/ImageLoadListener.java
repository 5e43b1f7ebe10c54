/*
 * Callback object given to the image loader for each grid cell. When debug logging is on, it logs
 * the start and the cancellation of a load; every other callback keeps the base class behaviour.
 */
package com.jalrofen.memotion;

import android.util.Log;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class ImageLoadListener extends SimpleImageLoadingListener {
	
	// Handles callbacks for image loader. 
	//
	final ImageGridAdapter adapter;

	ImageLoadListener(ImageGridAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if (DebugLog.debugEnabled) {
			Log.i("memotion", "imageLoader: onLoadingStarted:");
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		if (DebugLog.debugEnabled) {
			Log.w("memotion", "imageLoader: onLoadingCancelled:");
		}
	}
}
