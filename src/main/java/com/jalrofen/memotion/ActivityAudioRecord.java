package com.jalrofen.memotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;

import org.hermit.tricorder.soundview.SoundViewType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Recording screen: 8000 Hz mono 16-bit PCM from the microphone into a WAV file under
 * Memotion/Entries. Stop hands the file to FlacEncodeTask, or in lie-detector mode to
 * AudioUploadTask for a quick analysis.
 */
public class ActivityAudioRecord extends Activity {

	/**
	 * These are static, so the recorder thread, the listeners and the tasks share one set; a
	 * second instance overwrites them.
	 */
	static File wavFile;
	static File flacFile;
	static RandomAccessFile recordingOutput;
	static AudioRecord audioRecord;
	/**
	 * The buffer is at least 4096 bytes, which is 2048 samples or 0.256 s at 8000 Hz.
	 * getMinBufferSize returns a negative error code for an unsupported format, and max then
	 * yields 4096.
	 */
	static final int bufferSize = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
	static Recorder recorder;

	boolean isRecording;
	/** Plain recordings make a new entry, so the main screen rebuilds its list. */
	boolean notifyMainOnStart;
	private boolean lieDetector;
	ViewGroup viewContainer;
	Chronometer chronometer;
	SoundViewType pendingViewType;
	private LevelView levelView;
	private final PhoneStateListener phoneListener = new PhoneCallListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_record);
		lieDetector = getIntent().getBooleanExtra("lie_detector", false);
		// Lie-detector takes create no entry, so they leave the main list as it is.
		notifyMainOnStart = !lieDetector;
		viewContainer = (ViewGroup) findViewById(R.id.view_container);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		findViewById(R.id.record).setOnClickListener(new RecordClickListener(this));
		findViewById(R.id.stop).setOnClickListener(new StopButtonListener(this));
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy() {
		// A running take is stopped and handed on first, while audioRecord still exists; only then
		// is it released.
		stopRecording();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		super.onDestroy();
	}

	/** Marks the screen as recording, which keeps the display on. */
	static void setRecording(ActivityAudioRecord activity) {
		activity.isRecording = true;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** Opens the output file with a 44-byte WAV header whose two sizes are patched on stop. */
	static RandomAccessFile createRecordingOutput(String path) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			// Any earlier content is cut off, so the file holds only this take.
			file.setLength(0);
			file.writeBytes("RIFF");
			file.writeInt(0);
			file.writeBytes("WAVEfmt ");
			// RandomAccessFile writes big-endian, but WAV numbers are little-endian, so every int
			// and short is byte-reversed. This one is the fmt chunk size, 16.
			file.writeInt(Integer.reverseBytes(16));
			file.writeShort(Short.reverseBytes((short) 1));
			file.writeShort(Short.reverseBytes((short) 1));
			// The rate is 8000 Hz, so the byte rate is 8000 × 2 = 16000 for one 16-bit channel,
			// and the block align below is 2.
			file.writeInt(Integer.reverseBytes(8000));
			file.writeInt(Integer.reverseBytes(8000 * 2));
			file.writeShort(Short.reverseBytes((short) 2));
			file.writeShort(Short.reverseBytes((short) 16));
			file.writeBytes("data");
			// The header ends here: 12 + 24 + 8 = 44 bytes, so PCM data starts at offset 44.
			file.writeInt(0);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	static void configureRecorder() {
		recorder = new Recorder();
	}

	View createDisplayView() {
		levelView = new LevelView(this);
		return levelView;
	}

	void applyViewType(SoundViewType type) {
		if (DebugLog.debugEnabled) Log.i("memotion", "view type: " + type);
		// Only the AUD view type shows the level bar; every other type hides it.
		levelView.setVisibility(type == SoundViewType.AUD ? View.VISIBLE : View.GONE);
	}

	/** Stop button: ends the recording and closes the screen. */
	void stop() {
		stopRecording();
		finish();
	}

	/** Ends the recording and hands the file on to be encoded or analysed. */
	void stopRecording() {
		// Calls before a take starts and repeat calls do nothing, so onDestroy after the stop
		// button is harmless.
		if (!isRecording) {
			return;
		}
		isRecording = false;
		chronometer.stop();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This joins the recorder thread, so the byte count is final before it is handed on.
		int bytes = recorder.stop();
		if (lieDetector) {
			AudioUploadTask task = new AudioUploadTask(getApplicationContext(), recordingOutput, wavFile, bytes);
			// From Honeycomb on, execute() runs tasks one after another; the thread pool lets this
			// task run beside others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else task.execute();
		} else {
			// FlacEncodeTask rebuilds the list once the entry is written; a rebuild on the main
			// screen's return would tag the half-encoded file under the encoder.
			ActivityMainFragment.setRefreshRequired(false);
			FlacEncodeTask task = new FlacEncodeTask(getApplicationContext(), recordingOutput, wavFile, flacFile, bytes);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else task.execute();
		}
	}

	/** Reads the microphone into recordingOutput on its own thread and counts the bytes. */
	static final class Recorder implements Runnable {
		private Thread thread;
		private volatile boolean running;
		/**
		 * This is not volatile, but stop() reads it only after join(), which makes the thread's
		 * writes visible.
		 */
		private int recordedBytes;
		private volatile int level;

		void prepare() {
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED && DebugLog.debugEnabled) {
				Log.e("memotion", "AudioRecord not initialised");
			}
		}

		void start() {
			// The count is reset before the thread starts, so each take counts from zero.
			recordedBytes = 0;
			running = true;
			audioRecord.startRecording();
			thread = new Thread(this, "memotion-recorder");
			thread.start();
		}

		/** Returns the number of PCM bytes written after the header. */
		int stop() {
			// The loop notices this after its current read returns; join then waits for that.
			running = false;
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The microphone is stopped only after the thread has left its read loop.
			audioRecord.stop();
			return recordedBytes;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[bufferSize];
			while (running) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				// A zero or negative result (an error code) writes nothing, and the loop reads
				// again until stopped.
				if (read <= 0) {
					continue;
				}
				try {
					recordingOutput.write(buffer, 0, read);
					recordedBytes += read;
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write ends the loop, and recordedBytes keeps what was written
					// before it.
					running = false;
				}
				int peak = 0;
				// Samples are little-endian 16-bit, and i + 1 < read skips a trailing odd byte.
				// Bytes 0x00 0x80 give -32768, whose int abs is 32768, the largest peak.
				for (int i = 0; i + 1 < read; i += 2) {
					peak = Math.max(peak, Math.abs((short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8))));
				}
				// Only the peak of the latest buffer is kept; LevelView reads it from the UI
				// thread.
				level = peak;
			}
		}
	}

	/** The recording view: a bar as high as the latest peak level. */
	final class LevelView extends View {
		private final Paint paint = new Paint();

		LevelView(Context context) {
			super(context);
			paint.setColor(Color.rgb(0x38, 0x8A, 0xFC));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (recorder != null) {
				// A peak of 16384 of 32768 fills half the view's height.
				float height = getHeight() * recorder.level / 32768f;
				canvas.drawRect(0, getHeight() - height, getWidth(), getHeight(), paint);
			}
			if (isRecording) {
				// The view redraws every 100 ms while recording; after stop the last bar stays.
				postInvalidateDelayed(100);
			}
		}
	}
}
