/*
 * Confirms deletion of one recording: on the dialog's click it deletes the given FLAC and WAV
 * files, then rebuilds the entry list and shows a short toast through the owning menu listener's
 * fragment activity.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final File flacFile;
    private final File wavFile;
    final EntryMenuClickListener owner;

    DeleteConfirmListener(
            final EntryMenuClickListener owner,
            final File flacFile, final File wavFile) {
        this.owner = owner;
        this.flacFile = flacFile;
        this.wavFile = wavFile;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        // Neither delete result is checked, so the list refresh and toast follow in every case and
        // the list shows whatever files remain.
        this.flacFile.delete();
        this.wavFile.delete();
        EntryListFragment.updateList(this.owner.entryList.fragment.getActivity());
        Toast.makeText(this.owner.entryList.fragment.getActivity(), R.string.deleted, Toast.LENGTH_SHORT).show();
    }
}
