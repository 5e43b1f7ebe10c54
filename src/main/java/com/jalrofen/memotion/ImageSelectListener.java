/*
 * Handles a tap on a stock image in the selection dialog. It takes the bitmap already shown in the
 * tapped cell and starts an EmbedImageTask with the entry id, the session id and the file name at
 * the same position. It then closes the dialog without waiting for the task.
 */
package com.jalrofen.memotion;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/*
 Click listener for stock images
 */

final class ImageSelectListener implements AdapterView.OnItemClickListener {
	
	final ActivitySelectImageDialog dialog;
	private final String entryId;
	private final String sessionId;

	ImageSelectListener(ActivitySelectImageDialog dialog, String entryId, String sessionId) {
		this.dialog = dialog;
		this.entryId = entryId;
		this.sessionId = sessionId;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if (DebugLog.debugEnabled) {
			// The position indexes the static ActivitySelectImageDialog.fileNames list, which must
			// be in the same order as the grid's images.
			Log.i("memotion", "onItemClick: " + (String) ActivitySelectImageDialog.fileNames.get(position));
		}				
		
		// Get the image associated with clicked image
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) v).getDrawable();
		// The tapped cell's drawable must be the BitmapDrawable set by the loader; a cell whose
		// image has not loaded yet may hold none, and then this fails.
		Bitmap image = drawable.getBitmap();				
		
		// From Honeycomb on, plain execute runs tasks one at a time, so executeOnExecutor with the
		// thread pool lets this task run beside others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			EmbedImageTask embedTask = new EmbedImageTask(entryId, sessionId, (String) ActivitySelectImageDialog.fileNames.get(position), image);
			embedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			EmbedImageTask embedTask = new EmbedImageTask(entryId, sessionId, (String) ActivitySelectImageDialog.fileNames.get(position), image);
			embedTask.execute();
		}					
		
		// The dialog closes at once while the embed task keeps running in the background.
		dialog.finish();
	}

}
