/*
 * Reads and rewrites the Vorbis-comment tag of FLAC entry files through jaudiotagger, storing
 * custom MOOD_* text fields alongside standard fields and artwork pictures that are told apart
 * only by their description. The read and detect helpers open a file, read its FlacTag and return
 * a flag, string or list; library errors are printed and a fallback value is returned instead of
 * being thrown. Most write helpers only change a FlacTag in memory and return it. writeImage,
 * writeContact, createNewTag, encryptAnalysis and decryptAnalysis also save the tag by having
 * FlacTagWriter write into a fixed temporary file on external storage, which is renamed over the
 * source when it is non-empty. Per-segment analysis values are kept as parallel repeated fields
 * matched by position, with the MOOD_OFFSET count giving the number of segments and MOOD_ENCRYPT
 * marking values that hold ciphertext.
 */
package com.jalrofen.memotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.audio.flac.FlacTagReader;
import org.jaudiotagger.audio.flac.FlacTagWriter;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.TagField;


/**
 * Every method is static and the class is final, so there is no instance state; each call opens
 * and closes its own file handles.
 */
public final class TagUtils {

	/**
	 * Reads the tag from a handle the caller already opened; the caller keeps ownership of raf and
	 * must close it. Any read failure is printed and null is returned, so callers must check for
	 * null before using the tag.
	 */
	public static FlacTag readTag(RandomAccessFile raf) {
		
		FlacTag tag = null;
		
		try {
			tag = new FlacTagReader().read(raf);
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		}
		
		return tag;
	}
	
	/** Reads the file's tag and lets go of the file. */
	private static FlacTag readTagOf(File file) throws CannotReadException, IOException {
		// Mode rws opens the file for both reading and writing and creates it if it is absent.
		RandomAccessFile raf = new RandomAccessFile(file, "rws");
		// The finally block closes the handle on both the return path and the exception path, so
		// callers that only read never keep the file open.
		try {
			return new FlacTagReader().read(raf);
		} finally {
			raf.close();
		}
	}
	
	/**
	 * Returns a Pair of found flag and status code: (true, 2) when the first MOOD_OFFSET value is
	 * the failure marker that writeEmotions stores for a null segment list, (true, 1) for any
	 * other non-empty value, and (false, null) when the field is absent or empty or the file
	 * cannot be read.
	 */
	public static Pair detectAnalysis(File mFile) {
		
		try {
			FlacTag tag = readTagOf(mFile);
			
			if (tag.hasField("MOOD_OFFSET")) {
				if (DebugLog.debugEnabled) Log.i("memotion", "Analysis detected");
				
				// getFirst returns only the first stored value, so with several segments the first
				// segment's offset alone decides the result.
				String result = tag.getFirst("MOOD_OFFSET");
				
				if (!TextUtils.isEmpty(result)) {
					// String.matches must match the whole string, so this is an exact comparison:
					// "failure" gives status 2, while "failure2" or " failure" gives status 1.
					if (result.matches("failure")) {
						return new Pair(true, 2);
					} else {
						if (DebugLog.debugEnabled) Log.i("memotion", "MOOD_OFFSET: detected");
						return new Pair(true, 1);
					}
				} else {
					if (DebugLog.debugEnabled) Log.i("memotion", "MOOD_OFFSET: null");
				}
			} else {
				if (DebugLog.debugEnabled) Log.i("memotion", "Analysis not detected");
			}
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		}
		
		return new Pair(false, null);
	}
	
	/**
	 * Uses the same Pair convention as detectAnalysis, applied to MOOD_TRANSCRIPT: (true, 2) for
	 * the exact failure marker, (true, 1) for any other non-empty transcript, and (false, null)
	 * when the field is missing, empty or unreadable.
	 */
	public static Pair detectTranscript(File mFile) {
		
		try {
			FlacTag tag = readTagOf(mFile);
			
			if (tag.hasField("MOOD_TRANSCRIPT")) {
				
				String data = tag.getFirst("MOOD_TRANSCRIPT");
				
				if (!TextUtils.isEmpty(data)) {
					
					// The pattern matches a run of one or more asterisks anywhere in the text,
					// because find() searches rather than matching the whole string. A transcript
					// such as "a**b" returns (true, 1) at once, without reaching the failure
					// check.
					Pattern p = Pattern.compile("[\\*]+"); 
					Matcher m = p.matcher(data);
			        if (m.find()) {
			        	if (DebugLog.debugEnabled) Log.i("memotion", "MOOD_TRANSCRIPT: detected asterix");
						return new Pair(true, 1);
			        }
					
					if (data.matches("failure")) {
						return new Pair(true, 2);
					} else {
						if (DebugLog.debugEnabled) Log.i("memotion", "MOOD_TRANSCRIPT: detected");
						return new Pair(true, 1);
					}
				} else {
					if (DebugLog.debugEnabled) Log.i("memotion", "MOOD_TRANSCRIPT: null");
				}
			} else {
				if (DebugLog.debugEnabled) Log.i("memotion", "MOOD_TRANSCRIPT not detected");
			}
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		}
		
		return new Pair(false, null);
	}

	/**
	 * Scans the list in order and stops at the first artwork whose description is exactly
	 * artwork_user. Null and empty descriptions are skipped through TextUtils.isEmpty. Every
	 * element must be a jaudiotagger Artwork, or the cast throws ClassCastException.
	 */
	private static boolean hasUserImage (List artworkList) {
		
		int artworkSize = artworkList.size();
		
		if (DebugLog.debugEnabled) Log.d("memotion", "hasUserImage artworkSize: " + artworkSize);
		
		for (int i = 0; i < artworkSize; i++) {
			
			String desc = ((Artwork) artworkList.get(i)).getDescription();
	        
			if (!TextUtils.isEmpty(desc)) {
				
				if (desc.matches("artwork_user")) {
					
					if (DebugLog.debugEnabled) Log.i("memotion", "hasUserImage matched desc: " + desc);
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Works like hasUserImage but looks for artwork_contact. Duplicate contact pictures do not
	 * matter, because the scan returns on the first match.
	 */
	private static boolean hasContactImage (List artworkList) {
		
		int artworkSize = artworkList.size();
		
		if (DebugLog.debugEnabled) Log.d("memotion", "hasContactImage artworkSize: " + artworkSize);
		
		for (int i = 0; i < artworkSize; i++) {
			
			String desc = ((Artwork) artworkList.get(i)).getDescription();
	        
			if (!TextUtils.isEmpty(desc)) {
				
				if (desc.matches("artwork_contact")) {
					
					if (DebugLog.debugEnabled) Log.i("memotion", "hasContactImage matched desc: " + desc);
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Removes, in place, every artwork whose description exactly equals the description the
	 * default icon is given in writeTags. It returns the same list object it was given, not a
	 * copy.
	 */
	private static List removeDefaultImage(List artworkList) {
		
		if (DebugLog.debugEnabled) Log.i("memotion", "removeDefaultImage");
		
		int artworkSize = artworkList.size();
		if (DebugLog.debugEnabled) Log.d("memotion", "removeDefaultImage artworkSize: " + artworkSize);
		
		for (int i = 0; i < artworkSize; i++) {
			
			String desc = ((Artwork) artworkList.get(i)).getDescription();
	        
			if (!TextUtils.isEmpty(desc)) {
				
				if (desc.matches("Memotion")) {
					
					if (DebugLog.debugEnabled) Log.i("memotion", "removeDefaultImage matched desc: " + desc);
					// After remove(i), the next element moves into slot i, so the bound is reduced
					// and i is stepped back to test that slot again. With descriptions [default,
					// default, map], both defaults are removed; without the decrement, the second
					// default would be skipped.
					artworkList.remove(i);
					artworkSize--;
					i--;
				}
			}
		}
		
		return artworkList;
	}
	
	/**
	 * Removes, in one pass, every user photo and every default icon. It uses the same
	 * shrink-and-step-back index handling as removeDefaultImage and returns the list it was given.
	 */
	private static List removeUserImage(List artworkList) {
		
		if (DebugLog.debugEnabled) Log.i("memotion", "removeUserImage");
		
		int artworkSize = artworkList.size();
		if (DebugLog.debugEnabled) Log.d("memotion", "removeUserImage artworkSize: " + artworkSize);
		
		for (int i = 0; i < artworkSize; i++) {
			
			String desc = ((Artwork) artworkList.get(i)).getDescription();
	        
			if (!TextUtils.isEmpty(desc)) {
				
				// user photo and default
				if (desc.matches("artwork_user") || desc.matches("Memotion")) {
					
					if (DebugLog.debugEnabled) Log.i("memotion", "removeUserImage matched desc: " + desc);
					artworkList.remove(i);
					artworkSize--;
					i--;
				}
			}
		}
		
		return artworkList;
	}
	
	/**
	 * Removes every artwork_contact picture, not only the first, so a list with two contact
	 * pictures loses both.
	 */
	private static List removeContactImage(List artworkList) {
		
		if (DebugLog.debugEnabled) Log.i("memotion", "removeContactImage");
		
		int artworkSize = artworkList.size();
		if (DebugLog.debugEnabled) Log.d("memotion", "removeContactImage artworkSize: " + artworkSize);
		
		for (int i = 0; i < artworkSize; i++) {
			
			String desc = ((Artwork) artworkList.get(i)).getDescription();
	        
			if (!TextUtils.isEmpty(desc)) {
				
				if (desc.matches("artwork_contact")) {
					
					if (DebugLog.debugEnabled) Log.i("memotion", "removeContactImage matched desc: " + desc);
					artworkList.remove(i);
					artworkSize--;
					i--;
				}
			}
		}
		
		return artworkList;
	}

	/**
	 * Saves tag into source in two stages, each going through a fixed temporary file on external
	 * storage. First, the content read through raf is copied to a temp file, which is renamed over
	 * source. Then FlacTagWriter writes tag using source and a second temp file, and that file
	 * replaces source again when it is non-empty. raf must be an open handle that the caller owns
	 * and closes afterwards. Source is returned on every path; failures are printed and are never
	 * passed on to the caller.
	 */
	private static File updateHeader(File source, RandomAccessFile raf, FlacTag tag) {
		
		if (DebugLog.debugEnabled) Log.i("memotion", "updateHeader");
		
		File mFileTemp = null;
		RandomAccessFile rafTemp = null, rafSource = null, rafTemp2 = null;
		
		try {
			// The temp file names are fixed, so calls to this method must not overlap one another.
			mFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/dlth-temp.flac");
			
			rafTemp = new RandomAccessFile(mFileTemp, "rws");
			
			// copy the source into a temporary file and move it over the original
			new FileCopier().copy(raf, rafTemp);
			
			if (DebugLog.debugEnabled) {
				Log.d("memotion", "raf size:" + raf.length());
				Log.d("memotion", "rafTemp size:" + rafTemp.length());
			}
			
			Long mFileTempSize = mFileTemp.length();
			
			if (DebugLog.debugEnabled) {
				Log.d("memotion", "mFileTemp size:" + mFileTempSize);
				Log.d("memotion", "flacFile size:" + source.length());
			}
			
			// A zero-length copy is treated as producing nothing, and source is left where it is.
			if (mFileTempSize > 0) {
				
				if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size > 0 : renaming temp");

				// renameTo moves the copy onto the source path. Its result is only logged, so
				// after a failed rename the method carries on with source as it was.
				if (mFileTemp.renameTo(source)) {
					if (DebugLog.debugEnabled) {
						Log.i("memotion", "Rename successful: reading update original");
						TagUtils.dumpTags(source);
					}
				} else {
					if (DebugLog.debugEnabled) {
						Log.w("memotion", "Rename failed: reading temp");
						TagUtils.dumpTags(mFileTemp);
					}
				}
			} else {
				if (DebugLog.debugEnabled) {
					Log.i("memotion", "TempFile size = 0 : reading original");
					TagUtils.dumpTags(source);
				}
			}
			
			FlacTagWriter writer = new FlacTagWriter();
			
			// mFileTemp now points at the second temp file, so the catch and finally blocks below
			// only ever delete this second file.
			mFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/dlth2-temp.flac");
			
			// Source is reopened here so the writer reads the file as it stands after the first
			// rename, not through the older raf handle.
			rafSource = new RandomAccessFile(source, "rws");
			rafTemp2 = new RandomAccessFile(mFileTemp, "rws");
			writer.write(tag, rafSource, rafTemp2);
			
			mFileTempSize = mFileTemp.length();
			
			if (DebugLog.debugEnabled) {
				Log.i("memotion", "mFileTemp size:" + mFileTempSize);
				Log.d("memotion", "flacFile size:" + source.length());
			}
			
			// The code treats a non-empty second temp file as the complete rewritten file and
			// moves it over source. It treats an empty one as the writer having updated source
			// directly.
			if (mFileTempSize > 0) {
				
				if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size > 0 : renaming temp");

				if (mFileTemp.renameTo(source)) {
					if (DebugLog.debugEnabled) {
						Log.i("memotion", "Rename successful: reading update original");
						TagUtils.dumpTags(source);
					}
				} else {
					if (DebugLog.debugEnabled) {
						Log.w("memotion", "Rename failed: reading temp");
						TagUtils.dumpTags(mFileTemp);
					}
				}
			} else {
				if (DebugLog.debugEnabled) {
					Log.i("memotion", "TempFile size = 0 : reading original");
					TagUtils.dumpTags(source);
				}
			}
			
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
			if (mFileTemp != null) {
				mFileTemp.delete();
			}
			return source;
		} catch (CannotWriteException e) {
			e.printStackTrace();
			if (mFileTemp != null) {
				mFileTemp.delete();
			}
			return source;
		} catch (IOException e) {
			e.printStackTrace();
			if (mFileTemp != null) {
				mFileTemp.delete();
			}
			return source;
		} finally {
			StreamUtils.closeQuietly(rafTemp, rafSource, rafTemp2);
			if (mFileTemp != null) {
				mFileTemp.delete();
			}
		}
		
		return source;
	}
	
	/**
	 * Replaces the user photo artwork of the FLAC file mEncryptedFile with the image read from
	 * mDecryptedFile, then saves the tag through updateHeader. It returns whatever updateHeader
	 * returns, or the unchanged mEncryptedFile when reading the tag or building the artwork fails.
	 */
	public static File writeImage(File mEncryptedFile, File mDecryptedFile) {
		
		RandomAccessFile raf = null;
		
		try {
			
			FlacTagReader reader = new FlacTagReader();
			
			raf = new RandomAccessFile(mEncryptedFile, "rws");
			
			FlacTag tag = reader.read(raf);
			List artworkList = tag.getArtworkList();
			
			// When a user photo exists, it is removed together with the default icon; otherwise
			// only the default icon is removed. Both branches then re-add the remaining pictures,
			// and the new photo is added below, so a successful call leaves exactly one
			// artwork_user picture and no default icon.
			boolean hasUserImage = hasUserImage(artworkList);
			
			if (hasUserImage) {
				
				if (DebugLog.debugEnabled) Log.i("memotion", "writeImage : hasUserImage");
				
				// remove user image, if present
				artworkList = removeUserImage(artworkList);
				
				// clear all artwork, the remaining pieces are added again below
				tag.deleteArtworkField();
				
				// When no other picture is left, the tag ends up holding only the new photo added
				// below.
				int artworkSize = artworkList.size();
				
				if (artworkSize > 0) {
					
					if (DebugLog.debugEnabled) Log.i("memotion", "writeImage : other artwork present");
					
					Iterator iterator = artworkList.iterator();
					while (iterator.hasNext()) {
						
						Artwork artwork = (Artwork) iterator.next();
						
						String desc = artwork.getDescription();
			            
						// Artwork with an empty description is re-added as it is.
						if (desc != null) {
							
							// String.matches compares the whole string, so each branch fires only
							// when desc already equals its literal, and the text passed to
							// createArtworkField is the same either way. Artwork with a null
							// description is not re-added at all.
							if (desc.matches("artwork_contact")) {
								desc = "artwork_contact";
							} else if (desc.matches("artwork_map")) {
								desc = "artwork_map";
							} else if (desc.matches("artwork_user")) {
								desc = "artwork_user";
							} else if (desc.matches("artwork_weather")) {
								desc = "artwork_weather";
							} else if (desc.matches("artwork_web")) {
								desc = "artwork_web";
							} else if (desc.matches("Memotion")) {
								desc = "Memotion";
							}
							
							// The picture is rebuilt from its bytes, picture type, MIME type and
							// size. The two trailing zeros are the colour depth and the
							// indexed-colour count that createArtworkField expects.
							tag.addField(tag.createArtworkField(artwork.getBinaryData(), artwork.getPictureType(), artwork.getMimeType(), desc, artwork.getWidth(), artwork.getHeight(), 0, 0));
						}
					}
				} else {
					if (DebugLog.debugEnabled) Log.i("memotion", "writeImage : no additional artwork");
				}
			} else {
				if (DebugLog.debugEnabled) Log.i("memotion", "writeImage : no user image");
				
				// remove default image, if present
				artworkList = removeDefaultImage(artworkList);
				
				// clear all artwork, the remaining pieces are added again below
				tag.deleteArtworkField();
				
				int artworkSize = artworkList.size();
				
				if (artworkSize > 0) {
					
					if (DebugLog.debugEnabled) Log.i("memotion", "writeImage : other artwork present");
					
					Iterator iterator = artworkList.iterator();
					while (iterator.hasNext()) {
						
						Artwork artwork = (Artwork) iterator.next();
						
						String desc = artwork.getDescription();
			            
						if (desc != null) {
							
							if (desc.matches("artwork_contact")) {
								desc = "artwork_contact";
							} else if (desc.matches("artwork_map")) {
								desc = "artwork_map";
							} else if (desc.matches("artwork_user")) {
								desc = "artwork_user";
							} else if (desc.matches("artwork_weather")) {
								desc = "artwork_weather";
							} else if (desc.matches("artwork_web")) {
								desc = "artwork_web";
							} else if (desc.matches("Memotion")) {
								desc = "Memotion";
							}
							
							tag.addField(tag.createArtworkField(artwork.getBinaryData(), artwork.getPictureType(), artwork.getMimeType(), desc, artwork.getWidth(), artwork.getHeight(), 0, 0));
						}
					}
				} else {
					if (DebugLog.debugEnabled) Log.i("memotion", "writeImage : no additional artwork");
				}
			}
			
			AndroidArtwork backgroundArt = new AndroidArtwork();
			
			// createArtworkFromFile builds the picture from the image file's bytes. The result is
			// added last under the artwork_user description, which the scans above look for.
			backgroundArt = AndroidArtwork.createArtworkFromFile(mDecryptedFile);
			
			tag.addField(tag.createArtworkField(backgroundArt.getBinaryData(), backgroundArt.getPictureType(), backgroundArt.getMimeType(), "artwork_user", backgroundArt.getWidth(), backgroundArt.getHeight(), 0, 0));
			
			// updateHeader copies the file through raf, so raf must still be open at this point;
			// it is closed only in the finally block, after the file has been replaced.
			mEncryptedFile = updateHeader(mEncryptedFile, raf, tag);
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CannotReadException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(raf);
		}
		
		return mEncryptedFile;
	}
	
	/**
	 * writeContact
	 * 
	 * Replace the contact artwork and store the contact name and id
	 * 
	 */
	public static File writeContact(File mDecryptedFile, ImageEntry contactDetails) {
		
		// Replaces the contact picture of mDecryptedFile with contactDetails.image, stores
		// contactDetails.title and contactDetails.subtitle as MOOD_CONTACT_NAME and
		// MOOD_CONTACT_ID, and saves the tag through updateHeader. It returns the file, or the
		// same reference when a step fails.
		File mFileTemp = null;
		RandomAccessFile raf = null;
		
		try {
			
			FlacTagReader reader = new FlacTagReader();
			
			raf = new RandomAccessFile(mDecryptedFile, "rws");
			FlacTag tag = reader.read(raf);
			List artworkList = tag.getArtworkList();
			
			boolean hasContactImage = hasContactImage(artworkList);
			
			// Unlike writeImage, artwork is deleted and re-added only when a contact picture
			// already exists. With none, the existing artwork stays in the tag untouched and the
			// new contact picture is simply appended.
			if (hasContactImage) {
				
				if (DebugLog.debugEnabled) Log.i("memotion", "writeContact : hasContactImage");
				
				// remove contact image, if present
				artworkList = removeContactImage(artworkList);
				
				// clear all artwork, the remaining pieces are added again below
				tag.deleteArtworkField();
				
				int artworkSize = artworkList.size();
				
				if (artworkSize > 0) {
					
					if (DebugLog.debugEnabled) Log.i("memotion", "writeContact : other artwork present");
					
					Iterator iterator = artworkList.iterator();
					while (iterator.hasNext()) {
						
						Artwork artwork = (Artwork) iterator.next();
						
						String desc = artwork.getDescription();
			            
						if (desc != null) {
							
							if (desc.matches("artwork_contact")) {
								desc = "artwork_contact";
							} else if (desc.matches("artwork_map")) {
								desc = "artwork_map";
							} else if (desc.matches("artwork_user")) {
								desc = "artwork_user";
							} else if (desc.matches("artwork_weather")) {
								desc = "artwork_weather";
							} else if (desc.matches("artwork_web")) {
								desc = "artwork_web";
							} else if (desc.matches("Memotion")) {
								desc = "Memotion";
							}
							
							tag.addField(tag.createArtworkField(artwork.getBinaryData(), artwork.getPictureType(), artwork.getMimeType(), desc, artwork.getWidth(), artwork.getHeight(), 0, 0));
						}
					}
				} else {
					if (DebugLog.debugEnabled) Log.i("memotion", "writeContact : no additional artwork");
				}
			} else {
				if (DebugLog.debugEnabled) Log.i("memotion", "writeContact : no contact image");
			}

			AndroidArtwork contactArt = new AndroidArtwork();
			
			mFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/ctt-temp.bmp");
			
			FileOutputStream out = null;

			out = new FileOutputStream(mFileTemp);
			
			// The bitmap is compressed as PNG into the temp file so createArtworkFromFile can read
			// it back as artwork. PNG is lossless, so the quality value 90 has no effect on the
			// output.
			contactDetails.image.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			
			contactArt = AndroidArtwork.createArtworkFromFile(mFileTemp);
			tag.addField(tag.createArtworkField(contactArt.getBinaryData(), contactArt.getPictureType(), contactArt.getMimeType(), "artwork_contact", contactArt.getWidth(), contactArt.getHeight(), 0, 0));
			
			// setField replaces any earlier name and id, so the tag keeps one contact; getContacts
			// reads these two fields back by matching index.
			tag.setField("MOOD_CONTACT_NAME", contactDetails.title);
			tag.setField("MOOD_CONTACT_ID", contactDetails.subtitle);
			
			mDecryptedFile = updateHeader(mDecryptedFile, raf, tag);
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CannotReadException e) {
			e.printStackTrace();
		} finally {
			// The temp image is deleted whether or not the write succeeded.
			StreamUtils.closeQuietly(raf);
			if (mFileTemp != null) {
				mFileTemp.delete();
			}
		}
		
		return mDecryptedFile;
	}
	
	/**
	 * Returns the first MOOD_GEO value, or null when the field is missing or the file cannot be
	 * read. writeTags stores the value as latitude and longitude separated by a single space.
	 */
	public static String readGeo(File f) {
		
		String geo = null;
		
		try {
			FlacTag tag = readTagOf(f);
			
			if (tag.hasField("MOOD_GEO")) {
				
				// A NullPointerException here is caught below, so the method returns null instead
				// of failing.
				geo = tag.getFirst("MOOD_GEO").toString();
			}
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return geo;
	}
	
	/**
	 * Returns the first MOOD_DATE value as stored by writeTags, or null when the field is absent
	 * or the file cannot be read.
	 */
	public static String readDate(File f) {
		
		String dateTime = null;
		
		try {
			FlacTag tag = readTagOf(f);
			
			if (tag.hasField("MOOD_DATE")) {
				
				dateTime = tag.getFirst("MOOD_DATE").toString();
			}
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return dateTime;
	}
	
	/**
	 * Joins the first MOOD_DATE and MOOD_TIME values with one space, giving the yyyy-MM-dd
	 * HH-mm-ss form that createNewTag parses. When either field is missing or the file cannot be
	 * read, it returns the four-letter text "null", not a null reference, so callers must compare
	 * against that string.
	 */
	public static String readDateTime(File f) {
		
		String dateTime = "null";
		
		try {
			FlacTag tag = readTagOf(f);
			
			if (tag.hasField("MOOD_DATE") && tag.hasField("MOOD_TIME")) {
				
				String date =  tag.getFirst("MOOD_DATE").toString();
				String time = tag.getFirst("MOOD_TIME").toString();
				
				if (date == null || time == null) {
					if (DebugLog.debugEnabled) Log.i("memotion", "MOOD_DATE || MOOD_TIME null");
				} else {
					if (DebugLog.debugEnabled) Log.i("memotion", "MOOD_DATE & MOOD_TIME detected");
					dateTime = date + " " + time;
				}
			} else {
				if (DebugLog.debugEnabled) Log.i("memotion", "MOOD_DATE || MOOD_TIME not detected");
			}
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return dateTime;
	}
	
	/**
	 * For each segment, appends one value to each of nine parallel MOOD_* fields, so segment i
	 * sits at index i of every field. This is the layout that encryptAnalysis, decryptAnalysis and
	 * getEmotions read back. A null list instead stores the failure marker that detectAnalysis
	 * reports as status 2. The tag is returned, not written to a file.
	 */
	public static FlacTag writeEmotions(FlacTag tag, ArrayList segments) {
		
		try {
			
			if (segments != null) {
				
				Iterator iterator = segments.iterator();
				while (iterator.hasNext()) {
					
					AnalysisSegment item = (AnalysisSegment) iterator.next();
					
					// addField adds another value instead of replacing the old one, which is what
					// keeps one value per segment. Calling this twice without clearMoodFields in
					// between therefore doubles every field.
					tag.addField("MOOD_GROUP_PRIMARY", item.groupPrimary);
					tag.addField("MOOD_GROUP_SECONDARY", item.groupSecondary);
					tag.addField("MOOD_COMPOSIT_PRIMARY", item.compositPrimary);
					tag.addField("MOOD_COMPOSIT_SECONDARY", item.compositSecondary);
					tag.addField("MOOD_TEMPER_VALUE", item.temperValue);
					tag.addField("MOOD_COMPOSURE_METER", item.composureMeter);
					tag.addField("MOOD_TEMPER_METER", item.temperMeter);
					tag.addField("MOOD_OFFSET", item.offset);
					tag.addField("MOOD_DURATION", item.duration);
				}
				
				// store the vote_url and rating of the first entry only
				if(!segments.isEmpty()) {
					// setField replaces any earlier vote URL and rating, so each stays a single
					// value; getEmotions puts them back on segment 0 only.
					tag.setField("MOOD_VOTE_URL", ((AnalysisSegment)segments.get(0)).voteUrl);
					tag.setField("MOOD_RATING", ((AnalysisSegment)segments.get(0)).rating);
				}
			} else {
				// A failure stores only MOOD_OFFSET and no other segment field, so readers must
				// check MOOD_OFFSET for the marker before reading the other fields by index.
				tag.addField("MOOD_OFFSET", "failure");
			}
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		}
		
		return tag;
	}
	
	/**
	 * writeTags
	 * 
	 * @param context
	 * @param timestampInfo
	 * @param moodFields
	 * 
	 * Write the initial entry tags
	 * 
	 */
	public static FlacTag writeTags(Context context, EncoderConfig timestampInfo, MoodFields moodFields, File encryptedFile, String displayName) {
		
		// Reads the current tag of encryptedFile and adds the initial entry fields: timestamp,
		// version, location, weather values from moodFields, preference texts, icon artwork and
		// the standard album fields. It returns the tag without writing it; createNewTag saves it.
		// It returns null when reading fails, and a partly filled tag when a later field fails.
		FlacTag tag = null;
		RandomAccessFile raf = null;
		
		try {
			
			FlacTagReader reader = new FlacTagReader();
			
			raf = new RandomAccessFile(encryptedFile, "rws");
			
			tag = reader.read(raf);
			
			//Timestamp
			tag.addField("MOOD_DATE", timestampInfo.date);
			// addField appends, so running this twice on one file leaves two MOOD_DATE and two
			// MOOD_TIME values, and readers use only the first of each.
			tag.addField("MOOD_TIME", timestampInfo.time);
			
			//App version
			tag.addField("MOOD_VERSION", timestampInfo.version);
			
			final Location location = LocationHelper.getLastKnownLocation(context);
			
			// Real coordinates are stored only when AppPreferences.isMinor returns false and a
			// last known location exists; otherwise the fixed pair below is stored. Both branches
			// write MOOD_GEO, so a new entry always has one.
			if (!AppPreferences.isMinor(context) && location != null) {
				
				// Latitude and longitude are joined by one space, the same layout as the fixed
				// pair, which is how readGeo's callers receive them.
				tag.addField("MOOD_GEO", location.getLatitude() + " " + location.getLongitude());
			} else {
				
				final String lat = "51.178899700000000000";
				final String lon = "-1.826117100000033100";
				tag.addField("MOOD_GEO", lat + " " + lon);
			}
			
			//Weather
			tag.addField("MOOD_SUNRISE", moodFields.groupPrimary);
			tag.addField("MOOD_SUNSET", moodFields.groupSecondary);
			tag.addField("MOOD_WEATHER_DESCRIPTION", moodFields.compositPrimary);

			tag.addField("MOOD_WEATHER_MAX", moodFields.compositSecondary);
			tag.addField("MOOD_WEATHER_MIN", moodFields.temperValue);
			tag.addField("MOOD_WEATHER_CURRENT", moodFields.temperMeter);
			tag.addField("MOOD_WEATHER_THUMBNAIL", moodFields.composureMeter);
			
			//Readmore
			tag.addField("MOOD_HEADLINES", AppPreferences.getHeadlines(context));
			tag.addField("MOOD_HOROSCOPE", AppPreferences.getHoroscope(context));

			//TIH
			tag.addField("MOOD_TIH", AppPreferences.getTihText(context));
			
			//MemotionIcon
			File memoticon = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/memotion_icon.png");
			
			// The default icon is added only when its file exists. Its description is the text
			// that removeDefaultImage and removeUserImage later look for.
			if (memoticon.exists()) {
				AndroidArtwork memoticonArt = new AndroidArtwork();
				memoticonArt = AndroidArtwork.createArtworkFromFile(memoticon);
				tag.addField(tag.createArtworkField(memoticonArt.getBinaryData(), memoticonArt.getPictureType(), memoticonArt.getMimeType(), "Memotion", memoticonArt.getWidth(), memoticonArt.getHeight(), 0, 0));
			}
			
			//MemotionWeatherIcon
			File weatherFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/weather_icon.bmp");
			
			AndroidArtwork weatherIconArt = new AndroidArtwork();
			
			// Weather artwork falls back to the memotion icon when the weather file is missing or
			// empty. It is skipped when neither file has an icon to give.
			if ((weatherFile.exists() && weatherFile.length() > 0) || memoticon.exists()) {
				if (weatherFile.exists() && weatherFile.length() > 0) {
					weatherIconArt = AndroidArtwork.createArtworkFromFile(weatherFile);
				} else {
					weatherIconArt = AndroidArtwork.createArtworkFromFile(memoticon);
				}
				tag.addField(tag.createArtworkField(weatherIconArt.getBinaryData(), weatherIconArt.getPictureType(), weatherIconArt.getMimeType(), "artwork_weather", weatherIconArt.getWidth(), weatherIconArt.getHeight(), 0, 0));
			}
	
			// setField replaces, so album, artist, composer, track, title, genre and year each
			// hold a single value even if the method runs again on the same file.
			tag.setField(FieldKey.ALBUM, context.getString(R.string.memotion_collection));
			tag.setField(FieldKey.ARTIST, AppPreferences.getAuthorName(context));
			tag.setField(FieldKey.COMPOSER, context.getString(R.string.app_name));
			
			//track numbering
			SharedPreferences preferences = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE);
			
			// The track number is a counter kept in the app's private preferences: the stored
			// value plus one, starting at 1 when nothing is stored yet. For example, a stored 41
			// gives track 42, which is saved back before being set on the tag.
			int authorVerificationId = preferences.getInt("track_number", 0) + 1;
			
			// store the track_number in the app Pref
			SharedPreferences.Editor editor = context.getSharedPreferences("memotionPref", Context.MODE_PRIVATE).edit();
			editor.putInt("track_number", authorVerificationId);
			// commit writes synchronously, so the new counter is saved before the method goes on.
			editor.commit();

			tag.setField(FieldKey.TRACK, String.valueOf(authorVerificationId));
			
			tag.setField(FieldKey.TITLE, displayName);
			tag.setField(FieldKey.GENRE, context.getString(R.string.memory));
			// Time in the current timezone supplies the calendar year written to YEAR.
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();
			int year = today.year;
			tag.setField(FieldKey.YEAR, String.valueOf(year));
			
			// The vendor string of the underlying Vorbis comment is set to the app name.
			tag.getVorbisCommentTag().setVendor(context.getString(R.string.app_name));
			
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(raf);
		}
		
		return tag;
	}
	
	/**
	 * writeHTTPLinks
	 * 
	 * Store the web link, its thumbnail and the web artwork
	 * 
	 */
	public static FlacTag writeHttpLinks(FlacTag tag, String moodHTTPLink, String moodHTTPThumbnail, Bitmap bitmap) {
		
		// Stores the link and thumbnail texts, removes the first artwork_web picture if one
		// exists, and adds a new web picture built from bitmap. Only the in-memory tag changes.
		// mFileTemp and mFileWeb name the same path, so the delete in the finally block removes
		// the image written below.
		File mFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/web-temp.bmp");
		
		try {
			tag.setField("MOOD_HTTP_LINK", moodHTTPLink);
			tag.setField("MOOD_HTTP_THUMBNAIL", moodHTTPThumbnail);
			
			List artworkList = tag.getArtworkList();
			int artworkSize = artworkList.size();
			if (DebugLog.debugEnabled) Log.d("memotion", "writeHTTPLinks artworkSize: " + artworkSize);
			
			boolean hasArtworkWeb = false;
			// The loop stops after the first match, so only one web picture is removed. The index
			// needs no adjustment because nothing further is checked after a removal.
			for (int i = 0; i < artworkSize; i++) {
				
				String desc = ((Artwork) artworkList.get(i)).getDescription();
		        
				if (desc.matches("artwork_web")) {
					
					if (DebugLog.debugEnabled) Log.d("memotion", "writeHTTPLinks matched desc: " + ((Artwork) artworkList.get(i)).getDescription());
					artworkList.remove(i);
					hasArtworkWeb = true;
					
					break;
				} else {
					if (DebugLog.debugEnabled) Log.d("memotion", "writeHTTPLinks non matched desc: " + ((Artwork) artworkList.get(i)).getDescription());
				}
			}

			// When no web picture existed, the tag's artwork is left as it is and the new picture
			// is simply added, so every earlier description survives.
			if (hasArtworkWeb) {
				
				// clear all artwork, the remaining pieces are added again below
				tag.deleteArtworkField();
				Iterator iterator = artworkList.iterator();
				while (iterator.hasNext()) {
					
					Artwork artwork = (Artwork) iterator.next();
					
					String desc = artwork.getDescription();
		            
					if (desc != null) {
						
						if (desc.matches("artwork_contact")) {
							desc = "artwork_contact";
						} else if (desc.matches("artwork_map")) {
							desc = "artwork_map";
						} else if (desc.matches("artwork_user")) {
							desc = "artwork_user";
						} else if (desc.matches("artwork_weather")) {
							desc = "artwork_weather";
						} else if (desc.matches("artwork_web")) {
							desc = "artwork_web";
						} else if (desc.matches("Memotion")) {
							desc = "Memotion";
						}
						
						tag.addField(tag.createArtworkField(artwork.getBinaryData(), artwork.getPictureType(), artwork.getMimeType(), desc, artwork.getWidth(), artwork.getHeight(), 0, 0));
					}
				}
			}

			File mFileWeb = null;
			
			AndroidArtwork webArt = new AndroidArtwork();
			mFileWeb = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/web-temp.bmp");
			
			FileOutputStream out = null;

			out = new FileOutputStream(mFileWeb);
			
			// The bitmap is compressed to PNG in the temp file so createArtworkFromFile can read
			// it back as artwork under artwork_web.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			
			webArt = AndroidArtwork.createArtworkFromFile(mFileWeb);
			tag.addField(tag.createArtworkField(webArt.getBinaryData(), webArt.getPictureType(), webArt.getMimeType(), "artwork_web", webArt.getWidth(), webArt.getHeight(), 0, 0));
			
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mFileTemp.delete();
		}
		
		return tag;
	}
	
	/**
	 * writeTranscript
	 * 
	 * Store the transcript of the entry
	 * 
	 */
	public static FlacTag writeTranscript(FlacTag tag, String transcript) {
		
		// setField replaces any earlier transcript, so detectTranscript only ever sees the latest
		// text. Failures are printed and the tag is returned either way.
		try {
			
			tag.setField("MOOD_TRANSCRIPT", transcript);
			
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		}
		
		return tag;
	}
	
	/**
	 * writeRating
	 * 
	 * Store the rating of the entry
	 * 
	 */
	public static FlacTag writeRating(FlacTag tag, String rating) {
		
		// Replaces any existing MOOD_RATING, including the one writeEmotions copied from the first
		// segment.
		try {
			
			tag.setField("MOOD_RATING", rating);
			
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		}
		
		return tag;
	}
	
	/**
	 * Sets the standard TITLE field through createField, replacing any earlier title. Failures are
	 * printed and the tag is returned unchanged.
	 */
	public static FlacTag writeTitle(FlacTag tag, String title) {

		try {
			
			tag.setField(tag.createField(FieldKey.TITLE, title));
			
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		}

		return tag;
	}
	
	/**
	 * Writes the initial entry tags into flacFile, then parses the stored date and time back from
	 * the file. It returns null when those fields are missing, cannot be parsed, or the file
	 * cannot be read. The write goes through a temp file that is renamed over flacFile when it is
	 * non-empty, and the readback opens a new handle only after all write handles have been
	 * closed.
	 */
	public static Date createNewTag(Context context, File flacFile, String date, String time) {
		
		Long startMillis = System.currentTimeMillis();
		
		EncoderConfig encoderConfig = null;
		MoodFields moodFields = null;
		File mFileTemp = null;
		
		Date dateFromMood = null;
		
		// If either date or time is null, both are replaced with the current local values, so one
		// value supplied by the caller is discarded.
		if (date == null || time == null) {
		
			Time today = new Time(Time.getCurrentTimezone());
			today.setToNow();
			// %F gives the date as yyyy-MM-dd, and the hour, minute and second are joined with
			// dashes, producing "yyyy-MM-dd HH-mm-ss"; splitting on the single space then yields
			// the date part and the time part.
			String dateTime = today.format("%F") + " " + today.format("%H") + "-" + today.format("%M") + "-" + today.format("%S");
	
			String[] dateTimeArray = dateTime.split(" ");
			
			date = dateTimeArray[0];
			time = dateTimeArray[1];
		}
		
		// On this path the version written as MOOD_VERSION is always "1".
		encoderConfig = TagUtils.createTimestampInfo(date, time, "1");
		moodFields = AppPreferences.getWeatherInfo(context);
		mFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/createNewTag-temp.flac");
		RandomAccessFile tempFile = null, flacRaf = null;
		
		try {
			
			String testDisplayName = EntryListBuilder.getNameWithoutExtension(flacFile);
			
			// writeTags opens flacFile itself and closes it before returning, so the handles
			// opened below start fresh.
			FlacTag tag = TagUtils.writeTags(context, encoderConfig, moodFields, flacFile, testDisplayName);
			
			FlacTagWriter writer = new FlacTagWriter();
			
            tempFile = new RandomAccessFile(mFileTemp, "rws");
            flacRaf = new RandomAccessFile(flacFile, "rws");
            
            writer.write(tag, flacRaf, tempFile);
            
            Long mFileTempSize = mFileTemp.length();
            
            if (DebugLog.debugEnabled) Log.i("memotion", "mFileTemp size:" + mFileTempSize);
            
            // The same rule as in updateHeader applies: a non-empty temp file is taken to be the
            // full rewritten file and is renamed over flacFile; an empty one leaves flacFile as
            // the result.
            if (mFileTempSize > 0) {
            	
            	if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size > 0 : renaming temp");
            	
            	if (mFileTemp.renameTo(flacFile)) {
            		if (DebugLog.debugEnabled) Log.i("memotion", "Rename successful: reading update original");
            	} else {
            		if (DebugLog.debugEnabled) Log.w("memotion", "Rename failed: reading temp");
            	}
            } else {
            	if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size = 0 : reading original");
            }
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (CannotWriteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The handles must be closed before the readback opens the file again; the temp path
			// is deleted whether or not it was renamed.
			StreamUtils.closeQuietly(tempFile, flacRaf);
			mFileTemp.delete();
		}
		
		// read newly created MOOD_DATE and MOOD_TIME
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(flacFile, "rws");
			FlacTag tag = new FlacTagReader().read(raf);
			
			if (tag.hasField("MOOD_DATE") && tag.hasField("MOOD_TIME")) {
				SimpleDateFormat df = null;
				
				// Locale.US keeps the parsing of digits independent of the device locale. The
				// pattern expects the dash-separated time built above, so a stored time written
				// with colons fails to parse and the result stays null.
				df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);

				String mDate = null;

				mDate = tag.getFirst("MOOD_DATE").toString();
				String mTime = tag.getFirst("MOOD_TIME").toString();
				mDate = mDate + " " + mTime;
				
				// A parse failure is only logged, so callers see null exactly as if the fields
				// were missing.
				try {
					dateFromMood = df.parse(mDate);
					if (DebugLog.debugEnabled) Log.i("memotion", "createNewTag: date formatted ok: " + dateFromMood.toString());
				} catch (ParseException e) {
					if (DebugLog.debugEnabled) Log.w("memotion", "Date format checkTag");
				}
			} else {
				if (DebugLog.debugEnabled) Log.w("memotion", "MOOD_DATE &&  MOOD_TIME not detected: no structure");
			}
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(raf);
		}
		
		// dumpTags opens the file yet again, so this extra read happens only when debug logging is
		// on.
		if (DebugLog.debugEnabled) {
			TagUtils.dumpTags(flacFile);
			
			DebugLog.logElapsed("createNewTag", startMillis);
		}
		
		return dateFromMood;
	}
	
	/**
	 * Removes every value of the nine segment fields plus MOOD_VOTE_URL, MOOD_RATING and
	 * MOOD_ENCRYPT from the in-memory tag, so writeEmotions can start from empty. Transcript,
	 * contact, date and geo fields are kept.
	 */
	public static FlacTag clearMoodFields(FlacTag tag) {
		
		try {
			
			tag.deleteField("MOOD_OFFSET");
			tag.deleteField("MOOD_GROUP_PRIMARY");
			tag.deleteField("MOOD_GROUP_SECONDARY");
			tag.deleteField("MOOD_COMPOSIT_PRIMARY");
			tag.deleteField("MOOD_COMPOSIT_SECONDARY");
			tag.deleteField("MOOD_TEMPER_VALUE");
			tag.deleteField("MOOD_COMPOSURE_METER");
			tag.deleteField("MOOD_TEMPER_METER");
			tag.deleteField("MOOD_DURATION");
			tag.deleteField("MOOD_VOTE_URL");
			tag.deleteField("MOOD_RATING");
			tag.deleteField("MOOD_ENCRYPT");
            
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tag;
	}
	
	/**
	 * Reverses encryptAnalysis on flacFile. When MOOD_ENCRYPT is present, it reads each segment's
	 * nine values by index, deletes the fields, adds them back decrypted in the same order, drops
	 * the marker, and writes the tag through a temp file that is renamed over the file. Without
	 * the marker, the file is left alone. Any exception is printed, and the file stays as it was
	 * unless the rename had already happened.
	 */
	public static void decryptAnalysis(final File flacFile) {

		File mFileTemp = null;
		RandomAccessFile raf = null, rafTemp = null, rafFlac = null;
		
		try {
			
			ArrayList segments = new ArrayList();

			FlacTagReader reader = new FlacTagReader();
			raf = new RandomAccessFile(flacFile, "rws");
			FlacTag tag = reader.read(raf);

			// Read the saved fields
			
			if (tag.hasField("MOOD_ENCRYPT")) {
				
				// The number of MOOD_OFFSET values sets the number of segments. Every other
				// segment field must hold at least that many values, or get(i) throws and the
				// whole call ends without writing.
				List offsetFields = tag.getFields("MOOD_OFFSET");
				int analysisEntries = offsetFields.size();
				if (DebugLog.debugEnabled) Log.i("memotion", "analysis entries: " + analysisEntries);
				
				for (int i = 0; i < analysisEntries; i++) {
					AnalysisSegment item = new AnalysisSegment();
	
					List list = tag.getFields("MOOD_GROUP_PRIMARY");
					Object object = list.get(i);
					TagField field = ((TagField)object);
					// The TagField's toString is taken as the stored text, the same way every
					// other reader here takes it.
					String decrypter = field.toString();
					item.groupPrimary = decrypter;
					
					decrypter = tag.getFields("MOOD_GROUP_SECONDARY").get(i).toString();
					item.groupSecondary = decrypter;
					
					decrypter = tag.getFields("MOOD_COMPOSIT_PRIMARY").get(i).toString();
					item.compositPrimary = decrypter;
					
					decrypter = tag.getFields("MOOD_COMPOSIT_SECONDARY").get(i).toString();
					item.compositSecondary = decrypter;
					
					decrypter = tag.getFields("MOOD_TEMPER_VALUE").get(i).toString();
					item.temperValue = decrypter;
					
					decrypter = tag.getFields("MOOD_TEMPER_METER").get(i).toString();
					item.temperMeter = decrypter;
					
					decrypter = tag.getFields("MOOD_COMPOSURE_METER").get(i).toString();
					item.composureMeter = decrypter;
					
					decrypter = tag.getFields("MOOD_OFFSET").get(i).toString();
					item.offset = decrypter;
					
					decrypter = tag.getFields("MOOD_DURATION").get(i).toString();
					item.duration = decrypter;
	
					segments.add(item);
				}
				
				if (DebugLog.debugEnabled) Log.i("memotion", "segments: " + segments.size());
				
				// All old values are deleted before any decrypted value is added, so each field
				// ends with exactly one value per segment instead of old and new values mixed
				// together.
				tag.deleteField("MOOD_GROUP_PRIMARY");
				tag.deleteField("MOOD_GROUP_SECONDARY");
				tag.deleteField("MOOD_COMPOSIT_PRIMARY");
				tag.deleteField("MOOD_COMPOSIT_SECONDARY");
				tag.deleteField("MOOD_TEMPER_VALUE");
				tag.deleteField("MOOD_TEMPER_METER");
				tag.deleteField("MOOD_COMPOSURE_METER");
				tag.deleteField("MOOD_OFFSET");
				tag.deleteField("MOOD_DURATION");
				
				if (tag.hasField("MOOD_ENCRYPT")) {
					tag.deleteField("MOOD_ENCRYPT");
				}
				
				for(Iterator iterator = segments.iterator(); iterator.hasNext();) {
					AnalysisSegment item = (AnalysisSegment)iterator.next();
					
					// Each value is decrypted with a key built from fixed text around
					// DebugLog.getToken(). It must be the same key encryptAnalysis used, so the
					// token has to be unchanged between the two calls.
					tag.addField("MOOD_GROUP_PRIMARY", AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.groupPrimary));
					tag.addField("MOOD_GROUP_SECONDARY", AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.groupSecondary));
					tag.addField("MOOD_COMPOSIT_PRIMARY", AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.compositPrimary));
					tag.addField("MOOD_COMPOSIT_SECONDARY", AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.compositSecondary));
					tag.addField("MOOD_TEMPER_VALUE", AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.temperValue));
					tag.addField("MOOD_TEMPER_METER", AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.temperMeter));
					tag.addField("MOOD_COMPOSURE_METER", AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.composureMeter));
					tag.addField("MOOD_OFFSET", AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.offset));
					tag.addField("MOOD_DURATION", AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.duration));
				}

				if (DebugLog.debugEnabled) logTagItems(tag);
				
				// encryptAnalysis uses the same temp path, so the two methods must not run at the
				// same time.
				mFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/enc-temp.flac");
				
                FlacTagWriter writer = new FlacTagWriter();
                
                rafTemp = new RandomAccessFile(mFileTemp, "rws");
                rafFlac = new RandomAccessFile(flacFile, "rws");
                
                writer.write(tag, rafFlac, rafTemp);
                
                Long mFileTempSize = mFileTemp.length();
                
                if (DebugLog.debugEnabled) Log.i("memotion", "mFileTemp size:" + mFileTempSize);
                
                if (mFileTempSize > 0) {
                	
                	if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size > 0 : renaming temp");

                	if (mFileTemp.renameTo(flacFile)) {
                		if (DebugLog.debugEnabled) {
                			Log.i("memotion", "Rename successful: reading update original");
                			TagUtils.dumpTags(flacFile);
                		}
                	} else {
                		if (DebugLog.debugEnabled) {
                			Log.w("memotion", "Rename failed: reading temp");
                			TagUtils.dumpTags(mFileTemp);
                		}
                	}
                } else {
                	if (DebugLog.debugEnabled) {
                		Log.i("memotion", "TempFile size = 0 : reading original");
                		TagUtils.dumpTags(flacFile);
                	}
                }
                
                // The temp file is deleted right after the rename step; the finally block deletes
                // it again for the paths that end early.
                mFileTemp.delete();
				
			} else {
				if (DebugLog.debugEnabled) Log.w("memotion", "Not encrypted");
			}
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(raf, rafTemp, rafFlac);
			if (mFileTemp != null) {
				mFileTemp.delete();
			}
		}
	}
	
	/**
	 * Replaces the plain segment values of flacFile with ciphertext and adds MOOD_ENCRYPT "true",
	 * the marker that decryptAnalysis and getEmotions check. It returns without writing when the
	 * marker is already present, so values are never encrypted twice, or when there is no
	 * MOOD_OFFSET value. The finally block still closes the handle on both early returns.
	 */
	public static void encryptAnalysis(final File flacFile) {
		
		File mFileTemp = null;
		RandomAccessFile raf = null, rafTemp = null, rafFlac = null;
		
		try {
			
			ArrayList segments = new ArrayList();
			
			FlacTagReader reader = new FlacTagReader();
			raf = new RandomAccessFile(flacFile, "rws");
			FlacTag tag = reader.read(raf);
			
			if (tag.hasField("MOOD_ENCRYPT")) {
				if (DebugLog.debugEnabled) Log.w("memotion", "Already encrypted");
				return;
			}
				
			// The loop below needs every segment field to hold at least analysisEntries values. If
			// any holds fewer, get(i) throws, and the catch blocks end the call before anything is
			// written.
			int analysisEntries = tag.getFields("MOOD_OFFSET").size();
			if (DebugLog.debugEnabled) Log.i("memotion", "analysis entries: " + analysisEntries);
		
			if (analysisEntries == 0) {
				if (DebugLog.debugEnabled) Log.w("memotion", "No analysis to encrypt");
				return;
			}
			
			for (int i = 0; i < analysisEntries; i++) {
				AnalysisSegment item = new AnalysisSegment();
				item.groupPrimary = tag.getFields("MOOD_GROUP_PRIMARY").get(i).toString();
				item.groupSecondary = tag.getFields("MOOD_GROUP_SECONDARY").get(i).toString();
				item.compositPrimary = tag.getFields("MOOD_COMPOSIT_PRIMARY").get(i).toString();
				item.compositSecondary = tag.getFields("MOOD_COMPOSIT_SECONDARY").get(i).toString();
				item.temperValue = tag.getFields("MOOD_TEMPER_VALUE").get(i).toString();
				item.temperMeter = tag.getFields("MOOD_TEMPER_METER").get(i).toString();
				item.composureMeter = tag.getFields("MOOD_COMPOSURE_METER").get(i).toString();
				item.offset = tag.getFields("MOOD_OFFSET").get(i).toString();
				item.duration = tag.getFields("MOOD_DURATION").get(i).toString();

				segments.add(item);
			}
			
			if (DebugLog.debugEnabled) Log.i("memotion", "segments: " + segments.size());
			
			// Old values are all deleted first, so after re-adding, each field holds only
			// ciphertext, one value per segment, in the original order.
			tag.deleteField("MOOD_GROUP_PRIMARY");
			tag.deleteField("MOOD_GROUP_SECONDARY");
			tag.deleteField("MOOD_COMPOSIT_PRIMARY");
			tag.deleteField("MOOD_COMPOSIT_SECONDARY");
			tag.deleteField("MOOD_TEMPER_VALUE");
			tag.deleteField("MOOD_TEMPER_METER");
			tag.deleteField("MOOD_COMPOSURE_METER");
			tag.deleteField("MOOD_OFFSET");
			tag.deleteField("MOOD_DURATION");
			
			for(Iterator iterator = segments.iterator(); iterator.hasNext();) {
				AnalysisSegment item = (AnalysisSegment)iterator.next();
				
				// Encryption uses the same key construction as decryptAnalysis and getEmotions; a
				// change here must be matched in both of them.
				tag.addField("MOOD_GROUP_PRIMARY", AesCipher.encrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.groupPrimary));
				tag.addField("MOOD_GROUP_SECONDARY", AesCipher.encrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.groupSecondary));
				tag.addField("MOOD_COMPOSIT_PRIMARY", AesCipher.encrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.compositPrimary));
				tag.addField("MOOD_COMPOSIT_SECONDARY", AesCipher.encrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.compositSecondary));
				tag.addField("MOOD_TEMPER_VALUE", AesCipher.encrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.temperValue));
				tag.addField("MOOD_TEMPER_METER", AesCipher.encrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.temperMeter));
				tag.addField("MOOD_COMPOSURE_METER", AesCipher.encrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.composureMeter));
				tag.addField("MOOD_OFFSET", AesCipher.encrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.offset));
				tag.addField("MOOD_DURATION", AesCipher.encrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", item.duration));
			}

			// The marker is added only after every value has been replaced, so a failure above
			// leaves the file unmarked and unwritten.
			tag.addField("MOOD_ENCRYPT", "true");
			
			if (DebugLog.debugEnabled) logTagItems(tag);
			
			mFileTemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/enc-temp.flac");
            
            FlacTagWriter writer = new FlacTagWriter();
            
            rafTemp = new RandomAccessFile(mFileTemp, "rws");
            rafFlac = new RandomAccessFile(flacFile, "rws");
            
            writer.write(tag, rafFlac, rafTemp);
            
            Long mFileTempSize = mFileTemp.length();
            
            if (DebugLog.debugEnabled) Log.i("memotion", "mFileTemp size:" + mFileTempSize);
            
            if (mFileTempSize > 0) {
            	
            	if (DebugLog.debugEnabled) Log.i("memotion", "TempFile size > 0 : renaming temp");

            	// The rename replaces flacFile only when the writer produced a non-empty temp
            	// file, as in the other write paths.
            	if (mFileTemp.renameTo(flacFile)) {
            		if (DebugLog.debugEnabled) {
            			Log.i("memotion", "Rename successful: reading update original");
            			TagUtils.dumpTags(flacFile);
            		}
            	} else {
            		if (DebugLog.debugEnabled) {
            			Log.w("memotion", "Rename failed: reading temp");
            			TagUtils.dumpTags(mFileTemp);
            		}
            	}
            } else {
            	if (DebugLog.debugEnabled) {
            		Log.i("memotion", "TempFile size = 0 : reading original");
            		TagUtils.dumpTags(flacFile);
            	}
            }
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FieldDataInvalidException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(raf, rafTemp, rafFlac);
			if (mFileTemp != null) {
				mFileTemp.delete();
			}
		}
	}
	
	/**
	 * Logs every field id and its text at verbose level. The inner debug check keeps it quiet even
	 * when a caller does not check first.
	 */
	private static void logTagItems(FlacTag tag) {
		
		Iterator itr = tag.getFields();
		
		while (itr.hasNext()) {
			
			TagField field = (TagField) itr.next();
			
			String itemKey = field.getId();
			String itemValue = field.toString();
			
			if (DebugLog.debugEnabled) Log.v("memotion", "itr: " + itemKey + " : " + itemValue);
		}
	}
	
	/**
	 * Reads flacFile and returns each field as an "id : value" line followed by an empty line, so
	 * a tag with three fields yields six entries. It returns an empty list when the file cannot be
	 * read.
	 */
	public static ArrayList dumpTags(File flacFile) {
		
		ArrayList dumpLines = new ArrayList();
		
		FlacTagReader reader = new FlacTagReader();
		
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(flacFile, "rws");
			
			FlacTag tag = reader.read(raf);
			
			Iterator itr = tag.getFields();
			
			while (itr.hasNext()) {
				
				TagField field = (TagField) itr.next();
				
				String itemKey = field.getId();
				String itemValue = field.toString();
				
				if (DebugLog.debugEnabled) Log.v("memotion", "itr: " + itemKey + " : " + itemValue);
				dumpLines.add(itemKey + " : " + itemValue);
				dumpLines.add("");
			}
		} catch (CannotReadException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyNotFoundException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeQuietly(raf);
		}
		
		return dumpLines;
	}
	
	/**
	 * Builds one ImageEntry per MOOD_CONTACT_NAME value and pairs it by index with
	 * MOOD_CONTACT_ID. It returns null when there is no contact name. Every name needs an id at
	 * the same index, or get(i) throws, and this method does not catch that.
	 */
	public static ArrayList getContacts(FlacTag tag, Bitmap bitmap) {
		
		ArrayList contactsArray = null;
		
		if (tag.hasField("MOOD_CONTACT_NAME")) {
			
			int contactsEntries = tag.getFields("MOOD_CONTACT_NAME").size();
			
			if (DebugLog.debugEnabled) Log.v("memotion", "getContacts entries: " + contactsEntries);
			
			if (contactsEntries != 0) {
				contactsArray = new ArrayList();

				for (int i = 0; i < contactsEntries; i++) {
					ImageEntry ce = new ImageEntry();
					ce.subtitle = tag.getFields("MOOD_CONTACT_ID").get(i).toString();
					ce.title = tag.getFields("MOOD_CONTACT_NAME").get(i).toString();
					// Every entry gets the same Bitmap reference that was passed in.
					ce.image = bitmap;
					contactsArray.add(ce);
				}
			} else {
				if (DebugLog.debugEnabled) Log.w("memotion", "getContacts: entries 0");
			}
		} else {
			if (DebugLog.debugEnabled) Log.w("memotion", "getContacts: null");
		}
		
		return contactsArray;
	}
	
	/**
	 * Rebuilds the analysis segments from the tag's parallel fields, decrypting them when
	 * MOOD_ENCRYPT is present, and puts the vote URL and rating on the first segment. It returns
	 * null when MOOD_OFFSET is missing or its first value is exactly the failure marker; otherwise
	 * it returns one segment per MOOD_OFFSET value.
	 */
	public static ArrayList getEmotions(FlacTag tag) {
		
		if (tag.hasField("MOOD_OFFSET")) {
		
			// matches compares the whole value, so only an exact "failure" stops parsing; a
			// failure entry has no other segment fields to read.
			if (!tag.getFirst("MOOD_OFFSET").matches("failure")) {
				ArrayList segments = null;
				int analysisEntries = tag.getFields("MOOD_OFFSET").size();
				
				if (DebugLog.debugEnabled) Log.v("memotion", "getEmotions entries: " + analysisEntries);
				
				if (analysisEntries != 0) {
					segments = new ArrayList(analysisEntries);
					
					boolean isEncrypted = tag.hasField("MOOD_ENCRYPT");
					if (DebugLog.debugEnabled) Log.i("memotion", "encrypted: " + isEncrypted);
					
					for (int i = 0; i < analysisEntries; i++) {
						AnalysisSegment item = new AnalysisSegment();
						
						// If decrypting any field fails, the error is printed and the segment is
						// still added. Fields before the failing one are filled; the rest are not
						// set by this loop.
						if (isEncrypted) {
						
							try {
								item.groupPrimary = AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", tag.getFields("MOOD_GROUP_PRIMARY").get(i).toString());
								item.groupSecondary = AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", tag.getFields("MOOD_GROUP_SECONDARY").get(i).toString());
								item.compositPrimary = AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", tag.getFields("MOOD_COMPOSIT_PRIMARY").get(i).toString());
			                    item.compositSecondary = AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", tag.getFields("MOOD_COMPOSIT_SECONDARY").get(i).toString());
								item.temperValue = AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", tag.getFields("MOOD_TEMPER_VALUE").get(i).toString());
								item.composureMeter = AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", tag.getFields("MOOD_COMPOSURE_METER").get(i).toString());
								item.temperMeter = AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", tag.getFields("MOOD_TEMPER_METER").get(i).toString());
			                    item.offset = AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", tag.getFields("MOOD_OFFSET").get(i).toString());
								item.duration = AesCipher.decrypt("<key-prefix>" + DebugLog.getToken() + "<key-suffix>", tag.getFields("MOOD_DURATION").get(i).toString());
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							item.groupPrimary = tag.getFields("MOOD_GROUP_PRIMARY").get(i).toString();
	                        item.groupSecondary = tag.getFields("MOOD_GROUP_SECONDARY").get(i).toString();
	                        item.compositPrimary = tag.getFields("MOOD_COMPOSIT_PRIMARY").get(i).toString();
	                        item.compositSecondary = tag.getFields("MOOD_COMPOSIT_SECONDARY").get(i).toString();
	                        item.temperValue = tag.getFields("MOOD_TEMPER_VALUE").get(i).toString();
	                        item.composureMeter = tag.getFields("MOOD_COMPOSURE_METER").get(i).toString();
	                        item.temperMeter = tag.getFields("MOOD_TEMPER_METER").get(i).toString();
	                        item.offset = tag.getFields("MOOD_OFFSET").get(i).toString();
	                        item.duration = tag.getFields("MOOD_DURATION").get(i).toString();
						}
						
						segments.add(item);
					}
					
					// The vote URL and rating are read as plain text in both modes, because
					// encryptAnalysis never touches those two fields.
					if (!segments.isEmpty()) {
						((AnalysisSegment)segments.get(0)).voteUrl = tag.getFirst("MOOD_VOTE_URL");
						((AnalysisSegment)segments.get(0)).rating = tag.getFirst("MOOD_RATING");
					}
				} else {
					if (DebugLog.debugEnabled) Log.w("memotion", "getEmotions: entries 0");
				}
				
				return segments;
			}
		} else {
			if (DebugLog.debugEnabled) Log.w("memotion", "getEmotions: null");
		}
		
		return null;
	}

	/**
	 * Wraps the three strings in an EncoderConfig; writeTags later stores its date, time and
	 * version members as MOOD_DATE, MOOD_TIME and MOOD_VERSION.
	 */
	public static EncoderConfig createTimestampInfo(String date, String time, String version) {
		
		return new EncoderConfig(date, time, version);
	}

}
