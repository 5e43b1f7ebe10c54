package com.jalrofen.memotion;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressWarnings("ConstantConditions")
public final class FlacEncoder {

	a.l sampleProcessor = null;
	a.z blockEncoder = null;
	a.i residualCoder = null;
	java.io.File outputFile = null;
	a.m outputStream = null;

	int sampleCount = 0;
	boolean useAlternateMode;

	public FlacEncoder() {
		this.sampleProcessor = new a.l();
		this.blockEncoder = new a.z();
		this.residualCoder = new a.i();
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
			this.blockEncoder.f();
			this.blockEncoder.h();
			this.blockEncoder.a();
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
			this.blockEncoder.c();

			while (true) {
				lastLength = inputStream.read(data, 0, 16384);
				if (lastLength == -1) {
					break;
				}

				lastLength /= 2;

				// Combine each little-endian byte pair into one signed 16-bit sample
				for (int si = 0; si < 1 * lastLength; si++) {
					k = 0;

					for (int bi = 0; bi < 2; ++bi) {
						k |= (bi == (2 - 1) ? data[si * 2 + bi] << (bi * 8) : (data[si * 2 + bi] & 255) << (bi * 8));
					}

					uncompressedData[si] = k;
				}

				if (lastLength > 0) {
					this.sampleProcessor.a(uncompressedData, lastLength);
					remainingSamples += lastLength;
				}

				if (this.useAlternateMode) {
					remainingSamples -= this.sampleProcessor.a(remainingSamples, false);
				} else {
					remainingSamples -= this.sampleProcessor.b(remainingSamples, false);
				}

				totalSamples += remainingSamples;
			}

			if (this.useAlternateMode) {
				this.sampleProcessor.a(remainingSamples, true);
			} else {
				this.sampleProcessor.b(remainingSamples, true);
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

	private EncodeResult encodeBlocks() {
		EncodeResult rtn = EncodeResult.OK;

		boolean result = this.sampleProcessor.a(this.blockEncoder);
		if (DebugLog.debugEnabled) {
			Log.v("memotion", "result: " + result + " : " + rtn);
		}

		result &= this.sampleProcessor.a(this.residualCoder);
		if (DebugLog.debugEnabled) {
			Log.v("memotion", "result: " + result + " : " + rtn);
		}

		if (!result) {
			rtn = EncodeResult.INTERNAL_ERROR;
		} else {

			this.outputStream = null;
			try {
				this.outputStream = new a.m(this.outputFile.getPath());
			} catch (IOException io_e) {
				rtn = EncodeResult.OUTPUT_FILE_ERROR;
				io_e.printStackTrace();
			}

			if (rtn == EncodeResult.OK) {

				this.sampleProcessor.a(this.outputStream);

				try {

					this.sampleProcessor.a();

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
