/*
 * Prepares the app on a background thread. On the first run it seeds default strings in the
 * "memotionPref" preferences. When external storage is usable, it then creates Memotion and
 * Memotion/Entries there, each with an empty .nomedia file, and writes the launcher icon into
 * Memotion as memotion_icon.png if absent. Errors are only logged, so the task reports nothing.
 * Rerunning keeps existing directories, .nomedia files and the icon as they are.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Background directory setup Task Class
 * 
 * Check and initialize external storage if available
 */
public class SetupTask extends AsyncTask<Object, Void, Void> {

    private final Context context;

    /**
     * Constructor to pass context
     * 
     * @param context
     */
    public SetupTask(Context context) {
        this.context = context;
    }

    /**
     * Method that is executed on separate thread
     * 
     * @param Object
     *            array passed to execute()
     * @return - Void
     */
    @Override
    protected Void doInBackground(Object... params) {
        return setupDirectories();
    }

    /**
     * Build global data and app directories
     * 
     * @param void
     * @return - Void
     */
    private Void setupDirectories() {
        if (DebugLog.debugEnabled) {
            Log.i("memotion", SetupTask.class.getSimpleName() + ": DIB");
        }

        // Put default preference keys on first install
        SharedPreferences app_prefs = context.getSharedPreferences("memotionPref",
                Context.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install takes the seeding branch.
        boolean first_install = app_prefs.getBoolean("first_install", true);
        if (first_install) {
            SharedPreferences.Editor prefs_editor = context.getSharedPreferences(
                    "memotionPref", Context.MODE_PRIVATE).edit();

            // Seeds each content key with a label string; two of the labels come from string
            // resources.
            prefs_editor.putString("headlines", "News Headlines");
            prefs_editor.putString("horoscope", context.getString(R.string.horoscope));
            prefs_editor.putString("t_i_h", context.getString(R.string.today_in_history));
            prefs_editor.putString("weather_description", "Weather Conditions");
            prefs_editor.putString("sunrise", "Sunrise");
            prefs_editor.putString("sunset", "Sunset");
            prefs_editor.putString("temperature", "Current Temperature");
            prefs_editor.putString("temp_min", "Minimum Temperature");
            prefs_editor.putString("temp_max", "Maximum Temperature");
            prefs_editor.putString("weather_thumb", "Weather Image");

            // commit writes synchronously, which is acceptable here because this runs on the
            // worker thread.
            prefs_editor.commit();

            // Update is first install flag
            SharedPreferences.Editor prefs_edit = context.getSharedPreferences(
                    "memotionPref", Context.MODE_PRIVATE).edit();
            // The flag is cleared in a separate commit after the defaults, so later runs skip the
            // seeding.
            prefs_edit.putBoolean("first_install", false);
            prefs_edit.commit();
        }

        // Check external storage availability
        boolean mExternalStorageAvailable = DeviceUtils.isExternalStorageAvailable();

        // Build external data and app dir
        if (mExternalStorageAvailable) {
            if (DebugLog.debugEnabled) {
                Log.i("memotion", "Mounted: " + mExternalStorageAvailable);
            }

            // Times only the directory work, for the debug log at the end.
            long startTime = System.currentTimeMillis();

            File externalRoot = Environment.getExternalStorageDirectory();
            File file = new File(externalRoot + "/Memotion");
            if (file.exists() && file.isDirectory()) {
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "Memotion dir exists");
                }
            } else {
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "Memotion dir doesnt exist. Creating");
                }
                // mkdirs also creates missing parents. Its result is not checked; the exists test
                // below decides whether setup continues.
                file.mkdirs();
            }
            // Skips all file work inside Memotion when the directory still does not exist.
            if (file.exists()) {

                // Check for .nomedia file and add if non existent
                try {
                    File nomedia = new File(externalRoot + "/Memotion");
                    File hidefile = new File(nomedia, ".nomedia");
                    // createNewFile leaves an existing file untouched and returns false, so repeat
                    // runs are harmless. By Android convention, .nomedia keeps the media scanner
                    // out of this folder.
                    hidefile.createNewFile();
                } catch (IOException io_ex) {
                    if (DebugLog.debugEnabled) {
                        Log.e("memotion", "IOException");
                    }
                    io_ex.printStackTrace();
                }

                // Write the app icon to the Memotion directory if missing
                try {
                    File iconFile = new File(file, "memotion_icon.png");
                    // The icon is written only once; an existing file is never refreshed.
                    if (!iconFile.exists()) {
                        Bitmap bm = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_launcher);
                        FileOutputStream out = new FileOutputStream(iconFile);
                        try {
                            // PNG is lossless, so the quality value of 100 has no effect on the
                            // output.
                            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                        } finally {
                            // Closing in finally releases the stream even when compress or flush
                            // throws.
                            out.close();
                        }
                    }
                } catch (IOException io_ex) {
                    io_ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The variable is reused for the Entries directory, which goes through the same
                // create-then-verify steps.
                file = new File(externalRoot + "/Memotion/Entries");
                if (file.exists() && file.isDirectory()) {
                    if (DebugLog.debugEnabled) {
                        Log.i("memotion", "entries dir exists");
                    }
                } else {
                    if (DebugLog.debugEnabled) {
                        Log.i("memotion", "entries dir doesnt exist. Creating");
                    }
                    file.mkdirs();
                }

                if (file.exists()) {

                    // Check for .nomedia file and add if non existent
                    try {
                        File nomedia = new File(externalRoot + "/Memotion/Entries");
                        File hidefile = new File(nomedia, ".nomedia");
                        hidefile.createNewFile();
                    } catch (IOException io_ex) {
                        if (DebugLog.debugEnabled) {
                            Log.e("memotion", "IOException");
                        }
                        io_ex.printStackTrace();
                    }
                }
            }
            if (DebugLog.debugEnabled) {
                DebugLog.logElapsed(SetupTask.class.getSimpleName(), startTime);
            }
        }

        return null;
    }

    /**
     * The three lifecycle callbacks run on the UI thread and only log when debug logging is on.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (DebugLog.debugEnabled) {
            Log.i("memotion", SetupTask.class.getSimpleName() + ": OPreE");
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        if (DebugLog.debugEnabled) {
            Log.i("memotion", SetupTask.class.getSimpleName() + ": OPU");
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (DebugLog.debugEnabled) {
            Log.i("memotion", SetupTask.class.getSimpleName() + ":OPE");
        }
    }
}
