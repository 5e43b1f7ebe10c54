/*
 * Carries out the chosen entry-menu item for one list position. Each click rebuilds the wav and
 * flac paths from the row's text and then dispatches on the item index. Some items set the
 * processing flag and start a background task; others launch a player, a picker, the map screen or
 * a share target, or open a second dialog. The second dialogs get listeners that keep a reference
 * back to this object and reach the fragment through it. The image and contact items store the
 * flac path in AppPreferences before launching, because EntryListFragment.onActivityResult later
 * reads that path back.
 */
package com.jalrofen.memotion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class EntryMenuClickListener implements DialogInterface.OnClickListener
{
	/**
	 * The chain entryList.fragment is how this class and the dialog listeners it creates reach the
	 * fragment and activity.
	 */
	final EntryLongClickListener entryList;
	/**
	 * Captured at long-press time, while the row text is read again at click time; if the list
	 * changes in between, the position names a different entry.
	 */
	private int position;

	EntryMenuClickListener(EntryLongClickListener entryLongClickListener, int pos)
	{
		entryList = entryLongClickListener;
		position = pos;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Same path scheme as in EntryListFragment: external storage, /Memotion/Entries/, then the
		// row text and extension.
		final File wavFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/"+entryList.fragment.getListView().getItemAtPosition(position).toString() +".wav");
		final File flacFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/"+entryList.fragment.getListView().getItemAtPosition(position).toString() +".flac");
		if (DebugLog.debugEnabled)
		{
			Log.d("memotion","wavFile: " + wavFile.getName());
			Log.d("memotion","flacile: " + flacFile.getName());
			Log.d("memotion","wavFile size: " + wavFile.length());
			Log.d("memotion","flacile size: " + flacFile.length());
		}		
		// Used only by the web-link and rename dialogs.
		LayoutInflater inflater = (LayoutInflater) entryList.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch(which)
		{
		case 0: //Play [audio player]
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Play External");
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(flacFile), "audio/*");
			try
			{
				entryList.fragment.getActivity().startActivity(intent);
			} catch(Exception e)
			{
				e.printStackTrace();
			}										
			break;
		}								
		case 1: //Analyse [emotions]
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Analyse");
			
	        // The pair is (Boolean found, Integer code). When found is false an upload starts;
	        // when it is true, code 1 or 2 selects a toast and any other code does nothing.
	        final Pair pair = TagUtils.detectAnalysis(flacFile);
	        if (!(Boolean) pair.first)
	        {
	        	ActivityMainFragment.setProcessing(true);
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        		new UploadAnalysisTask(entryList.fragment.getActivity(), wavFile, flacFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new UploadAnalysisTask(entryList.fragment.getActivity(), wavFile, flacFile).execute();
	        }else
	        {
	        	switch((Integer) pair.second)
	        	{
	        	case 1: //already analysed
	        		Toast.makeText(entryList.fragment.getActivity(), R.string.already_analysed_, Toast.LENGTH_SHORT).show();
	        		break;
	        	case 2: //unable to analyse
	        		Toast.makeText(entryList.fragment.getActivity(), R.string.unable_to_analyse_, Toast.LENGTH_SHORT).show();
	        		break;
	        	default: break;
	        	}
	        }
			break;
		}
		case 2: //Transcribe [audio recognition]
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Transcribe");
			
	        // Same pattern as analysis; the task gets the application context rather than the
	        // activity.
	        final Pair pair = TagUtils.detectTranscript(flacFile);
	        if (!(Boolean) pair.first)
	        {
	        	ActivityMainFragment.setProcessing(true);
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								new SpeechRecognitionTask(entryList.fragment.getActivity().getApplicationContext(), flacFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        	else
	        		new SpeechRecognitionTask(entryList.fragment.getActivity().getApplicationContext(), flacFile).execute();
	        }
	        else
	        {
	        	switch((Integer) pair.second)
	        	{
	        	case 1: //already transcribed
	        		Toast.makeText(entryList.fragment.getActivity(), R.string.already_transcribed_, Toast.LENGTH_SHORT).show();
	        		break;
	        	case 2: //unable to transcribe
	        		Toast.makeText(entryList.fragment.getActivity(), R.string.unable_to_transcribe_, Toast.LENGTH_SHORT).show();
	        		break;
	        	default: break;
	        	}
	        }								
			break;
		}
		case 3: //Image
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Image");
			// Stored before the picker opens so that case 100 in onActivityResult knows which file
			// to update.
			AppPreferences.setFlacPath(entryList.fragment.getActivity(),Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/"+entryList.fragment.getListView().getItemAtPosition(position).toString() +".flac");
			Intent getImage = new Intent(Intent.ACTION_PICK);
			getImage.setType("image/*");
			try
			{
				// Started on the fragment rather than the activity, so the result arrives in
				// EntryListFragment.onActivityResult.
				entryList.fragment.startActivityForResult(getImage, 100); //SELECT_PHOTO = 100
			} catch(Exception e)
			{
				e.printStackTrace();
			}										
			break;
		}
		case 4: //Web link
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Add Link");
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(entryList.fragment.getActivity());
		        // The EditText found here is passed to WebLinkSaveListener, which reads its text
		        // only when Save is pressed.
		        View linkLayout = inflater.inflate(R.layout.weblink_dialog_layout, (ViewGroup) entryList.fragment.getActivity().findViewById(R.id.wldl));
		        EditText urlInput = (EditText) linkLayout.findViewById(R.id.link);
		        urlInput.setHint(entryList.fragment.getString(R.string.Enter_web_address));
		        urlInput.setFocusable(true);
		        urlInput.setFocusableInTouchMode(true);
		        alertDialog.setView(linkLayout);
		        alertDialog.setIcon(android.R.drawable.ic_menu_edit);
		        alertDialog.setTitle(entryList.fragment.getString(R.string.Web_link));
		        alertDialog.setPositiveButton(entryList.fragment.getString(R.string.Save), new WebLinkSaveListener(this,urlInput,flacFile));
		        alertDialog.setNegativeButton(entryList.fragment.getString(R.string.Cancel), new WebLinkCancelListener(this));
		        alertDialog.show();

		        urlInput.requestFocus();
		        // Focus is requested at once, and the keyboard is asked for 200 ms later through
		        // ShowKeyboardRunnable, after the dialog has been shown.
		        urlInput.postDelayed(new ShowKeyboardRunnable(this,urlInput), 200);
				break;
		}
		case 5: //Tag friends
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Tag Friends");
			// Stored for case 1468 in onActivityResult, just as the image item does.
			AppPreferences.setFlacPath(entryList.fragment.getActivity(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/"+entryList.fragment.getListView().getItemAtPosition(position).toString() +".flac");
			Intent contact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// NO_HISTORY keeps the contact picker off the back stack once it is left.
			contact.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			try
			{
				entryList.fragment.startActivityForResult(contact, 1468); //SELECT_CONTACT = 1468
			} catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
			break;
		}
		case 6: //Location
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Edit Location");
			// When isMinor is true, only the toast is shown and the map screen is not opened.
			if (AppPreferences.isMinor(entryList.fragment.getActivity()))
				Toast.makeText(entryList.fragment.getActivity(), R.string.you_can_t_use_this_feature_as_you_are_under_the_age_of_14, Toast.LENGTH_LONG).show();
			else
			{
				String latlon = TagUtils.readGeo(flacFile);
				Intent map = new Intent(entryList.fragment.getActivity(), ActivityMapsFragment.class);
				map.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				map.putExtra("extra_file_path", flacFile.getAbsolutePath());
				map.putExtra("save_location", true);
				// Existing coordinates are sent only when the file has a geo tag; save_location is
				// sent either way.
				if (latlon != null )
					map.putExtra("extra_lat_lon", latlon);
				try
				{
					entryList.fragment.getActivity().startActivity(map);
				} catch (ActivityNotFoundException e)
				{

				}
			}
			break;
		}
		case 7: //Rename
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Rename");
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(entryList.fragment.getActivity());
            View dialogLayout = inflater.inflate(R.layout.rename_dialog_layout, (ViewGroup) entryList.fragment.getActivity().findViewById(R.id.rdl));
            EditText renameInput = (EditText) dialogLayout.findViewById(R.id.rename);
            // The field is prefilled with the current name and selects all on focus, so typing
            // replaces it. The old name also goes to FileRenameListener.
            String name = EntryListBuilder.getNameWithoutExtension(flacFile);
            renameInput.setText(name);
            renameInput.setFocusable(true);
            renameInput.setFocusableInTouchMode(true);
            renameInput.setSelectAllOnFocus(true);

            alertDialog.setView(dialogLayout);
            alertDialog.setIcon(android.R.drawable.ic_menu_edit);
            alertDialog.setTitle(entryList.fragment.getString(R.string.rename));
            alertDialog.setPositiveButton(entryList.fragment.getString(R.string.rename), new FileRenameListener(this,renameInput,name,flacFile,wavFile));
            alertDialog.setNegativeButton(entryList.fragment.getString(R.string.Cancel), new RenameCancelListener(this));
            alertDialog.show();

            renameInput.requestFocus();
            renameInput.postDelayed(new ShowRenameKeyboardRunnable(this,renameInput), 200);          
			break;
		}
		case 8: //Encrypt
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Encrypt");
			ActivityMainFragment.setProcessing(true);
	    	// Items 8 and 9 start the same FileCleanupTask and differ only in the flag: true here,
	    	// false in item 9.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    		new FileCleanupTask(entryList.fragment.getActivity().getApplicationContext(), flacFile,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new FileCleanupTask(entryList.fragment.getActivity().getApplicationContext(), flacFile,true).execute();
			break;
		}
		case 9: //Dencrypt
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Dencrypt");
			ActivityMainFragment.setProcessing(true);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    			new FileCleanupTask(entryList.fragment.getActivity().getApplicationContext(), flacFile, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		else
    			new FileCleanupTask(entryList.fragment.getActivity().getApplicationContext(), flacFile, false).execute();
			break;	
		}
		case 10: //Export
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Export");
	        Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_SEND);
	        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(flacFile));
	        intent.setDataAndType(Uri.fromFile(flacFile), "audio/*");
	        intent.putExtra(Intent.EXTRA_TITLE, "2131099890#Memotion" );
	        try
	        {
	        	entryList.fragment.getActivity().startActivity(intent);
	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	        }																	
			break;
		}
		case 11: //Remove Emotion data from track
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Delete Emotion");
			ActivityMainFragment.setProcessing(true);
    		// Works on the flac only; the wav is not passed.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    			new MoodOffsetStripTask(flacFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		else
    			new MoodOffsetStripTask(flacFile).execute();
			break;
		}
		case 12: //Remove Transcript data from track
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Delete Transcript");
			ActivityMainFragment.setProcessing(true);
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    			new MoodTranscriptStripTask(flacFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		else
    			new MoodTranscriptStripTask(flacFile).execute();
			break;
		}
		case 13: //Delete
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion",entryList.fragment.getActivity().getString(R.string.delete));
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(entryList.fragment.getActivity());
	        alertDialog.setTitle(R.string.delete_forever_);
	        alertDialog.setIcon(R.drawable.ic_action_warning);
	        // Nothing is removed unless the user confirms; the null negative listener just
	        // dismisses the dialog.
	        alertDialog.setPositiveButton(R.string.delete, new DeleteConfirmListener(this,wavFile,flacFile));
	        alertDialog.setNegativeButton( R.string.cancel, null);
	        Dialog deleteDialog = alertDialog.create();
	        deleteDialog.show();
			break;
		}
		case 14: //Details
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion",entryList.fragment.getActivity().getString(R.string.properties));
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(entryList.fragment.getActivity());
			alertDialog.setIcon(R.drawable.ic_launcher);
        	alertDialog.setTitle(R.string.properties);
        	TextView detailsText = new TextView(entryList.fragment.getActivity());
        	// Used only for the modified time; the created value is the date tag as stored.
        	SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        	// Lists the flac size in bytes, its absolute path, the tag date, the file's modified
        	// time and the device's Android ID.
        	detailsText.setText(
        		"\n" +
        		entryList.fragment.getString(R.string.file_size_) + String.valueOf(flacFile.length())+
        		"\n" +
        		entryList.fragment.getString(R.string.location_) + flacFile.getAbsolutePath() +
        		"\n" +
        		entryList.fragment.getString(R.string.created_) + TagUtils.readDateTime(flacFile) +
        		"\n" +
        		entryList.fragment.getString(R.string.modified_) + dateFormatter.format(flacFile.lastModified()) +
        		"\n" +
        		entryList.fragment.getString(R.string.user_id_) + DeviceUtils.getAndroidId(entryList.fragment.getActivity()) +
        		"\n"
        	);
        	detailsText.setTextSize(17);
        	// Text is forced to white only below Honeycomb.
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        		detailsText.setTextColor(Color.WHITE);
        	detailsText.setPadding(30, 2, 20, 10);
        	// Lets any link spans in the text respond to taps.
        	detailsText.setMovementMethod(LinkMovementMethod.getInstance());

        	alertDialog.setView(detailsText);
        	alertDialog.show();
		break;
		}
		// Only indexes outside 0 to 14 reach here, and they are logged when debugging is on.
		default:
			if (DebugLog.debugEnabled)
				Log.e("memotion","Out of bounds on entry list?");
		}
	}
}
