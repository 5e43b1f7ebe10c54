/*
 * Shows the recorded entries as a list and sends each kind of user action on to other code. A tap
 * opens ActivityVisualise, a long press goes to EntryLongClickListener, and gallery or contact
 * picks come back here and start background tasks. onActivityCreated takes one storage-status
 * snapshot and builds the entry list from it. It also fills the static adapter, activity and
 * mountStatus fields, which updateList and EntryLongClickListener read, so it must run before they
 * are used. The picker results are written to a flac path that the menu stored in AppPreferences
 * before the picker was opened.
 */
package com.jalrofen.memotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public final class EntryListFragment extends ListFragment
{
	/**
	 * Static so that the static updateList and other classes can reach the list; it is null until
	 * onActivityCreated runs, and updateList checks for that.
	 */
	public static ArrayAdapter listAdapter;
	/**
	 * Set in onActivityCreated and cleared again in onDestroy.
	 */
	public static FragmentActivity activity;
	public static ArrayList entries;
	
	/**
	 * Read as (Boolean mounted, CharSequence message): first is cast to Boolean and second is
	 * shown as toast text. The click handlers here and in EntryLongClickListener cast it without a
	 * null check, so they rely on onActivityCreated having set it.
	 */
	static Pair mountStatus = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		final FragmentActivity activity = getActivity();
		super.onActivityCreated(savedInstanceState);
		EntryListFragment.activity = activity;
		// The status is taken once per creation; every click later uses this snapshot rather than
		// checking storage again.
		mountStatus = StorageStatus.getStorageStatus();
		entries = EntryListBuilder.buildEntryList(activity,mountStatus);
		listAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, entries);
		setListAdapter(listAdapter);

		// One colour at three alpha levels (0x50, 0xFF, 0x5F), so each divider fades at both ends
		// and is solid in the middle.
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x50D44125,0xFFD44125,0x5FD44125});
		getListView().setDivider(grad);
		getListView().setDividerHeight(3);
		getListView().setOnItemLongClickListener(new EntryLongClickListener(this));		
	}	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		final FragmentActivity activity = getActivity();
		if (DebugLog.debugEnabled)
			Log.i("memotion","onListItemClick: "+getListView().getItemAtPosition(position).toString());
		
		// Only a mounted snapshot opens the entry; otherwise the snapshot's message is shown as a
		// toast.
		if ((Boolean) mountStatus.first)
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Mounted: true");
			// The row text is the entry name without extension, and both sibling files are built
			// from it. For example, row "Trip" gives <external storage>/Memotion/Entries/Trip.flac
			// and Trip.wav.
			final String flacFilePath = "/Memotion/Entries/"+getListView().getItemAtPosition(position).toString() +".flac";
			final String wavFilePath = "/Memotion/Entries/"+getListView().getItemAtPosition(position).toString() +".wav";
			final File flacFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + flacFilePath);
			final File wavFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + wavFilePath);

			final String name = EntryListBuilder.getNameWithoutExtension(flacFile);
			final String createMeta = TagUtils.readDateTime(flacFile);
			if (DebugLog.debugEnabled)
			{
				Log.i("memotion","onListItemClick: name: " + name);
				Log.i("memotion","onListItemClick: createMeta: " + createMeta);
				Log.i("memotion","onListItemClick: wavFile size: " + wavFile.length());
				Log.i("memotion","onListItemClick: flacFile size: " + flacFile.length());
			}
			
			Intent intent = new Intent(activity, ActivityVisualise.class);
			intent.putExtra("extra_file_path", flacFile.getAbsolutePath());
			intent.putExtra("extra_file_play", wavFile.getAbsolutePath());
			// Names starting with "Memotion_20" are used as the title unchanged. Any other name
			// gets the date tag appended, so "Trip" with date D becomes "Trip ~ D".
			if (name.startsWith("Memotion_20"))
				intent.putExtra("file_title", name);
			else
				intent.putExtra("file_title", name + " ~ " + createMeta);
			// A failed launch is only printed; the user sees nothing.
			try
			{
				activity.startActivity(intent);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}else
		{
			if (DebugLog.debugEnabled)
				Log.w("memotion","Mounted: false");
			
			Toast toast = Toast.makeText(activity, (CharSequence) mountStatus.second, Toast.LENGTH_LONG);;
			toast.show();	
		}
	}
	
	/**
	 * Runs UpdateListRunnable on a new thread and hands it a Handler. Handler() binds to the
	 * calling thread's Looper, so the caller needs a thread that has one, such as the main thread.
	 * Does nothing before the adapter exists.
	 */
	public static void updateList(Context ctx)
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion","FragmentEntryList: updateList");
		if (listAdapter != null)
		{
			Handler mHandler = new Handler();
			UpdateListRunnable task = new UpdateListRunnable(ctx,mHandler);
			new Thread(task).start();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
	{
		final FragmentActivity activity = getActivity();
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		if (DebugLog.debugEnabled)
			Log.i("memotion","onActivityResult");
		// A cancelled picker or missing result data ends here for both request codes, with no
		// toast.
		if ((imageReturnedIntent == null) || (resultCode != Activity.RESULT_OK))
		{
			if (DebugLog.debugEnabled)
				Log.w("memotion","onActivityResult: failure");
			return;
		}
		switch(requestCode)
		{
		// 100 is the request code the image menu item passes to startActivityForResult.
		case 100: //SELECT_PHOTO
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","onActivityResult: SELECT_PHOTO");
			Uri selectedImage = imageReturnedIntent.getData();
			if (DebugLog.debugEnabled)
				Log.i("memotion","selectedImage path: " + selectedImage.toString());
			String[] filePathColumn = { Images.Media.DATA };
			// The gallery result is turned into a file path through the DATA column; some
			// providers give no cursor, no row or no path, which is handled below.
			Cursor cursor = activity.getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			String selectedImagePath = null;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0)
					selectedImagePath = cursor.getString(columnIndex);
				cursor.close();
			}
			// No usable path means only a toast; the processing flag is not set.
			if (selectedImagePath == null)
			{
				Toast.makeText(activity, R.string.unsupported_image_provider, Toast.LENGTH_SHORT).show();
				return;
			}
			// The processing flag is set only once a task is about to start.
			ActivityMainFragment.setProcessing(true);
			// The target is the flac path saved in AppPreferences when the picker was launched,
			// not a row read now.
			final File flacFile = new File(AppPreferences.getFlacPath(activity));
			// From Honeycomb on, execute() runs tasks one after another, so the thread pool
			// executor is used to let this task run alongside others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new ImageLoadTask(flacFile, selectedImagePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new ImageLoadTask(flacFile, selectedImagePath).execute();
			break;
		}
		// 1468 is the request code the tag-friends menu item passes to startActivityForResult.
		case 1468: //SELECT_CONTACT
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","onActivityResult: SELECT_CONTACT");
			Uri contactData = imageReturnedIntent.getData();
			if (contactData != null)
			{
				// The contact ID is the last segment of the returned URI; it must be numeric for
				// Long.valueOf below.
				String contactID = imageReturnedIntent.getData().getLastPathSegment().trim();
			    if (DebugLog.debugEnabled)
			    {
			    	Log.i("memotion","contactURI: " + contactData);
			    	Log.i("memotion","contactID: " + contactID);
			    }
			    String contactName = ContactUtils.getContactName(activity, contactData);
				if (DebugLog.debugEnabled)
					Log.i("memotion","contactName: " + contactName);
			    // If the name or the ID is empty, nothing happens and no message is shown.
			    if (contactName != null && !contactName.isEmpty() && contactID != null && !contactID.isEmpty())
			    {
			    	Bitmap image = ContactUtils.loadContactPhoto(activity,Long.valueOf(contactID));
			    	if (image != null)
			    	{
				    	// FileUpdateTask receives the contact ID as subtitle, the display name as
				    	// title and the photo as image.
				    	ImageEntry playlistItem = new ImageEntry();
					    playlistItem.subtitle = contactID;
					    playlistItem.title = contactName;
					    playlistItem.image = image;
						ActivityMainFragment.setProcessing(true);
						final File flacFile = new File(AppPreferences.getFlacPath(activity));
			    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			    			new FileUpdateTask(flacFile, playlistItem).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			    		else
			    			new FileUpdateTask(flacFile, playlistItem).execute();
			    	}else
			    	{
			    		// Only a contact without a loadable photo produces this toast.
			    		Toast.makeText(activity, R.string.contact_database_error_, Toast.LENGTH_SHORT).show();
			    	}
			    }
			}
			break;
		}
		default: break;
		}
	}
	
	@Override
	public void onDestroy()
	{
		 if (DebugLog.debugEnabled)
			 Log.i("memotion","FragmentEntryList onDestroy");
		// Drops the static reference so the destroyed activity is not kept reachable through it.
		activity = null;
		super.onDestroy();
	}	
	
}
