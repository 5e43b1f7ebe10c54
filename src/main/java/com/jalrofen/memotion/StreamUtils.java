package com.jalrofen.memotion;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 Utils for handling input streams
 */

public final class StreamUtils {

	/**
	 * Returns "" for a null stream; line breaks are dropped, so "a\nb" becomes "ab".
	 */
	public static String readStream(InputStream in) throws IOException {
		String response = "";
		
		if (in != null) {
			BufferedReader reader;
			StringBuilder buffer = new StringBuilder();
			
			try {
				reader = new BufferedReader(new InputStreamReader(in));
				for (String line = null; (line = reader.readLine()) != null;) {
					buffer.append(line);
				}
				reader.close();
			} finally {
				in.close();
			}

			response = buffer.toString();
		}
		
		return response;
	}

	/**
	 * Closes each one that was opened (null ones are skipped); a failure to close is printed.
	 */
	public static void closeQuietly(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
