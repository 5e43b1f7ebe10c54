package com.jalrofen.memotion;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Copies one open file into another.
 */
final class FileCopier {

	/** Copies the whole source, from its offset 0, to the destination's current position. */
	void copy(RandomAccessFile source, RandomAccessFile destination) throws IOException {
		byte[] buffer = new byte[8192];
		// The source is rewound first, so its earlier position does not matter. The destination
		// advances by the whole source length.
		source.seek(0);
		int read;
		while ((read = source.read(buffer)) != -1) {
			destination.write(buffer, 0, read);
		}
	}
}
