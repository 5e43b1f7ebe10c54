/*
 * Converts a mono 8000 Hz 16-bit WAV file into a FLAC file with the javaflacencoder library.
 * encodeFile stores the output file, sets the stream format, then calls encodeBlocks to configure
 * sampleProcessor and open the output stream. It then reads the input in 16384-byte chunks, turns
 * them into samples, feeds and encodes them, and finishes the stream. The outcome is only logged;
 * outputFile is returned without a status.
 */
package com.jalrofen.memotion;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLACEncoder;
import net.sourceforge.javaflacencoder.FLACFileOutputStream;
import net.sourceforge.javaflacencoder.StreamConfiguration;

@SuppressWarnings("ConstantConditions")
public final class FlacEncoder {

	FLACEncoder sampleProcessor = null;
	StreamConfiguration blockEncoder = null;
	EncodingConfiguration residualCoder = null;
	java.io.File outputFile = null;
	FLACFileOutputStream outputStream = null;

	int sampleCount = 0;
	/**
	 * When true, encodeFile uses the encoder's threaded t_encodeSamples instead of encodeSamples;
	 * the constructor sets it to true.
	 */
	boolean useAlternateMode;

	public FlacEncoder() {
		this.sampleProcessor = new FLACEncoder();
		this.blockEncoder = new StreamConfiguration();
		this.residualCoder = new EncodingConfiguration();
		this.useAlternateMode = true;
	}

	public File encodeFile(File inputFile, File outputFile) {
		EncodeResult status = EncodeResult.FULL_ENCODE;
		this.outputFile = outputFile;

		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(inputFile);
		} catch (FileNotFoundException e1) {
			status = EncodeResult.FILE_IO_ERROR;
			e1.printStackTrace();
		}

		try {
		/*
		 * Open the flac stream for write
		 */
			this.blockEncoder.setChannelCount(1);
			this.blockEncoder.setSampleRate(8000);
			this.blockEncoder.setBitsPerSample(16);
			// encodeBlocks reads outputFile and blockEncoder, so it must follow the assignments
			// above.
			if (DebugLog.debugEnabled) {
				Log.v("memotion", "openStream(): " + this.encodeBlocks());
			} else {
				this.encodeBlocks();
			}

		/*
		 * Build the raw - byte array
		 */
			final byte[] data = new byte[16384];
			final int[] uncompressedData = new int[(16384 / 2)];
			int remainingSamples = 0;
			int totalSamples = 0;
			int lastLength;
			int k;
			this.blockEncoder.getChannelCount();
			// The 44-byte WAV header is not audio.
			inputStream.skip(44);

			while (true) {
				lastLength = inputStream.read(data, 0, 16384);
				if (lastLength == -1) {
					break;
				}

				// Converts the byte count to a sample count, rounding down: a full 16384-byte read
				// gives 8192 samples, and a 3-byte read gives 1.
				lastLength /= 2;

				// Combine each little-endian byte pair into one signed 16-bit sample
				for (int si = 0; si < 1 * lastLength; si++) {
					k = 0;

					for (int bi = 0; bi < 2; ++bi) {
						// The low byte is masked to stay unsigned, and the high byte keeps its
						// sign through the shift. For example, bytes 0x34, 0xFF give 0x34 |
						// 0xFFFFFF00, which is -204.
						k |= (bi == (2 - 1) ? data[si * 2 + bi] << (bi * 8) : (data[si * 2 + bi] & 255) << (bi * 8));
					}

					uncompressedData[si] = k;
				}

				if (lastLength > 0) {
					this.sampleProcessor.addSamples(uncompressedData, lastLength);
					remainingSamples += lastLength;
				}

				// The threaded encoder queues at most 5 blocks before it waits.
				if (this.useAlternateMode) {
					// The encoder may take fewer samples than are queued. The count it returns is
					// subtracted, and the rest are offered again in the next round.
					remainingSamples -= this.sampleProcessor.t_encodeSamples(remainingSamples, false, 5);
				} else {
					remainingSamples -= this.sampleProcessor.encodeSamples(remainingSamples, false);
				}

				totalSamples += remainingSamples;
			}

			if (this.useAlternateMode) {
				// true marks the end of input, so queued samples short of a full block are encoded
				// as well.
				this.sampleProcessor.t_encodeSamples(remainingSamples, true, 5);
			} else {
				this.sampleProcessor.encodeSamples(remainingSamples, true);
			}
			this.sampleCount = totalSamples + remainingSamples;

		} catch (IOException io_e) {
			io_e.printStackTrace();
			status = EncodeResult.FILE_IO_ERROR;
		} catch (Exception e) {
			status = EncodeResult.GENERAL_ERROR;
			String msg = e.getMessage();
			if (msg == null) {
				e.printStackTrace();
			} else {
				// An exception whose message is exactly the name UNSUPPORTED_SAMPLE_SIZE is
				// reported as that status rather than GENERAL_ERROR.
				if (msg.equals(EncodeResult.UNSUPPORTED_SAMPLE_SIZE.name())) {
					status = EncodeResult.UNSUPPORTED_SAMPLE_SIZE;
				}
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (this.outputStream != null) {
					this.outputStream.close();
				}
			} catch (IOException ignore) {
			}
		}

		if (DebugLog.debugEnabled) {
			Log.v("memotion", "flacEncoder status: " + status);
		}
		return outputFile;
	}

	/**
	 * Applies the stream and encoding settings and combines both results, so either failure gives
	 * INTERNAL_ERROR before the output file is touched. Otherwise it creates the output stream at
	 * outputFile and opens the FLAC stream on it. A create failure maps to OUTPUT_FILE_ERROR and
	 * an open failure to INTERNAL_ERROR.
	 */
	private EncodeResult encodeBlocks() {
		EncodeResult rtn = EncodeResult.OK;

		boolean result = this.sampleProcessor.setStreamConfiguration(this.blockEncoder);
		if (DebugLog.debugEnabled) {
			Log.v("memotion", "result: " + result + " : " + rtn);
		}

		result &= this.sampleProcessor.setEncodingConfiguration(this.residualCoder);
		if (DebugLog.debugEnabled) {
			Log.v("memotion", "result: " + result + " : " + rtn);
		}

		if (!result) {
			rtn = EncodeResult.INTERNAL_ERROR;
		} else {

			this.outputStream = null;
			try {
				this.outputStream = new FLACFileOutputStream(this.outputFile.getPath());
			} catch (IOException io_e) {
				rtn = EncodeResult.OUTPUT_FILE_ERROR;
				io_e.printStackTrace();
			}

			if (rtn == EncodeResult.OK) {

				this.sampleProcessor.setOutputStream(this.outputStream);

				try {

					this.sampleProcessor.openFLACStream();

				} catch (IOException io_e) {
					io_e.printStackTrace();
					rtn = EncodeResult.INTERNAL_ERROR;
				}
			} else {
				rtn = EncodeResult.OUTPUT_FILE_ERROR;
			}
		}

		return rtn;
	}
}
