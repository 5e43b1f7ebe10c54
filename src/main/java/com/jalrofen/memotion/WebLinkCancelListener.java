/*
 * Cancel button of the web-link dialog: it only logs when debugging is on, and the AlertDialog
 * dismisses itself.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;
import android.util.Log;

final class WebLinkCancelListener implements DialogInterface.OnClickListener
{
	final EntryMenuClickListener parent;

	WebLinkCancelListener(EntryMenuClickListener entryMenuClickListener)
	{
		parent = entryMenuClickListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (DebugLog.debugEnabled)
			Log.i("memotion","Web link: Cancelled");		
	}
}
