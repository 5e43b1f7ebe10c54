/*
 * Handles the rename dialog's cancel button: it leaves both files as they are and only writes a
 * log line when debug logging is enabled.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;
import android.util.Log;

final class RenameCancelListener implements DialogInterface.OnClickListener {
    final EntryMenuClickListener owner;

    RenameCancelListener(final EntryMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", "Rename: Cancelled");
        }
    }
}
