/*
 * onCreate parses the song into an AudioCutter, or shows a message and finishes if it can't be
 * read. It sets both seek bars to span the song in milliseconds, with the end bar at the end. A
 * single listener redraws both time labels whenever either bar moves. The save button passes both
 * bar positions to save. save rejects an empty or reversed range, picks an unused file name,
 * writes the cut and inserts a MediaStore row describing it.
 */
package com.syvilin.aikamusiq.controller.ringtonemodule;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Cuts a part of the song whose path is the intent's data and saves it under AikaMusiq/Ringtones
 * on external storage, adds it to the media library as a ringtone, makes it the default ringtone
 * and finishes with RESULT_OK and the new row's Uri. When "was_get_content_intent" is set, the
 * Uri is only handed back, without changing the default.
 */
public class RingtoneEditActivity extends Activity {

	/**
	 * Created once in onCreate; save reuses its parsed layout for every cut.
	 */
	AudioCutter cutter;
	File source;
	SeekBar startBar;
	SeekBar endBar;
	TextView startTime;
	TextView endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtone_edit);

		// The song's path comes as a plain Uri.parse(path), kept whole: a '#' or '%' in a name is
		// no fragment or escape.
		Uri data = getIntent().getData();
		source = new File(data.getScheme() == null ? data.toString() : data.getPath());
		try {
			cutter = new AudioCutter(source);
		} catch (IOException e) {
			Toast.makeText(this, R.string.ringtone_cannot_read, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Bar positions are milliseconds, so progress maps directly to the times passed to save.
		int duration = (int) cutter.getDurationMs();

		((TextView) findViewById(R.id.songName)).setText(source.getName() + " (" + formatTime(duration) + ")");
		startTime = (TextView) findViewById(R.id.startTime);
		endTime = (TextView) findViewById(R.id.endTime);
		startBar = (SeekBar) findViewById(R.id.startBar);
		endBar = (SeekBar) findViewById(R.id.endBar);

		SeekBar.OnSeekBarChangeListener showTimes = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				startTime.setText(getString(R.string.ringtone_start, formatTime(startBar.getProgress())));
				endTime.setText(getString(R.string.ringtone_end, formatTime(endBar.getProgress())));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		startBar.setOnSeekBarChangeListener(showTimes);
		endBar.setOnSeekBarChangeListener(showTimes);
		startBar.setMax(duration);
		endBar.setMax(duration);
		// The default selection is the whole song.
		endBar.setProgress(duration);
		// Called by hand once so both labels show before any bar moves.
		showTimes.onProgressChanged(startBar, 0, false);

		((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(startBar.getProgress(), endBar.getProgress());
			}
		});
	}

	static String formatTime(long ms) {
		// Example: 65000 ms prints "1:05.0"; the width of 4 pads seconds under ten with a zero.
		return String.format(Locale.US, "%d:%04.1f", ms / 60000, (ms % 60000) / 1000.0);
	}

	void save(long startMs, long endMs) {
		// Equal positions count as empty and are refused.
		if (endMs <= startMs) {
			Toast.makeText(this, R.string.ringtone_end_before_start, Toast.LENGTH_SHORT).show();
			return;
		}
		// Drops the last extension: "song.mp3" becomes "song ringtone".
		String name = source.getName().replaceFirst("\\.[^.]*$", "") + " ringtone";
		String ext = cutter.isWav() ? ".wav" : ".mp3";
		File dir = new File(Environment.getExternalStorageDirectory(), "AikaMusiq/Ringtones");
		File out = new File(dir, name + ext);
		// Example: if "song ringtone.mp3" exists, this tries "song ringtone 2.mp3", then 3, and so
		// on.
		for (int i = 2; out.exists(); i++) {
			out = new File(dir, name + " " + i + ext);
		}
		try {
			// The result of mkdirs is ignored; a missing directory makes cut throw when it opens
			// the output.
			dir.mkdirs();
			cutter.cut(startMs, endMs, out);
		} catch (IOException e) {
			// Removes any partial output.
			out.delete();
			Toast.makeText(this, R.string.ringtone_save_failed, Toast.LENGTH_LONG).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, out.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, out.getName().replaceFirst("\\.[^.]*$", ""));
		values.put(MediaStore.MediaColumns.MIME_TYPE, cutter.isWav() ? "audio/x-wav" : "audio/mpeg");
		values.put(MediaStore.Audio.Media.SIZE, out.length());
		// The duration comes from the selection, not from the frames actually written.
		values.put(MediaStore.Audio.Media.DURATION, endMs - startMs);
		values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		Uri newUri = getContentResolver().insert(
				MediaStore.Audio.Media.getContentUriForPath(out.getAbsolutePath()), values);

		// A null Uri means the row was not added, so the default is left alone.
		int message = newUri == null ? R.string.ringtone_not_default : R.string.ringtone_saved;
		if (newUri != null && !getIntent().getBooleanExtra("was_get_content_intent", false)) {
			try {
				RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
			} catch (RuntimeException e) {
				message = R.string.ringtone_not_default;
			}
		}
		Toast.makeText(this, getString(message, out.getName()), Toast.LENGTH_LONG).show();
		// RESULT_OK is returned even when newUri is null.
		setResult(RESULT_OK, new Intent().setData(newUri));
		finish();
	}
}
