/*
 * Robolectric tests of the entries list's long-press menu. makeEntry writes a short WAV and its
 * FLAC under Memotion/Entries on mounted external storage, and each test starts with one such
 * entry and the list open. A test chooses a menu item by index, polls the FLAC's tags through
 * tag() and checks with noneOpen() that no file in the folder is left open. DeviceProvider answers
 * the gallery and contacts queries that the picture and friend items make.
 */
package com.jalrofen.memotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jaudiotagger.audio.flac.FlacTagReader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.images.Artwork;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntryMenuTest {

    /** The gallery's and the contacts' providers of a device: one picture, one contact. */
    public static class DeviceProvider extends ContentProvider {
        /**
         * Static so a test can set them before registering the provider, whose instance
         * Robolectric creates itself.
         */
        static String picturePath;
        static byte[] contactPhoto;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the caller projects and each branch adds one row
            // with one value, so callers project a single column: the picture path for the media
            // authority, the photo bytes for a contact path ending in /photo, and otherwise a
            // fixed contact name.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getAuthority().equals("media")) {
                cursor.addRow(new Object[] { picturePath });
            } else if (uri.getPath().endsWith("/photo")) {
                cursor.addRow(new Object[] { contactPhoto });
            } else {
                cursor.addRow(new Object[] { "Ada Friend" });
            }
            return cursor;
        }

        /**
         * The tests only read, so the remaining operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Computed on each call, so it follows a storage root changed by setExternalStorageDirectory.
     */
    static File entries() {
        return new File(Environment.getExternalStorageDirectory(), "Memotion/Entries");
    }

    /** A recorded entry as the app keeps it: the WAV and its FLAC, tagged when the list is built. */
    static File makeEntry(String name) throws Exception {
        entries().mkdirs();
        File wav = new File(entries(), name + ".wav");
        RandomAccessFile out = ActivityAudioRecord.createRecordingOutput(wav.getPath());
        // 4000 samples from RecordingTest; the data size at offset 40 is byte-reversed because
        // RandomAccessFile writes big-endian and WAV is little-endian.
        byte[] pcm = RecordingTest.samples(4000);
        out.write(pcm);
        out.seek(40);
        out.writeInt(Integer.reverseBytes(pcm.length));
        out.close();
        return new FlacEncoder().encodeFile(wav, new File(entries(), name + ".flac"));
    }

    static FlacTag tag(File flac) throws Exception {
        // try-with-resources closes the file, so reading a tag is never counted as an open file by
        // noneOpen.
        try (RandomAccessFile in = new RandomAccessFile(flac, "r")) {
            return new FlacTagReader().read(in);
        }
    }

    /** Waits for the tasks to let go of the entries' files; fails if one stays open. */
    static void noneOpen() throws Exception {
        final String folder = entries().getCanonicalPath();
        TodayPageTest.until(3, () -> {
            // On Linux each /proc/self/fd entry links to an open file and its canonical path
            // resolves that link, so a path under the entries folder means a descriptor is still
            // open there.
            for (File fd : new File("/proc/self/fd").listFiles()) {
                // the folder's own listing is closed by now
                if (fd.getCanonicalPath().startsWith(folder)) return false;
            }
            return true;
        });
    }

    /** Writes the tag as the app's tasks do: in place, or through a temp file that replaces it. */
    static void save(FlacTag tag, File flac) throws Exception {
        // The temp file sits in the entries folder, so renameTo replaces the FLAC within one
        // folder; an empty temp means the writer changed the FLAC in place.
        File temp = new File(entries(), "t.tmp");
        try (RandomAccessFile in = new RandomAccessFile(flac, "rw"); RandomAccessFile out = new RandomAccessFile(temp, "rw")) {
            new org.jaudiotagger.audio.flac.FlacTagWriter().write(tag, in, out);
        }
        if (temp.length() > 0) assertTrue(temp.renameTo(flac)); else temp.delete();
    }

    static File png(String name, int color) throws Exception {
        // An 8 by 8 picture of one colour, saved in the Memotion folder above Entries.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(entries().getParentFile(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ActivityMainFragment main;
    private EntryListFragment list;
    private File flac;

    /** Opens the Memories page with the entries made so far. */
    private void openList() throws Exception {
        // Rebuilds the main activity, so main and list refer to the newest list; the adapter is
        // static, which is why the wait reads it from the class.
        main = Robolectric.buildActivity(ActivityMainFragment.class).setup().get();
        ActivityMainFragment.viewPager.setCurrentItem(2);
        TodayPageTest.until(10, () -> EntryListFragment.listAdapter != null);
        list = (EntryListFragment) main.getSupportFragmentManager().getFragments().get(2);
    }

    /** Long-presses the row and picks the menu item. */
    private void choose(int row, int item) {
        ListView view = list.getListView();
        // The row is passed as both position and id.
        view.getOnItemLongClickListener().onItemLongClick(view, null, row, row);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu must have 15 items; the tests use 0 play, 3 gallery picture, 5 contact, 6
        // location, 7 rename, 8 encrypt, 9 decrypt, 10 export, 11 remove analysis, 12 remove
        // transcript, 13 delete and 14 details.
        assertEquals(15, shadowOf(menu).getItems().length);
        shadowOf(menu).clickOnItem(item);
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test starts with one entry, named in the app's date-and-time pattern, with the list
        // already open.
        flac = makeEntry("Memotion_2024-05-01_10-00-00");
        openList();
    }

    @Test
    public void entriesAreListedNewestFirstAndUntaggedOnesGetTagged() throws Exception {
        makeEntry("Memotion_2024-06-01_09-30-00");
        makeEntry("Walk in the park");
        // recorded in the same second as the entry of 1 June
        File picnic = makeEntry("Picnic");
        FlacTag picnicTag = tag(picnic);
        picnicTag.setField("MOOD_DATE", "2024-06-01");
        picnicTag.setField("MOOD_TIME", "09-30-00");
        save(picnicTag, picnic);
        openList();
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < EntryListFragment.listAdapter.getCount(); i++) names.add((String) EntryListFragment.listAdapter.getItem(i));
        // Newest first: Walk in the park, whose name holds no date, is listed first, the two
        // entries sharing a date and time may come in either order, and the setUp entry is last,
        // with its date and time tags taken from its name.
        assertEquals(4, names.size());
        assertEquals("Walk in the park", names.get(0));
        assertTrue(names.subList(1, 3).contains("Picnic"));
        assertTrue(names.subList(1, 3).contains("Memotion_2024-06-01_09-30-00"));
        assertEquals("Memotion_2024-05-01_10-00-00", names.get(3));
        noneOpen();
        assertEquals("2024-05-01", tag(flac).getFirst("MOOD_DATE"));
        assertEquals("10-00-00", tag(flac).getFirst("MOOD_TIME"));
    }

    @Test
    public void longPressHintShowsTwiceAndUnmountedStorageBlocksTheMenu() throws Exception {
        // Three visits to the entries page, yet the stored hint count stops at 2.
        for (int i = 0; i < 3; i++) {
            ActivityMainFragment.viewPager.setCurrentItem(0);
            ActivityMainFragment.viewPager.setCurrentItem(2);
        }
        assertEquals(2, AppPreferences.getEntriesHint(main));

        // an unmounted card: not mounted, and its root is not there to write to
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(entries(), "unmounted").toPath());
        openList();
        // Dialogs are cleared first, so a null latest dialog proves the long press opened none.
        ShadowAlertDialog.reset();
        ListView view = list.getListView();
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("MEDIA_UNMOUNTED"));
    }

    @Test
    public void playAndExportHandTheFileToOtherApps() {
        // Item 0 starts a view intent for the FLAC with an audio type, and item 10 starts a send
        // intent that carries the FLAC as its stream.
        choose(0, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(flac), play.getData());
        assertEquals("audio/*", play.getType());
        choose(0, 10);
        Intent export = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, export.getAction());
        assertEquals(Uri.fromFile(flac), export.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void imageFromTheGalleryIsEmbeddedAsTheUserArtwork() throws Exception {
        DeviceProvider.picturePath = png("photo.png", 0xFF00AA00).getPath();
        // Registers DeviceProvider under the media authority, so the query for the picked item
        // returns the PNG's path.
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        choose(0, 3);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker's result is delivered by hand with request code 100 and a media content URI;
        // the picture is then embedded with the artwork_user description.
        list.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        TodayPageTest.until(10, () -> hasArtwork("artwork_user"));
        noneOpen();
        // a picker whose provider gives no cursor
        list.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gone/images/7")));
        assertEquals(main.getString(R.string.unsupported_image_provider), ShadowToast.getTextOfLatestToast());
    }

    private boolean hasArtwork(String description) throws Exception {
        for (Artwork artwork : tag(flac).getArtworkList()) {
            if (description.equals(artwork.getDescription())) return true;
        }
        return false;
    }

    @Test
    public void taggedFriendIsStoredWithThePhoto() throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFFAA0000);
        face.compress(Bitmap.CompressFormat.PNG, 100, photo);
        DeviceProvider.contactPhoto = photo.toByteArray();
        // Registered under the contacts authority, so both the name query and the /photo query are
        // answered.
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        choose(0, 5);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(main).getNextStartedActivityForResult().intent.getData());
        // Request code 1468 with contact 42; the test expects the name and id tags plus an artwork
        // described artwork_contact.
        list.onActivityResult(1468, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        TodayPageTest.until(10, () -> "Ada Friend".equals(tag(flac).getFirst("MOOD_CONTACT_NAME")));
        assertEquals("42", tag(flac).getFirst("MOOD_CONTACT_ID"));
        assertTrue(hasArtwork("artwork_contact"));
        noneOpen();
    }

    @Test
    public void renameMovesBothFilesAndRewritesTheTitleButNeverOverAnotherEntry() throws Exception {
        makeEntry("Taken");
        openList();
        // The row is looked up in the static entries list, since adding Taken may move it.
        int row = EntryListFragment.entries.indexOf("Memotion_2024-05-01_10-00-00");
        choose(row, 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Taken");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click handling run before the toast and the
        // files are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.rename_failed_file_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(flac.exists());

        choose(row, 7);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText("Birthday");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Renaming moves both the FLAC and the WAV and sets the TITLE tag to the new name.
        final File renamed = new File(entries(), "Birthday.flac");
        TodayPageTest.until(10, () -> EntryListFragment.listAdapter.getPosition("Birthday") >= 0
                && "Birthday".equals(tag(renamed).getFirst(FieldKey.TITLE)));
        assertFalse(flac.exists());
        assertTrue(new File(entries(), "Birthday.wav").exists());
        noneOpen();
    }

    @Test
    public void encryptThenDecryptRestoresTheEmotionFields() throws Exception {
        // Twelve string fields for one segment; the ninth, 20, is read back later as
        // MOOD_DURATION.
        AnalysisSegment segment = new AnalysisSegment("Passion", "Creativeness", "Enthusiasm", "Friendliness",
                "med", "55", "40", "0", "20", "https://beta.beyondverbal.com/v1/recording/1/vote", "0", "1");
        ArrayList<AnalysisSegment> segments = new ArrayList<AnalysisSegment>();
        segments.add(segment);
        FlacTag tag = TagUtils.writeEmotions(tag(flac), segments);
        save(tag, flac);

        choose(0, 8);
        // After encryption the primary mood tag no longer reads Passion; decrypting removes
        // MOOD_ENCRYPT and restores the values.
        TodayPageTest.until(10, () -> tag(flac).hasField("MOOD_ENCRYPT"));
        assertFalse("Passion".equals(tag(flac).getFirst("MOOD_GROUP_PRIMARY")));
        choose(0, 9);
        TodayPageTest.until(10, () -> !tag(flac).hasField("MOOD_ENCRYPT"));
        assertEquals("Passion", tag(flac).getFirst("MOOD_GROUP_PRIMARY"));
        assertEquals("20", tag(flac).getFirst("MOOD_DURATION"));

        // Item 11 removes the analysis tags, and the offsets go with them.
        choose(0, 11);
        TodayPageTest.until(10, () -> !tag(flac).hasField("MOOD_GROUP_PRIMARY"));
        assertFalse(tag(flac).hasField("MOOD_OFFSET"));
        noneOpen();
    }

    @Test
    public void removeTranscriptDropsIt() throws Exception {
        // TagUtils writes a transcript first, so item 12 has one to remove.
        FlacTag tag = TagUtils.writeTranscript(tag(flac), "hello there");
        save(tag, flac);
        choose(0, 12);
        TodayPageTest.until(10, () -> !tag(flac).hasField("MOOD_TRANSCRIPT"));
        noneOpen();
    }

    @Test
    public void deleteAfterConfirmingRemovesBothFiles() throws Exception {
        choose(0, 13);
        // Item 13 asks for confirmation; the positive click, run once the looper is idle, deletes
        // both files and empties the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TodayPageTest.until(10, () -> EntryListFragment.listAdapter.getCount() == 0);
        assertFalse(flac.exists());
        assertFalse(new File(entries(), "Memotion_2024-05-01_10-00-00.wav").exists());
    }

    @Test
    public void detailsShowSizePathAndCreationTime() {
        choose(0, 14);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The details dialog's view is a single TextView holding the size in bytes, the absolute
        // path and a date matching the entry's name.
        String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
        assertTrue(text, text.contains("File size: " + flac.length()));
        assertTrue(text, text.contains(flac.getAbsolutePath()));
        assertTrue(text, text.contains("2024-05-01"));
    }

    @Test
    public void locationIsBlockedForAMinor() {
        // The minor flag lives in the memotionPref preferences; commit writes it before the menu
        // item reads it.
        main.getSharedPreferences("memotionPref", 0).edit().putBoolean("minor", true).commit();
        choose(0, 6);
        assertEquals(main.getString(R.string.you_can_t_use_this_feature_as_you_are_under_the_age_of_14), ShadowToast.getTextOfLatestToast());
        main.getSharedPreferences("memotionPref", 0).edit().putBoolean("minor", false).commit();
        choose(0, 6);
        Intent map = shadowOf(main).getNextStartedActivity();
        // With the flag cleared, the map activity opens for this FLAC with save_location set.
        assertEquals(ActivityMapsFragment.class.getName(), map.getComponent().getClassName());
        assertEquals(flac.getAbsolutePath(), map.getStringExtra("extra_file_path"));
        assertTrue(map.getBooleanExtra("save_location", false));
    }
}
