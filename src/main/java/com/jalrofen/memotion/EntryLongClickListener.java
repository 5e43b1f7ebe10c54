/*
 * Handles a long press on an entry row. When the storage snapshot says unmounted, it shows the
 * snapshot's message. Otherwise it vibrates briefly and opens the entry menu, handing the pressed
 * position to EntryMenuClickListener. Both paths return true, so the press is consumed and no
 * ordinary item click follows.
 */
package com.jalrofen.memotion;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class EntryLongClickListener implements AdapterView.OnItemLongClickListener
{
	final EntryListFragment fragment;

	EntryLongClickListener(EntryListFragment entryListFragment)
	{
		fragment = entryListFragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, final int position, long id)
	{
		// Reads the fragment's static snapshot, so onActivityCreated must have run first.
		if ((Boolean) EntryListFragment.mountStatus.first)
		{
			if (DebugLog.debugEnabled)
				Log.i("memotion","Mounted: true");
		}else
		{
			if (DebugLog.debugEnabled)
				Log.w("memotion","Mounted: false");
			
			Toast toast = Toast.makeText(fragment.getActivity(), (CharSequence) EntryListFragment.mountStatus.second, Toast.LENGTH_LONG);;
			toast.show();
			return true;	
		}

		Vibrator v = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(40);
        AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
        // The order of this string array must match the indexes 0 to 14 handled in
        // EntryMenuClickListener.onClick.
        dialog.setItems(fragment.getResources().getStringArray(R.array.memories_title_array), new EntryMenuClickListener(this,position));
        dialog.show();
		return true;
	}
}
