/*
 * Reads contact data from the device contacts provider through the app's ContentResolver. It can
 * look up a display name for a contact URI, or a photo bitmap for a numeric contact id. The name
 * lookup returns null when the query yields no cursor or no row, or when it throws. The photo
 * lookup tries the contact's photo input stream first, then the PHOTO blob in the contact's photo
 * sub-directory, and falls back to a built-in platform image when neither gives any bytes.
 */
package com.jalrofen.memotion;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.InputStream;

/**
 * Utility class for interfacing with device contacts list
 * 
 * provides convenience methods for loading contact photos and retrieving display names
 */
public final class ContactUtils {

    /**
     * Get contact name from device database
     * 
     * @param context
     * @param contactId
     * @return - context_name || null
     */
    public static String getContactName(Context context, Uri contactId) {
        // Stays null unless the first row is read. Any exception from the query or the read is
        // printed and swallowed, so callers get null on failure as well as on an empty result.
        String context_name = null;
        Cursor cursor = null;
        try {
            String[] columns = { ContactsContract.Contacts.DISPLAY_NAME };
            cursor = context.getContentResolver().query(contactId, columns, null, null, null);
            // ContentResolver.query can return null. Returning here also keeps the inner finally
            // from closing a null cursor.
            if (cursor == null) {
                return null;
            }

            // The inner finally closes the cursor even if reading the column throws; the outer
            // catch then only prints the exception.
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    context_name = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context_name;
    }

    /**
     * Load contact photo from device
     * 
     * @param context
     * @param contactId
     * @return - Bitmap
     */
    public static Bitmap loadContactPhoto(Context context, long contactId) {
        Bitmap contactPic;
        byte[] loadPic = null;
        // Appends the id as the last path segment of the contacts URI. For example, id 42 gives
        // the contacts content URI plus "/42".
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // Returns null when the contact has no photo stream, and that null selects the blob
        // fallback below.
        InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), contactUri);

        if (photoStream != null) {
            if (DebugLog.debugEnabled) {
                Log.i("memotion", "loadContactPhoto: input");
            }
            contactPic = BitmapFactory.decodeStream(photoStream);
            // Closed right after decoding, since the stream is only needed for this one decode.
            StreamUtils.closeQuietly(photoStream);
        } else {

            // Fallback path that queries the contact's photo sub-directory for the single PHOTO
            // column, which is why getBlob reads index 0.
            Uri photoUri = Uri.withAppendedPath(contactUri,
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            Cursor cursor = context.getContentResolver().query(photoUri,
                    new String[] { ContactsContract.Contacts.Photo.PHOTO }, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    loadPic = cursor.getBlob(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // loadPic is still null here if the cursor had no row or the read threw.
            if (loadPic != null) {
                if (DebugLog.debugEnabled) {
                    Log.i("memotion", "loadContactPhoto: photoBytes");
                }
                contactPic = BitmapFactory.decodeByteArray(loadPic, 0, loadPic.length);
            } else {
                // Last resort when no photo bytes exist, so a missing photo still produces a
                // placeholder image.
                contactPic = BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.ic_menu_report_image);
            }
        }
        return contactPic;
    }
}
