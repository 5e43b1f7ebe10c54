package com.jalrofen.memotion;

import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FLAC helpers for uploads.
 */
final class FlacUtils {

	/**
	 * Writes a copy of the entry that keeps only the "fLaC" marker, the STREAMINFO block and the
	 * audio frames, so an upload carries no tags or pictures. Returns null when the file is not a
	 * FLAC or cannot be copied.
	 */
	static File createTempFlac(File flacFile) {
		// The name is fixed, so each call overwrites the previous temporary copy.
		File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Memotion/Entries/speech-temp.flac");
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(flacFile));
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] marker = new byte[4];
				in.readFully(marker);
				if (!"fLaC".equals(new String(marker, "US-ASCII"))) {
					return null;
				}
				out.write(marker);
				boolean last = false;
				while (!last) {
					// Block header: top bit means last block, the next 7 bits are the type, and
					// the low 24 bits are the body length. For example, 0x80000022 is the last
					// block, type 0, 34 bytes.
					int header = in.readInt();
					last = (header & 0x80000000) != 0;
					int type = (header >>> 24) & 0x7F;
					// Every metadata block is read so the stream reaches the first audio frame;
					// only STREAMINFO is written.
					byte[] body = new byte[header & 0xFFFFFF];
					in.readFully(body);
					// STREAMINFO is block 0 and comes first; it becomes the only, so the last, block.
					if (type == 0) {
						int newHeader = 0x80000000 | body.length;
						out.write(new byte[] { (byte) (newHeader >>> 24), (byte) (newHeader >>> 16), (byte) (newHeader >>> 8), (byte) newHeader });
						out.write(body);
					}
				}
				// What follows the last metadata block is the audio frames, copied unchanged.
				copyRest(in, out);
			} finally {
				in.close();
				out.close();
			}
			return temp;
		} catch (IOException e) {
			if (DebugLog.debugEnabled) Log.e("memotion", "createTempFlac: " + e.getMessage());
			temp.delete();
			return null;
		}
	}

	private static void copyRest(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
