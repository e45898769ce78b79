/*
 * Records camera video with audio while controlling playback of a chosen song through the shared
 * player state in the activity's globalVariable and MediaService. onCreateView wires up the camera
 * preview, the flash and camera-switch toggles, and the play, pause, next, previous and seek
 * controls. onResume installs a handler through which the player can ask this fragment to close,
 * refresh its title and progress, or swap the play and pause buttons. The first tap on the record
 * button builds a MediaMuxerWrapper with video and audio encoders and starts a one-second
 * elapsed-time timer. The next tap stops both, pauses the song and passes the output path to the
 * activity's save step. Whether mMuxer is null is the only record of whether a recording is
 * running, and onPause stops any recording and the timer before pausing the camera view.
 */
package com.syvilin.aikamusiq.controller.videorecorder;

import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.audiorecorder.Util;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.videorecorder.encoder.MediaAudioEncoder;
import com.syvilin.aikamusiq.controller.videorecorder.encoder.MediaEncoder;
import com.syvilin.aikamusiq.controller.videorecorder.encoder.MediaMuxerWrapper;
import com.syvilin.aikamusiq.controller.videorecorder.encoder.MediaVideoEncoder;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CameraFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "CameraFragment";

    /**
     * Set by casting getActivity() in onCreateView, so the hosting activity must be a
     * DubsmashRecordActivity or that cast throws ClassCastException; every player control reaches
     * the shared state through its globalVariable.
     */
    DubsmashRecordActivity activity;
    /**
     * Non-null only while the elapsed-time timer is scheduled; cancelTheTimer sets it back to
     * null.
     */
    private Timer timer;
    /**
     * Seconds shown in mTimerView; zeroed when a timer starts and incremented only on the UI
     * thread.
     */
    private int recorderSecondsElapsed = 0;
    private CountDownTimer mCountDownTimer;
    private TextView mTimerView;

    ImageButton btnPrevious, btnPlay, btnPause, btnNext, switchCameraButton, flash_button;
    TextView textBufferDuration, textDuration, title;
    SeekBar progressBar;

    /**
     * Index into ALL_SONGS; stays 0 when the fragment is created without arguments.
     */
    private int songPosition;

    /**
     * GLSurfaceView
     */
    private CameraGLView mCameraView;
    /**
     * button for start/stop recording
     */
    private ImageButton mRecordButton;
    /**
     * Non-null exactly while a recording is running; the record button checks it to decide between
     * start and stop.
     */
    private MediaMuxerWrapper mMuxer;

    public static CameraFragment newInstance() {
        CameraFragment fragment = new CameraFragment();
        return fragment;
    }

    public CameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_recorder, container, false);
        activity = (DubsmashRecordActivity) getActivity();

        // The preview's video size is set to the full display size in pixels, for example 1080 by
        // 1920 on a portrait phone; startRecording later passes this size to the video encoder.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        mCameraView = (CameraGLView) rootView.findViewById(R.id.cameraView);
        mCameraView.setVideoSize(width, height);

        Bundle bundle = getArguments();
        if (bundle != null) {
            songPosition = bundle.getInt("songPosition");
        }

        btnPrevious = (ImageButton) rootView.findViewById(R.id.btnBack);
        btnPause = (ImageButton) rootView.findViewById(R.id.btnPause);
        btnPlay = (ImageButton) rootView.findViewById(R.id.btnPlay);
        btnNext = (ImageButton) rootView.findViewById(R.id.btnNext);

        switchCameraButton = (ImageButton) rootView.findViewById(R.id.switch_camera);
        flash_button = (ImageButton) rootView.findViewById(R.id.flash_button);
        // A song that is already playing when the camera screen opens is paused.
        if (activity.globalVariable.isServiceRunning(MediaService.class.getName(), activity)) {
            activity.globalVariable.pauseControl(activity.getApplicationContext());
        }

        // The flash control is shown only for the back camera and hidden for the front camera; any
        // other id leaves the visibility the layout declares.
        if (mCameraView.CAMERA_ID == Camera.CameraInfo.CAMERA_FACING_BACK) {
            flash_button.setVisibility(View.VISIBLE);
        } else if (mCameraView.CAMERA_ID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            flash_button.setVisibility(View.GONE);
        }

        // FLASH is static, so the icon shows the flash state carried over from any earlier
        // instance.
        if (CameraGLView.FLASH) {
            flash_button.setImageResource(R.drawable.flash_on_white_27x27);
        } else {
            flash_button.setImageResource(R.drawable.flash_off_white_27x27);
        }

        title = (TextView) rootView.findViewById(R.id.title);
        title.setText(activity.globalVariable.ALL_SONGS.get(songPosition).getTitle());

        textBufferDuration = (TextView) rootView.findViewById(R.id.textBufferDuration);
        textDuration = (TextView) rootView.findViewById(R.id.textDuration);
        progressBar = (SeekBar) rootView.findViewById(R.id.progressBar);
        mTimerView = (TextView) rootView.findViewById(R.id.timer);

        flash_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon are flipped together, and then refreshCamera is called so the
                // camera view picks up the new setting.
                if (mCameraView.FLASH) {
                    mCameraView.FLASH = false;
                    flash_button.setImageResource(R.drawable.flash_off_white_27x27);
                } else {
                    mCameraView.FLASH = true;
                    flash_button.setImageResource(R.drawable.flash_on_white_27x27);
                }
                mCameraView.refreshCamera();
            }
        });

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchCamera runs first, so the CAMERA_ID read below already belongs to the new
                // camera.
                mCameraView.switchCamera();
                if (mCameraView.CAMERA_ID == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    flash_button.setVisibility(View.VISIBLE);
                } else if (mCameraView.CAMERA_ID == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    flash_button.setVisibility(View.GONE);
                }
            }
        });

        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the play list is null or empty, pause does nothing and shows no message.
                if (null != activity.globalVariable.PLAY_SONGS_LIST && activity.globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    activity.globalVariable.pauseControl(activity.getApplicationContext());
                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // click - play selected song
                if (activity.firstTime) {
                    activity.firstTime = false;

                    // On the first press, ALL_SONGS becomes the song source and songPosition the
                    // current song. Every global field is set before the service is started, or
                    // told through SONG_CHANGE_HANDLER to change song if it is already running.
                    activity.globalVariable.SONGS_LIST = activity.globalVariable.ALL_SONGS;
                    String songTitle = activity.globalVariable.ALL_SONGS.get(songPosition).getTitle();
                    activity.globalVariable.songId = activity.globalVariable.ALL_SONGS.get(songPosition).getId();

                    activity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.songfilterList;
                    activity.globalVariable.CURRENT_PLAYLIST = "Song Filter";

                    activity.globalVariable.setPlaySong();
                    activity.globalVariable.SONG_NUMBER = songPosition;
                    activity.globalVariable.SONG_PAUSED = false;

                    if (!activity.globalVariable.isServiceRunning(MediaService.class.getName(), activity)) {
                        Intent mediaPlayerIntent = new Intent(activity, MediaService.class);
                        activity.startService(mediaPlayerIntent);
                    } else {
                        activity.globalVariable.SONG_CHANGE_HANDLER.sendMessage(activity.globalVariable.SONG_CHANGE_HANDLER.obtainMessage());
                    }
                } else if (null != activity.globalVariable.PLAY_SONGS_LIST && activity.globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    if (!activity.globalVariable.isServiceRunning(MediaService.class.getName(), activity.getApplicationContext())) {
                        Intent mediaPlayerIntent = new Intent(activity.getApplicationContext(), MediaService.class);
                        activity.startService(mediaPlayerIntent);
                        activity.globalVariable.SONG_PAUSED = false;
                    } else {
                        activity.globalVariable.playControl(activity.getApplicationContext());
                        activity.globalVariable.SONG_PAUSED = false;
                    }
                } else {
                    Toast.makeText(activity, "No songs to play", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != activity.globalVariable.PLAY_SONGS_LIST && activity.globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    activity.globalVariable.previousControl(activity.getApplicationContext());
                } else {
                    Toast.makeText(activity, "No songs to play", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != activity.globalVariable.PLAY_SONGS_LIST && activity.globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    activity.globalVariable.nextControl(activity.getApplicationContext());
                } else {
                    Toast.makeText(activity, "No songs to play", Toast.LENGTH_SHORT).show();
                }
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded. Calls to setProgress from
                // PROGRESSBAR_HANDLER also fire this listener with fromUser false, so progress
                // updates are not echoed back to the service.
                if (fromUser) {
                    if (activity.globalVariable.isServiceRunning(MediaService.class.getName(), activity.getApplicationContext())) {
                        MediaService.setDrag(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        updateScaleModeText();

        mRecordButton = (ImageButton) rootView.findViewById(R.id.record_button);
        mRecordButton.setOnClickListener(mOnClickListener);
        return rootView;
    }

    private void startTheTimer() {
        // set timer
        cancelTheTimer();
        recorderSecondsElapsed = 0;

        // set timer again
        timer = new Timer();
        // The first tick runs with no delay, so the display reads 1 second right after starting, 2
        // after one second, and so on.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateTimer();
            }
        }, 0, 1000);
    }

    private void cancelTheTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void updateTimer() {
        // TimerTask runs on the Timer's own background thread, so the counter and the TextView are
        // updated inside runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                recorderSecondsElapsed++;
                mTimerView.setText(Util.formatSeconds(recorderSecondsElapsed));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraView.onResume();

        // receive handler
        boolean serviceRunning = activity.globalVariable.isServiceRunning(MediaService.class.getName(), activity.getApplicationContext());
        // HANDLER
        activity.globalVariable.NOTIFYHANDLER_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int id = (int) msg.obj;
                if (id == GlobalClass.handlerActions.closeActivity.ordinal()) {
                    closeActivity();
                } else if (id == GlobalClass.handlerActions.changeUI.ordinal()) {
                    changeUI();
                } else if (id == GlobalClass.handlerActions.changeButton.ordinal()) {
                    changeButton();
                }
            }
        };

        // The progress handler is installed only when the service is running, but changeButton
        // always runs so the buttons match SONG_PAUSED.
        if (serviceRunning) {
            updateUI();
        }
        changeButton();
    }

    private void updateUI() {
        // SONG_NUMBER must index into the play list; with a list of 3 and SONG_NUMBER 3 the check
        // fails, and the title and progress handler are left unchanged.
        if (null != activity.globalVariable && null != activity.globalVariable.PLAY_SONGS_LIST && activity.globalVariable.PLAY_SONGS_LIST.size() > activity.globalVariable.SONG_NUMBER) {
            FavoriteStore favoriteStore = activity.globalVariable.PLAY_SONGS_LIST.get(activity.globalVariable.SONG_NUMBER);
            title.setText(favoriteStore.getTitle());

            activity.globalVariable.PROGRESSBAR_HANDLER = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj must be an Integer array of at least three entries: entries 0 and 1
                    // go through getDuration into the two time labels, and entry 2 is the seek bar
                    // position.
                    Integer[] durationArr = (Integer[]) msg.obj;

                    textBufferDuration.setText(activity.globalVariable.getDuration(durationArr[0]));
                    textDuration.setText(activity.globalVariable.getDuration(durationArr[1]));
                    progressBar.setProgress(durationArr[2]);
                }
            };
        }
    }

    public void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void changeUI() {
        updateUI();
        changeButton();
    }

    public void changeButton() {
        if (activity.globalVariable != null) {
            // SONG_PAUSED decides which of the two buttons is visible, so exactly one of play and
            // pause shows; with no globalVariable both are left as they are.
            if (activity.globalVariable.SONG_PAUSED) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            } else {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onPause() {
        // Leaving the screen stops any recording in progress. When none is running, stopRecording
        // only clears the button tint.
        stopRecording();
        cancelTheTimer();
        mCameraView.onPause();
        super.onPause();
    }

    /**
     * method when touch record button
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.record_button:
                    // A null muxer means idle, so this tap starts a recording and clears the
                    // activity's save flags for the new take.
                    if (mMuxer == null) {
                        activity.Saved = false;
                        activity.DoneClicked = false;
                        startRecording();
                        // startRecording() leaves mMuxer null when the recording could not start.
                        if (mMuxer != null) startTheTimer();
                    } else {
                        // The output path is read before stopRecording, because stopRecording sets
                        // mMuxer to null.
                        activity.videoOutputPath = mMuxer.getOutputPath();

                        cancelTheTimer();
                        stopRecording();

                        if (activity.globalVariable.isServiceRunning(MediaService.class.getName(), activity)) {
                            activity.globalVariable.pauseControl(activity.getApplicationContext());
                        }
                        activity.moveToSaveFragment();
                    }
                    break;
                case R.id.cameraView:
                    // cycle through the four scale modes
                    int n = mCameraView.getScaleMode();
                    // The modulo wraps modes 0 to 3, so mode 3 goes back to 0.
                    n = (n + 1) % 4;
                    mCameraView.setScaleMode(n);
                    updateScaleModeText();
                    break;
            }
        }
    };

    /**
     * changed encoder state callback listener
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            // The camera view holds the video encoder only between its prepared and stopped
            // callbacks; events from the audio encoder are ignored.
            if (encoder instanceof MediaVideoEncoder)
                mCameraView.setVideoEncoder((MediaVideoEncoder)encoder);
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            if (encoder instanceof MediaVideoEncoder)
                mCameraView.setVideoEncoder(null);
        }
    };

    private void startRecording() {
        try {
            mRecordButton.setColorFilter(0xffff0000);	// turn red
            String dubsmashTitle = "Recording";
            // The file title falls back to "Recording" when the play list is missing or
            // SONG_NUMBER is out of range.
            if (null != activity.globalVariable.PLAY_SONGS_LIST && activity.globalVariable.PLAY_SONGS_LIST.size() > activity.globalVariable.SONG_NUMBER) {
                FavoriteStore favoriteStore = activity.globalVariable.PLAY_SONGS_LIST.get(activity.globalVariable.SONG_NUMBER);
                dubsmashTitle = favoriteStore.getTitle();
            }
            mMuxer = new MediaMuxerWrapper(".mp4", dubsmashTitle);	// if you record audio only, ".m4a" is also OK.
            if (true) {
                // for video capturing
                new MediaVideoEncoder(mMuxer, mMediaEncoderListener, mCameraView.getVideoWidth(), mCameraView.getVideoHeight());
            }
            if (true) {
                // for audio capturing
                new MediaAudioEncoder(mMuxer, mMediaEncoderListener);
            }
            // prepare runs before startRecording; an IOException from either call, or from
            // building the muxer or the encoders above, goes to the catch below.
            mMuxer.prepare();
            mMuxer.startRecording();
        } catch (final IOException e) {
            // On failure the encoders are released, mMuxer is cleared and the red tint removed, so
            // the button shows the idle state and the next tap starts afresh.
            stopRecording();
            Log.e(TAG, "startCapture:", e);
        }
    }

    /**
     * request stop recording
     */
    private void stopRecording() {
        // The red tint is always cleared, even when no muxer exists.
        mRecordButton.setColorFilter(0);
        if (mMuxer != null) {
            // mMuxer is set to null right after the stop request, so the next record tap starts a
            // new recording whether or not the encoders have finished stopping.
            mMuxer.stopRecording();
            mMuxer = null;
            // you should not wait here
        }
    }

    /**
     * update scale mode display; no scale mode label is shown, so this does nothing.
     */
    private void updateScaleModeText() {
    }
}
