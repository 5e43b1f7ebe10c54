/*
 * Builds the list of entry names in the Memotion/Entries folder on external storage, newest first.
 * buildEntryList uses the storage status pair to decide whether to scan, and keys a TreeMap by a
 * date for each FLAC file. That date comes from the MOOD_DATE and MOOD_TIME tags, else from a date
 * in the name, else from the last-modified time, else from TagUtils.createNewTag.
 * parseDateFromName supplies the name-based date. getNameWithoutExtension applies the same
 * extension test for callers holding a File.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.audio.flac.FlacTagReader;
import org.jaudiotagger.tag.KeyNotFoundException;


public final class EntryListBuilder {

    /**
     * storageStatus.first must be a Boolean and storageStatus.second a CharSequence, as in the
     * pair StorageStatus returns. When storage is unusable, the returned list is empty and second
     * is shown as a Toast, so the call must run where a Toast can be shown. The list holds base
     * names without the .flac extension.
     */
    public static java.util.ArrayList buildEntryList(Context context,
                                                     android.util.Pair storageStatus) {
        final java.lang.Long start_time = java.lang.System.currentTimeMillis();
        java.util.ArrayList<String> orderedList = new java.util.ArrayList<>();
        java.io.File[] fFiles;

        if ((java.lang.Boolean) storageStatus.first) {
            if (DebugLog.debugEnabled) {
                Log.i("memotion", "Mounted: true");
            }
            java.io.File fDir = new java.io.File(android.os.Environment
                    .getExternalStorageDirectory()
                    .getAbsolutePath() + "/Memotion/Entries");
            fFiles = fDir.listFiles();
            // An empty folder, or one where listFiles returns null, leaves the list empty without
            // an error.
            if ((fFiles == null) || (fFiles.length <= 0)) {
                if (DebugLog.debugEnabled) {
                    Log.w("memotion", "createList: Files: null or empty");
                }
            } else {
                final java.util.Locale locale = java.util.Locale.US;
                final java.util.regex.Pattern extPat = java.util.regex.Pattern.compile("flac");
                final FlacTagReader reader = new FlacTagReader();
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                        "yyyy-MM-dd HH-mm-ss",
                        java.util.Locale.US);
                // Maps each date to the entry's base name, and TreeMap keeps these keys in
                // ascending date order.
                java.util.Map<java.util.Date, String> tm = new java.util.TreeMap<>();
                for (java.io.File entryFile : fFiles) {
                    if (entryFile.equals(FlacEncodeTask.encodingFile)) {
                        continue;
                    }
                    java.util.Date tempDate = null;
                    String fName = entryFile.getName();
                    if (DebugLog.debugEnabled) {
                        Log.d("memotion", "fName: " + fName);
                    }
                    int pos = fName.lastIndexOf('.');
                    // Requires a dot that is neither first nor last, followed by an extension
                    // equal to "flac" once lowercased. "a.FLAC" passes, while ".flac", "a." and
                    // "a.flac2" are skipped.
                    if ((pos > 0) && (pos < (fName.length() - 1)) && extPat.matcher(fName.substring
                            (pos + 1)
                            .toLowerCase(locale)).matches()) {
                        java.io.RandomAccessFile entryRaf = null;
                        try {
                                   /*
                                    * Read the entry's tag
                                    */
                            entryRaf = new java.io.RandomAccessFile(entryFile, "rws");
                            // A failed read, including a null tag that ends in the
                            // NullPointerException catch, is only printed, and the fallbacks after
                            // this try then supply the date.
                            FlacTag id3 = reader.read(entryRaf);
                            if (id3.hasField("MOOD_DATE") && id3.hasField("MOOD_TIME")) {
                                final String date = id3.getFirst("MOOD_DATE").toString();
                                final String time = id3.getFirst("MOOD_TIME").toString();
                                if ((date != null) && (time != null)) {
                                    if (DebugLog.debugEnabled) {
                                        Log.i("memotion", "MOOD_DATE & MOOD_TIME detected");
                                    }
                                    try {
                                        // The two tags must join into "yyyy-MM-dd HH-mm-ss", for
                                        // example "2015-03-02" and "10-15-30". A parse failure
                                        // leaves tempDate null for the fallbacks.
                                        tempDate = sdf.parse(date + " " + time);
                                    } catch (ParseException ignored) {
                                        if (DebugLog.debugEnabled) {
                                            Log.w("memotion", "Date format tag");
                                        }
                                    }
                                } else {
                                    if (DebugLog.debugEnabled) {
                                        Log.i("memotion", "MOOD_DATE || MOOD_TIME null: " +
                                                fName);
                                    }
                                }
                            } else {
                                if (DebugLog.debugEnabled) {
                                    Log.i("memotion", "MOOD_DATE || MOOD_TIME " +
                                            "not detected: " + fName);
                                }
                            }
                        } catch (CannotReadException aE) {
                            aE.printStackTrace();
                        } catch (IOException ioE) {
                            ioE.printStackTrace();
                        } catch (KeyNotFoundException eF) {
                            eF.printStackTrace();
                        } catch (NullPointerException nullEx) {
                            nullEx.printStackTrace();
                        } finally {
                            StreamUtils.closeQuietly(entryRaf);
                        }

                        if (tempDate == null) {
                            // Searches the name without its extension. A found date is written
                            // back as tags through TagUtils.createNewTag, whose return value then
                            // becomes the key.
                            tempDate = parseDateFromName(fName.substring(0, pos));
                            if (tempDate != null) {
                                // sdf.format gives "2015-03-02 10-15-30"; splitting on whitespace
                                // yields the date part "2015-03-02" at index 0 and the time part
                                // "10-15-30" at index 1.
                                tempDate = TagUtils.createNewTag(context, entryFile, sdf.format
                                                (tempDate).split
                                                ("\\s")[0],
                                        sdf.format
                                                (tempDate).split("\\s")[1]);
                            }
                        }

                        if (tempDate == null) {
                            try {
                                // Formatting the modification time and parsing it back drops the
                                // milliseconds, so 10:15:30.789 becomes 10:15:30.000, the same
                                // second-level precision as the other sources.
                                tempDate = sdf.parse(sdf.format(entryFile.lastModified()));
                                if (tempDate != null) {
                                    tempDate = TagUtils.createNewTag(context, entryFile, sdf
                                                    .format
                                                            (tempDate).split
                                                            ("\\s")[0],
                                            sdf.format
                                                    (tempDate).split
                                                    ("\\s")[1]);
                                }
                            } catch (ParseException ignored) {
                                if (DebugLog.debugEnabled) {
                                    Log.w("memotion", "Date format last modified");
                                }
                            }
                        }

                        if (tempDate == null) {
                            // As a last resort, createNewTag gets a null date and time; if it also
                            // returns null, the file is left out of the list.
                            tempDate = TagUtils.createNewTag(context, entryFile, null, null);
                        }
                        if (tempDate != null) {
                            // Entries of the same second each keep a key of their own.
                            while (tm.containsKey(tempDate)) {
                                // Adds one millisecond until a free key turns up. For example,
                                // three files at 10:15:30.000 get .000, .001 and .002 in scan
                                // order.
                                tempDate = new java.util.Date(tempDate.getTime() + 1);
                            }
                            tm.put(tempDate, fName.substring(0, pos));
                        }
                    }
                }

                if (DebugLog.debugEnabled) {
                    Log.d("memotion", "tm: " + tm.size() + " : " + tm.toString());
                }

        /*
         * Order the list by date
         */
                for (java.util.Map.Entry<java.util.Date, String> entry : tm.entrySet()) {
                    orderedList.add(entry.getValue());
                }
                // Reversing the ascending order puts the most recent entry at index 0.
                java.util.Collections.reverse(orderedList);
            }
        } else {
            if (DebugLog.debugEnabled) {
                Log.w("memotion", "Mounted: false");
            }
            android.widget.Toast.makeText(context.getApplicationContext(),
                    (java.lang.CharSequence) storageStatus.second, android.widget.Toast
                            .LENGTH_LONG).show();
        }

        if (DebugLog.debugEnabled) {
            Log.d("memotion", "ordered: " + orderedList.size() +
                    " : " + orderedList.toString());
        }
        if (DebugLog.debugEnabled) {
            DebugLog.logElapsed("createOrderedList", start_time);
        }

        return orderedList;
    }

    /**
     * Returns the date embedded in a name as "yyyy-MM-dd_HH-mm-ss", or null. Because the pattern
     * is wrapped in greedy .*, the first find consumes the whole name and captures the last
     * date-like run. For example, "mood_2015-03-02_10-15-30" gives 2015-03-02 10:15:30. After a
     * parse failure, the next find starts at the end of the name, so null is returned.
     */
    private static java.util.Date parseDateFromName(String fName) {
        final java.util.regex.Pattern datePat = java.util.regex.Pattern.compile(
                ".*(\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}).*");
        final java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                "yyyy-MM-dd_HH-mm-ss", java.util.Locale.US);
        java.util.regex.Matcher matcher = datePat.matcher(fName);
        while (matcher.find()) {
            String dateGroup = matcher.group(1);
            if (DebugLog.debugEnabled) {
                Log.v("memotion", "group: " + dateGroup);
            }
            java.util.Date tempDate;
            try {
                tempDate = sdf.parse(dateGroup);
            } catch (ParseException ignore) {
                if (DebugLog.debugEnabled) {
                    Log.w("memotion", "Group date format failed");
                }
                continue;
            }
            return tempDate;
        }

        return null;
    }

    /**
     * Strips a .flac extension using the same test as buildEntryList, so "a.Flac" gives "a", while
     * "b.txt" and ".flac" come back whole.
     */
    public static java.lang.String getNameWithoutExtension(java.io.File fFile) {
        final java.util.Locale locale = java.util.Locale.US;
        final java.util.regex.Pattern extPat = java.util.regex.Pattern.compile("flac");
        final java.lang.String fName = fFile.getName();
        final int pos = fName.lastIndexOf('.');
        if ((pos > 0) && (pos < (fName.length() - 1) &&
                extPat.matcher(fName.substring(pos + 1).toLowerCase(locale)).matches())) {
            return fName.substring(0, pos);
        }
        return fFile.getName();
    }
}
