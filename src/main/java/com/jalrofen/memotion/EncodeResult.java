package com.jalrofen.memotion;

/**
 * encodeBlocks reports OK when the stream opens; encodeFile starts from FULL_ENCODE and only logs
 * its final status.
 */
public enum EncodeResult {
	/**
	 * An unknown error occurred.
	 */
	UNKNOWN,
	/**
	 * The whole file was encoded with no errors detected.
	 */
	FULL_ENCODE,
	/** An unspecified general error occurred. */
	GENERAL_ERROR,
	/** An unexpected internal error in the encoder engine occurred. */
	INTERNAL_ERROR,
	/**
	 * The file type is unsupported.
	 */
	UNSUPPORTED_FILE,
	/**
	 * A file I/O error occurred.
	 */
	FILE_IO_ERROR,
	/**
	 * The audio sample size is unsupported.
	 */
	UNSUPPORTED_SAMPLE_SIZE,
	/**
	 * Failed to create the output file.
	 */
	OUTPUT_FILE_ERROR,
	OK
}
