/*
 * Applies a name typed into the rename dialog to a recording kept as a FLAC file plus a WAV file
 * under Memotion/Entries on external storage. The text is checked, trimmed and compared with the
 * current name pattern. If neither target file exists, the FLAC is renamed first, the main
 * fragment is flagged for a refresh and a FileRewriteTask is started on the renamed FLAC. Then the
 * WAV follows. Collisions and a failed FLAC rename are shown as toasts, and each outcome is logged
 * when debug logging is on.
 */
package com.jalrofen.memotion;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

final class FileRenameListener implements DialogInterface.OnClickListener {
    private final EditText nameField;
    private final String namePattern;
    final EntryMenuClickListener owner;
    private final File flacFile;
    private final File wavFile;

    FileRenameListener(
            final EntryMenuClickListener owner,
            final EditText nameField,
            final String namePattern,
            final File flacFile,
            final File wavFile) {
        this.owner = owner;
        this.nameField = nameField;
        this.namePattern = namePattern;
        this.flacFile = flacFile;
        this.wavFile = wavFile;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        String name = nameField.getText().toString();
        // Empty text and text made only of whitespace end the click silently; the dialog closes
        // with both files unchanged.
        if (name != null && !name.isEmpty() &&
                !name.replaceAll("\\s", "").matches("") && name.length() > 0) {
            // Trimming comes after the checks, so "  Walk 2 " becomes "Walk 2" and targets
            // Memotion/Entries/Walk 2.flac and Walk 2.wav.
            name = name.trim();
            // namePattern is applied as a regular expression, and a match is taken to mean the
            // entry keeps its name, so nothing is renamed.
            if (!name.matches(this.namePattern)) {
                final File flac = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Memotion/Entries/" + name + ".flac");
                final File wav = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Memotion/Entries/" + name + ".wav");
                // Both targets must be free before either file moves, so another entry's FLAC or
                // WAV is never overwritten.
                if (!flac.exists() && !wav.exists()) {
                    if (this.flacFile.renameTo(flac)) {
                        if (DebugLog.debugEnabled) {
                            Log.i("memotion", "Rename: Flac: Successful");
                        }
                        // The refresh flag is set only after the FLAC rename succeeds, so a failed
                        // rename leaves the main fragment as it was.
                        ActivityMainFragment.setRefreshRequired(true);
                        final FileRewriteTask fileRewriteTask;
                        // From Honeycomb on, execute() runs tasks one after another on a single
                        // background thread, so the thread pool executor is used to run this task
                        // alongside others; older versions only have execute().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            fileRewriteTask = new FileRewriteTask(
                                    this.owner.entryList.fragment.getActivity().getApplicationContext(),
                                    new File(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + "/Memotion/Entries/" + name + ".flac"));
                            fileRewriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                        else {
                            fileRewriteTask = new FileRewriteTask(
                                    this.owner.entryList.fragment.getActivity()
                                    .getApplicationContext(),
                                    new File(Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + "/Memotion/Entries/" + name + ".flac"));
                            fileRewriteTask.execute(new Void[0]);
                        }
                    }
                    else {
                        if (DebugLog.debugEnabled) {
                            Log.w("memotion", "Rename: Flac: Failed");
                        }
                        // After this failure the FLAC target normally does not exist, so the WAV
                        // step below leaves the WAV under its old name too.
                        Toast.makeText(this.owner.entryList.fragment.getActivity(), R.string.rename_failed, Toast.LENGTH_LONG).show();
                    }
                    // The WAV follows only when the FLAC now stands under the new name, so the pair
                    // keeps one name.
                    if (flac.exists() && this.wavFile.renameTo(wav)) {
                        if (DebugLog.debugEnabled) {
                            Log.i("memotion", "Rename: Wav: Successful");
                        }
                    }
                    else if (DebugLog.debugEnabled) {
                        Log.w("memotion", "Rename: Wav: Failed");
                    }
                }
                else {
                    if (DebugLog.debugEnabled) {
                        Log.w("memotion", "Rename: Wav/Flac: Already exists");
                    }
                    Toast.makeText(this.owner.entryList.fragment.getActivity(),
                            R.string.rename_failed_file_name_already_exists, Toast.LENGTH_LONG).show();
                }
            }
            else if (DebugLog.debugEnabled) {
                Log.i("memotion", "Rename: Matched current. Doing nothing");
            }
        }
    }
}
