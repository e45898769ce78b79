/*
 * Runs the karaoke recording screen, which swaps between a recording fragment and a recorded-files
 * list fragment in one container. It also drives an elapsed-time display while a take records, and
 * it saves, renames or discards takes under the AikaMusiq/RecordList folder on external storage.
 * The current take's path lives in the list fragment's mFileName: AudioPath sets it, and
 * renameAudio and deleteFile later read it, so a path must exist before either runs. Queue
 * playback is mirrored from the shared GlobalClass object, and handlers installed on it let the
 * media service push song changes and progress here. The switched flag records which fragment is
 * showing and decides what the back key does.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.QueueSongsAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.servicemodule.ProVersion;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.model.RecordList;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import omrecorder.AudioChunk;
import omrecorder.PullTransport;
import omrecorder.Recorder;

public class KaraokeRecorderActivity extends FragmentActivity implements PullTransport.OnAudioChunkPulledListener
{

	String LOG_TAG = "AudioRecordTest";

	public ImageButton mRecordButton = null;

	public Recorder mRecorder = null;

	boolean mStartRecording = true;
	/**
	 * Text state of the recorder; recorderReset puts it back to "start".
	 */
	String Recording = "start";

	boolean mStartPlaying = true;

	public LayoutInflater inflater = null;

	Activity activity;

	ImageButton reocodedList, recordStop, recordReset, recentPlay, queue;

	QueueSongsAdapter PlaylistAdapter;

	TextView voice, songname, duration, textDuration, textBufferDuration,
			recordStopText, recordResetText, titlePlayList;

	SeekBar progressBar;

	public File uniqueRecordDirectory;

	/**
	 * Set once in onCreate, so onResume installs the notify handler only if MediaService was
	 * already running when this activity was created.
	 */
	boolean isServiceRunning = false;

	FrameLayout mainlay;

	LinearLayout mainViewKaraoke, contentView;

	public Handler customHandler;

	/**
	 * Elapsed recording time computed by the timer runnable on each pass.
	 */
	long timeInMilliseconds = 0L;

	AlertDialog songDialog;

	long updatedTime = 0L;

	long startTime = 0L;

	/**
	 * Added to the running segment by the timer; recorderReset zeroes it so a new take starts at
	 * 00:00:00.
	 */
	long pauseTime = 0L;

	Animation blink;

	ImageButton btnPlay, btnPause, btnNext, btnPrevious;

	/**
	 * Becomes true once the first progress message from the service has been handled.
	 */
	boolean notifyData = false;

	/**
	 * True while the recorded-list fragment is in the container; onBackPressed uses it to step
	 * back to the recording view instead of leaving the activity.
	 */
	boolean switched = false;

	AdView myAdView;

	AdRequest adRequest;

	public GlobalClass globalVariable;

	FragmentTransaction mFragmentTransaction;

	FragmentManager mFragmentManager;

	FragmentRecordingList fragmentRecordingList;

	FragmentRecordingView fragmentRecordingView;

	RelativeLayout recorder_main, titlebar;

	Context cont;

	MFavoritePreference sharedPreference;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.karoke_recorder);
		customHandler = new Handler();
		// The cast requires the application object to be a GlobalClass; otherwise onCreate fails
		// with a ClassCastException.
		globalVariable = (GlobalClass) getApplicationContext();
		activity = this;
		cont = this;
		sharedPreference = new MFavoritePreference();

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titlePlayList = (TextView) findViewById(R.id.titlePlaylist);
		queue = (ImageButton) findViewById(R.id.queue);
		reocodedList = (ImageButton) findViewById(R.id.reocodedList);
		mainlay = (FrameLayout) findViewById(R.id.mainlay);
		mainViewKaraoke = (LinearLayout) findViewById(R.id.mainview);
		myAdView = (AdView) findViewById(R.id.adView);
		titlebar = (RelativeLayout) findViewById(R.id.titlebar);

		isServiceRunning = globalVariable.isServiceRunning(
				MediaService.class.getName(), getApplicationContext());
		blink = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.blink);
		contentView = (LinearLayout) findViewById(R.id.contentView);
		fragmentRecordingList = new FragmentRecordingList();

		fragmentRecordingView = new FragmentRecordingView();
		mFragmentManager = getSupportFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// The recording view is the first fragment shown; the list fragment is only attached on
		// demand.
		mFragmentTransaction.replace(R.id.contentView, fragmentRecordingView)
				.commit();

		reocodedList.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v)
			{
				// The list is rebuilt from the folder on every tap, so takes saved since the last
				// visit appear.
				fragmentRecordingList.data = createRecordList();
				if (fragmentRecordingList.data != null
						&& fragmentRecordingList.data.size() > 0)
				{
					// Resetting first stops any take in progress and the timer before the
					// recording view is replaced.
					recorderReset();
					queue.setVisibility(View.GONE);
					reocodedList.setVisibility(View.GONE);
					titlePlayList.setText("Recorded List");
					switched = true;
					mFragmentTransaction = mFragmentManager.beginTransaction();
					mFragmentTransaction.replace(R.id.contentView,
							fragmentRecordingList).commit();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				} else
				{
					Toast.makeText(activity, "Recorded list is empty",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		queue.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v)
			{
				// The queue dialog is only opened when there is at least one queued song to list.
				if (globalVariable.PLAY_SONGS_LIST != null
						&& globalVariable.PLAY_SONGS_LIST.size() > 0)
				{
					queueOverlay();
				} else
				{
					Toast.makeText(KaraokeRecorderActivity.this,
							"Songs list is empty", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns the recorder controls to idle. stopRecording runs only when a recorder exists
	 * because it dereferences mRecorder. The timer callbacks are removed, the blinking animations
	 * are cleared and the display is zeroed.
	 */
	public void recorderReset()
	{
		if (mRecorder != null)
		{
			stopRecording();
		}
		recordStopText.setVisibility(View.GONE);
		recordResetText.setVisibility(View.GONE);
		recordReset.setVisibility(View.GONE);
		recordStop.setVisibility(View.GONE);
		// Removing the callbacks is the only thing that stops the self-reposting timer runnable.
		customHandler.removeCallbacks(updateTimerThread1);
		mRecordButton.clearAnimation();
		duration.clearAnimation();
		pauseTime = 0L;
		duration.setText("00:00:00");
		mRecordButton.setTag("stop");
		mRecordButton.setImageResource(R.drawable.mic_96x96_red);
		voice.setText("Voice");
		Recording = "start";

	}

	/**
	 * Offers the pro upgrade: the positive button opens ProVersion, and the negative button only
	 * closes the dialog.
	 */
	public void showProAlert(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Subscribe Pro version");
		builder.setMessage(message);
		builder.setPositiveButton("Go to Proversion",
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(getApplicationContext(),
								ProVersion.class);
						startActivity(intent);
					}
				});
		builder.setNegativeButton("No Thanks",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

		builder.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Bitmap background = globalVariable.getBackground();
		mainlay.setBackgroundDrawable(new BitmapDrawable(getResources(),
				background));
		ColorModel colorModel = globalVariable.getColorModel();
		// pcolor is used as a colour resource id, so it must name a colour resource.
		titlebar.setBackgroundColor(ContextCompat.getColor(KaraokeRecorderActivity.this,colorModel.pcolor));
		globalVariable.addFreeDetails = sharedPreference
				.getAddetails(getApplicationContext());
		if (myAdView != null)
		{
			// Without ads, the ad view is hidden and the main view is stretched to fill the frame
			// with no margins.
			if (globalVariable.addFreeDetails == true)
			{
				myAdView.setVisibility(View.GONE);
				FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParam.setMargins(0, 0, 0, 0);
				mainViewKaraoke.setLayoutParams(layoutParam);
			} else
			{
				myAdView.setVisibility(View.VISIBLE);

				adRequest = new AdRequest.Builder().build();

				// start loading Ad in the background...
				myAdView.loadAd(adRequest);

			}
		}
		// The service-to-screen handler is only installed when the service was running at creation
		// time.
		if (isServiceRunning)
		{
			updateUI();
			globalVariable.NOTIFYHANDLER_HANDLER = new Handler()
			{
				public void handleMessage(Message msg)
				{
					// msg.obj must be an Integer holding a handlerActions ordinal; any other
					// object type throws a ClassCastException here.
					int action = (Integer) msg.obj;
					Log.e("Player", "NOTIFYHANDLER_HANDLER");
					if (action == GlobalClass.handlerActions.changeUI.ordinal())
					{
						Log.e("Player", "changeUI");
						updateUI();
						Log.e("player = ", "change button 2");
						changeButton();
						// update user interface(CHANGE PLAY BUTTON)
					} else if (action == GlobalClass.handlerActions.changeButton.ordinal())
					{
						Log.e("Player", "changeButton 0");
						// change play button value
						changeButton();
					}
				}

			};
		}
		// Restores the current song title and last progress after returning to the screen, but
		// only when a song index has been chosen.
		if (globalVariable.PLAY_SONGS_LIST != null
				&& globalVariable.PLAY_SONGS_LIST.size() > 0
				&& globalVariable.SONG_NUMBER > -1)
		{

			songname.setText(globalVariable.PLAY_SONGS_LIST.get(
					globalVariable.SONG_NUMBER).getTitle());
			// A progress of zero or less is left untouched rather than written to the bar.
			if (globalVariable.lastDuration > 0)
				progressBar.setProgress(globalVariable.lastDuration);
		}
	}

	public void onBackPressed()
	{

		if (switched)
		{
			// The list fragment's playback flag is cleared and the queue and list buttons come
			// back before the recording view is restored.
			switched = false;
			fragmentRecordingList.playing = false;
			queue.setVisibility(View.VISIBLE);
			reocodedList.setVisibility(View.VISIBLE);
			titlePlayList.setText("Karaoke Record");
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.contentView,
					fragmentRecordingView).commit();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			// The list fragment's player is stopped and released so a recorded take does not keep
			// playing after leaving the list.
			if (fragmentRecordingList.mPlayer != null)
			{
				fragmentRecordingList.mPlayer.stop();
				fragmentRecordingList.mPlayer.release();
				fragmentRecordingList.mPlayer = null;
			}
			fragmentRecordingList.seekBar.setProgress(0);

		} else
		{
			// On the recording view, back closes the activity and resets the recorder so a take in
			// progress is stopped.
			super.onBackPressed();
			recorderReset();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}

	}

	/**
	 * Indexes PLAY_SONGS_LIST directly, so it needs the list to be non-null and SONG_NUMBER to be
	 * a valid index. It refreshes the title, the progress handler and the play/pause buttons.
	 */
	public void updateUI()
	{
		String name = globalVariable.PLAY_SONGS_LIST.get(
				globalVariable.SONG_NUMBER).getTitle();
		songname.setText(name);
		notifyFunction();
		changeButton();
	}

	/**
	 * The progress handler is only replaced while a song plays. When paused, any handler installed
	 * earlier stays in place.
	 */
	public void notifyFunction()
	{
		if (!globalVariable.SONG_PAUSED)
		{
			globalVariable.PROGRESSBAR_HANDLER = new Handler()
			{
				public void handleMessage(Message msg)
				{
					// Expected layout of the message array: element 0 is formatted into the
					// buffer-duration text, element 1 into the duration text, and element 2 is the
					// raw seek bar progress.
					Integer[] progressBarData = (Integer[]) msg.obj;
					notifyData = true;
					textBufferDuration.setText(globalVariable
							.getDuration(progressBarData[0]));
					textDuration.setText(globalVariable.getDuration(progressBarData[1]));
					progressBar.setProgress(progressBarData[2]);

				}
			};
		}
	}

	/**
	 * Shows whichever of play or pause is not the current state, then redraws the open queue list
	 * so its rows reflect the change.
	 */
	public void changeButton()
	{

		if (globalVariable.SONG_PAUSED)
		{
			btnPause.setVisibility(View.GONE);
			btnPlay.setVisibility(View.VISIBLE);

		} else
		{
			btnPause.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.GONE);

		}
		if (PlaylistAdapter != null)
		{
			PlaylistAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns an empty list, not null, when the folder is missing or unreadable. Entries come out
	 * in the reverse of the order listFiles returned them.
	 */
	public ArrayList<RecordList> createRecordList()
	{
		File localRoot = Environment.getExternalStorageDirectory();
		// Joining the parent and the name rebuilds the storage root path, to which the
		// AikaMusiq/RecordList subfolders are appended.
		String localRootPath = localRoot.getParent() + File.separator
				+ localRoot.getName();

		File dir = new File(localRootPath + File.separator + "AikaMusiq"
				+ "/" + "RecordList");
		ArrayList<RecordList> recordList = new ArrayList<RecordList>();
		if (dir.exists())
		{
			File directory = new File(dir.getPath());
			File[] files = directory.listFiles();
			// listFiles gives null when the folder cannot be read.
			for (int i = 0; files != null && i < files.length; i++)
			{

				File song = files[i];
				RecordList record = new RecordList();
				record.name = song.getName();
				record.path = song.getAbsolutePath();
				recordList.add(record);
			}
		}
		Collections.reverse(recordList);
		return recordList;
	}

	/**
	 * Releases the list fragment's player if there is one and always clears the reference, so
	 * later checks see no player.
	 */
	public void stopPlaying()
	{
		if (fragmentRecordingList.mPlayer != null)
		{
			fragmentRecordingList.mPlayer.release();
		}
		fragmentRecordingList.mPlayer = null;
	}

	/**
	 * Creates the RecordList folder lazily on first use. It builds a path of the form AikaRecord
	 * plus day_month_year_hour:minute:second.millis plus .mp3, where hh is the 12-hour field, and
	 * stores it as the current take for later save or delete.
	 */
	public String AudioPath()
	{
		if (uniqueRecordDirectory == null)
		{
			uniqueRecordDirectory = createUniqueDirectory("RecordList");
		}
		DateFormat df = new SimpleDateFormat("dd_MM_yyyy_hh:mm:ss.SSS");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		String filename = "AikaRecord" + df.format(calendar.getTime());
		File file = new File(uniqueRecordDirectory.getPath(), "/" + filename
				+ ".mp3");

		fragmentRecordingList.mFileName = file.getAbsolutePath();
		return fragmentRecordingList.mFileName;

	}

	/**
	 * Kept as a field so the save and cancel listeners can dismiss the dialog they belong to.
	 */
	AlertDialog createDialog;

	/**
	 * An empty name means a fresh take is being saved. A non-empty name means an existing file is
	 * being renamed, so the field is prefilled and the title row hidden.
	 */
	public void recordSaveOverlay(String name)
	{
		AlertDialog.Builder mbuild = new AlertDialog.Builder(this);

		View appListView = inflater.inflate(R.layout.record_create, null);
		mbuild.setView(appListView);
		mbuild.setCancelable(false);
		createDialog = mbuild.create();
		createDialog.show();
		Window window = createDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);

		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		final Button cancel = (Button) appListView.findViewById(R.id.cancel);
		final Button save = (Button) appListView.findViewById(R.id.save);
		final TextView titleName = (TextView) appListView
				.findViewById(R.id.titleName);
		final EditText fileName = (EditText) appListView
				.findViewById(R.id.fileName);
		

		TextView titleName1 = (TextView) appListView.findViewById(R.id.titleName);
		ColorModel colorModel = globalVariable.getColorModel();
		titleName1.setBackgroundColor(ContextCompat.getColor(KaraokeRecorderActivity.this,colorModel.scolor));
		
		if (name.length() > 0)
		{
			fileName.setText(name);
			titleName.setVisibility(View.GONE);
		}

		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This reads the outer name parameter, because the local of the same name is
				// declared only on the next lines. For example, an outer name of "take1" gives
				// rename 1, which yields the "Renamed" toast and leaves the karaoke count
				// unchanged.
				int rename = 0;
				if (name.length() > 0)
					rename = 1;
				String name = fileName.getText().toString();
				// An empty entry keeps the dialog open and only shows a toast.
				if (name.length() > 0)
				{
					createDialog.dismiss();
					renameAudio(name, rename);
					recorderReset();
					if (fragmentRecordingList != null)
					{
						if (fragmentRecordingList.myAdapter != null)
						{
							// The list is refilled in place so the adapter, which holds the same
							// list object, sees the new entries.
							fragmentRecordingList.data.clear();
							fragmentRecordingList.data.addAll(createRecordList());
							fragmentRecordingList.myAdapter
									.notifyDataSetChanged();
						}
					}

				} else
				{
					Toast.makeText(KaraokeRecorderActivity.this,
							"Please Enter the filename!", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		// Cancel always resets the recorder UI, whichever mode the dialog was opened in.
		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				createDialog.dismiss();
				// Only a new take is discarded; cancelling a rename keeps the file.
				if (name.length() == 0)
					deleteFile();
				recorderReset();

			}
		});
	}

	/**
	 * Creates AikaMusiq first through createCommonDirectory, because mkdir makes one level only.
	 * Exceptions are swallowed, and the File is returned whether or not mkdir succeeded.
	 */
	private File createUniqueDirectory(String dirName)
	{
		File fileDir = null;
		try
		{
			fileDir = new File(createCommonDirectory().getPath()
					+ File.separator + dirName);
			if (!fileDir.exists())
			{
				fileDir.mkdir();
			}
		} catch (Exception e)
		{
		}
		return fileDir;
	}

	/**
	 * Builds the AikaMusiq folder at the storage root and creates it if absent. Any exception is
	 * swallowed and the method returns whatever File was built before it.
	 */
	private File createCommonDirectory()
	{
		File fileDir = null;
		try
		{
			File localRoot = Environment.getExternalStorageDirectory();
			String localRootPath = localRoot.getParent() + File.separator
					+ localRoot.getName();
			fileDir = new File(localRootPath + File.separator + "AikaMusiq");

			if (!fileDir.exists())
			{
				fileDir.mkdir();
			}
		} catch (Exception e)
		{
		}
		return fileDir;
	}

	/**
	 * Deletes the current take's file. With no current take, the File constructor throws on the
	 * null path, and the exception is caught and printed. The path is cleared in every case.
	 */
	public void deleteFile()
	{
		try
		{

			File file = new File(fragmentRecordingList.mFileName);
			file.delete();
		} catch (Exception e)
		{

			System.out.println("e.getMessage() = " + e.getMessage());
		}
		fragmentRecordingList.mFileName = null;

	}

	/**
	 * Moves the current take to RecordList/<rename>.mp3, records the new path as current, and
	 * broadcasts a media-scan request so the media store sees the file. A changeName of 1 means
	 * rename and 0 means first save.
	 */
	public void renameAudio(String rename, int changeName)
	{
		if (uniqueRecordDirectory == null)
		{
			uniqueRecordDirectory = createUniqueDirectory("RecordList");
		}
		File from = new File(fragmentRecordingList.mFileName);
		File to = new File(uniqueRecordDirectory.getPath(), "/" + rename
				+ ".mp3");
		from.renameTo(to);
		fragmentRecordingList.mFileName = to.getAbsolutePath();
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(to)));
		Toast.makeText(this, changeName == 1 ? "Audio Renamed succesfully" : "Audio Saved succesfully", Toast.LENGTH_SHORT)
				.show();
		// Only new recordings count towards the karaoke usage
		if (changeName == 0)
		{
			// The incremented count is persisted straight away through the shared preference
			// helper.
			int k = globalVariable.proStore.getKaraoke_count() + 1;
			globalVariable.proStore.setKaraoke_count(k);
			sharedPreference.setProDetails(this, globalVariable.proStore);
		}

	}

	/**
	 * Shows the play queue in a cancelable dialog whose header reports the queue size. The adapter
	 * is kept in PlaylistAdapter so changeButton can redraw it while the dialog is open.
	 */
	public void queueOverlay()
	{
		AlertDialog.Builder mbuild = new AlertDialog.Builder(this);
		View appListView = inflater.inflate(R.layout.playsongs_list_overlay,
				null);
		mbuild.setView(appListView);
		mbuild.setCancelable(true);
		songDialog = mbuild.create();
		songDialog.show();
		Window window = songDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);

		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		final ListView list;

		list = (ListView) appListView.findViewById(R.id.Allsongs);
		TextView title = (TextView) appListView.findViewById(R.id.song);
		ImageButton close = (ImageButton) appListView.findViewById(R.id.remove);
		ImageButton add = (ImageButton) appListView.findViewById(R.id.addBtn);
		add.setVisibility(View.GONE);
		RelativeLayout titleLay = (RelativeLayout) appListView
				.findViewById(R.id.titleLay);
		ColorModel colorModel = globalVariable.getColorModel();
		titleLay.setBackgroundColor(ContextCompat.getColor(KaraokeRecorderActivity.this, colorModel.scolor));
		LinearLayout actionBar = (LinearLayout) appListView
				.findViewById(R.id.actionBar);
		actionBar.setVisibility(View.GONE);
		title.setText("Playing Songs ("
				+ globalVariable.PLAY_SONGS_LIST.size() + ")");
		PlaylistAdapter = new QueueSongsAdapter(activity,
				globalVariable.PLAY_SONGS_LIST);
		list.setAdapter(PlaylistAdapter);

		list.setVisibility(View.VISIBLE);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		list.setFastScrollEnabled(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The active song list is pointed at the queue so the chosen index refers to it.
				globalVariable.SONGS_LIST = globalVariable.PLAY_SONGS_LIST;
				FavoriteStore song = PlaylistAdapter.products.get(position);
				globalVariable.songId = PlaylistAdapter.products.get(position)
						.getId();
				// Map the filtered position back to the original list
				for (int k = 0; k < PlaylistAdapter.mOriginalValues.size(); k++)
				{
					// Items are matched by reference and the last match wins. If nothing matches,
					// position stays the filtered index.
					if (PlaylistAdapter.mOriginalValues.get(k) == song)
					{
						position = k;
					}
				}

				globalVariable.setPlaySong();
				// SONG_NUMBER is set to the original-list index, and songId is then re-read from
				// that same list so the two stay consistent.
				globalVariable.SONG_NUMBER = position;
				globalVariable.SONG_PAUSED = false;

				globalVariable.songId = PlaylistAdapter.mOriginalValues.get(position)
						.getId();

				// A running service is told to switch songs through its handler; otherwise the
				// service is started.
				if (globalVariable.isServiceRunning(
						MediaService.class.getName(),
						KaraokeRecorderActivity.this))
				{
					globalVariable.SONG_CHANGE_HANDLER
							.sendMessage(globalVariable.SONG_CHANGE_HANDLER
									.obtainMessage());
				} else
				{
					Intent i = new Intent(KaraokeRecorderActivity.this,
							MediaService.class);
					startService(i);
				}
				PlaylistAdapter.notifyDataSetChanged();
				songDialog.dismiss();

			}
		});

		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				songDialog.dismiss();
			}
		});
	}

	/**
	 * Requires a live recorder. Nulling the field afterwards is how recorderReset tells that no
	 * take is active.
	 */
	public void stopRecording()
	{
		mRecorder.stopRecording();
		mRecorder = null;
	}

	private void pauseRecording()
	{
		mRecorder.pauseRecording();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onAudioChunkPulled(AudioChunk arg0)
	{

	}

	/**
	 * Shows elapsed time as uptime minus startTime plus pauseTime. For example, 3725000 ms gives
	 * 3725 secs, which is 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Hours are not
	 * wrapped, so 100 hours or more shows three digits.
	 */
	public Runnable updateTimerThread1 = new Runnable()
	{

		public void run()
		{
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime
					+ pauseTime;
			updatedTime = timeInMilliseconds;

			int secs = (int) (updatedTime / 1000);

			int hours = secs / 3600;
			int mins = secs % 3600 / 60;
			secs = secs % 60;
			duration.setText(String.format("%02d", hours) + ":"
					+ String.format("%02d", mins) + ":"
					+ String.format("%02d", secs));
			// The runnable reposts itself with no delay and keeps running until recorderReset
			// removes it.
			customHandler.postDelayed(this, 0);
		}

	};
}
