/*
 * Save button of the web-link dialog. It validates the typed address and adds a scheme when none
 * is given. It then sets the processing flag and starts FetchImageUrlsTask for the entry's flac
 * file.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

final class WebLinkSaveListener implements DialogInterface.OnClickListener
{
	final EntryMenuClickListener parent;
	private final EditText urlInput;
	private final File file;

	WebLinkSaveListener(EntryMenuClickListener entryMenuClickListener,EditText input, File flacFile)
	{
		parent = entryMenuClickListener;
		urlInput = input;
		file = flacFile;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String url = urlInput.getText().toString();
		// Rejects input that is empty or made only of whitespace; removing all whitespace from "
		// " leaves an empty string, so it shows the toast.
		if (url == null || url.isEmpty() || url.replaceAll("\\s","").matches("") || url.length() <= 0)
		{
        	Toast.makeText(parent.entryList.fragment.getActivity(), R.string.invalid_url, Toast.LENGTH_SHORT).show();
		}else
		{
			url = url.trim();
			if (!url.toLowerCase(Locale.US).startsWith("http"))
				url = "http://" + url;
			// The flag is set only for accepted input, just before the task starts.
			ActivityMainFragment.setProcessing(true);
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        		new FetchImageUrlsTask(parent.entryList.fragment.getActivity().getApplicationContext(), file,url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new FetchImageUrlsTask(parent.entryList.fragment.getActivity().getApplicationContext(), file,url).execute(); 
			
		}
	}
}
