/*
 * Inflates the karaoke recorder screen and hands every widget to the hosting
 * KaraokeRecorderActivity, which holds the recorder, the timer handler, the playback flags and all
 * view references, so the fragment itself keeps only the activity and a context. The mic button
 * toggles the activity's Recording string between "start" and "pause": it builds a WAV recorder on
 * first use, resumes or pauses it, and posts or removes the activity's timer runnable. Stop hands
 * off to the activity and then clears the recorder, so the next take builds a new one. Playback
 * buttons call GlobalClass controls only when the shared song list has entries, and play also
 * starts MediaService if needed and installs a handler that refreshes the activity's UI.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.audiorecorder.Util;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.AudioChannel;
import com.syvilin.aikamusiq.model.AudioSampleRate;
import com.syvilin.aikamusiq.model.AudioSource;
import com.syvilin.aikamusiq.service.MediaService;

import java.io.File;

import omrecorder.OmRecorder;
import omrecorder.PullTransport;

public class FragmentRecordingView extends Fragment{

    /**
     * Empty public constructor, which Android needs so it can re-create the fragment after a
     * configuration change or process restore.
     */
    public FragmentRecordingView() {

    }
    /**
     * Hosting activity; every listener below reads and writes its fields rather than fragment
     * state.
     */
    KaraokeRecorderActivity karaoke;
    Context context;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.karoke_recorder_view, container, false);

        // The cast throws ClassCastException if the fragment is placed in any other activity.
        karaoke = (KaraokeRecorderActivity) getActivity();
        // Requires a non-null container, since the context is taken from it.
        context=container.getContext();
        karaoke.mRecordButton=(ImageButton)rootView.findViewById(R.id.record);
        karaoke.recorder_main=(RelativeLayout)rootView.findViewById(R.id.recorder_main);
        karaoke.btnPause=(ImageButton)rootView.findViewById(R.id.btnPause);
        karaoke.btnPrevious=(ImageButton)rootView.findViewById(R.id.btnPrevious);
        karaoke.btnNext=(ImageButton)rootView.findViewById(R.id.btnNext);
        karaoke.btnPlay=(ImageButton)rootView.findViewById(R.id.btnPlay);
        karaoke.recordStop=(ImageButton)rootView.findViewById(R.id.recordStop);
        karaoke.recordReset=(ImageButton)rootView.findViewById(R.id.recordReset);
        // Reloads the ad details from shared preferences into global state each time this view is
        // inflated.
        karaoke.globalVariable.addFreeDetails= karaoke.sharedPreference.getAddetails(karaoke.getApplicationContext());
        karaoke.progressBar = (SeekBar) rootView.findViewById(R.id.progressBar);
        karaoke.textBufferDuration = (TextView) rootView.findViewById(R.id.textBufferDuration);
        karaoke.textDuration = (TextView) rootView.findViewById(R.id.textDuration);
        karaoke.songname=(TextView)rootView.findViewById(R.id.songname);
        karaoke.duration=(TextView)rootView.findViewById(R.id.duration);
        karaoke.voice=(TextView)rootView.findViewById(R.id.voice);
        karaoke.recordResetText=(TextView)rootView.findViewById(R.id.recordResetText);
        karaoke.recordStopText=(TextView)rootView.findViewById(R.id.recordStopText);
        // Tints the seek bar's progress drawable white using SRC_IN, which keeps the drawable's
        // shape and replaces its colour.
        karaoke.progressBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        karaoke.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls arrive with fromUser false and are skipped here,
                // so only a real drag seeks the player.
                if (fromUser){
                    // Checks the service on every drag event, so a drag made while MediaService is
                    // not running changes only the bar.
                    karaoke.isServiceRunning=karaoke.globalVariable.isServiceRunning(MediaService.class.getName(),karaoke.getApplicationContext());
                    if (karaoke.isServiceRunning)
                        MediaService.setDrag(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        karaoke.recordReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                karaoke.recorderReset();
            }
        });
        karaoke.recordStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recording is finished first, and then the controls return to the idle mic
                // state.
                karaoke.stopRecording();
                karaoke.mRecordButton.setTag("stop");
                karaoke.voice.setText("Voice");
                karaoke.mRecordButton.clearAnimation();
                karaoke.mRecordButton.setImageResource(R.drawable.mic_96x96_red);
                // Stops the activity's timer runnable so the duration display stops updating.
                karaoke.customHandler.removeCallbacks(karaoke.updateTimerThread1);
                karaoke.recordStopText.setVisibility(View.GONE);
                karaoke.recordResetText.setVisibility(View.GONE);
                karaoke.recordReset.setVisibility(View.GONE);
                karaoke.recordStop.setVisibility(View.GONE);
                // Clears the time that was saved when the recording was paused, so the next take
                // begins with no carried-over time.
                karaoke.pauseTime=0;
                karaoke.duration.startAnimation(karaoke.blink);
                karaoke.duration.clearAnimation();
                // Opens the activity's save overlay and passes it an empty string.
                karaoke.recordSaveOverlay("");
                // Returns to the idle state and drops the recorder, so the next mic press builds a
                // new recorder with a fresh AudioPath() file.
                karaoke.Recording = "start";
                karaoke.mRecorder=null;
            }
        });
        karaoke.mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording is compared by reference. The branches match only while every value
                // assigned to it is one of these interned string literals.
                if(karaoke.Recording == "start")
                {
                    // The recorder is created lazily, using the mic in stereo at 44100 Hz and a
                    // file path from AudioPath(), with the activity passed as the transport's
                    // callback. After a pause the recorder stays non-null, so the same one is
                    // reused.
                    if(karaoke.mRecorder == null) {
                        karaoke.mRecorder = OmRecorder.wav(new PullTransport.Default(Util.getMic(AudioSource.MIC,
                                AudioChannel.STEREO, AudioSampleRate.HZ_44100), karaoke), new File(karaoke.AudioPath()));
                    }

                    karaoke.duration.clearAnimation();
                    // The same call is used for the first press and for resuming after a pause.
                    karaoke.mRecorder.resumeRecording();
                    karaoke.voice.setText("Recording");
                    karaoke.mRecordButton.setTag("record");
                    karaoke.mRecordButton.setImageResource(R.drawable.pause_96x96_red);
                    karaoke.mRecordButton.startAnimation(karaoke.blink);
                    karaoke.recordReset.setVisibility(View.VISIBLE);
                    karaoke.recordStop.setVisibility(View.VISIBLE);
                    karaoke.recordStopText.setVisibility(View.VISIBLE);
                    karaoke.recordResetText.setVisibility(View.VISIBLE);
                    // startTime is reset to uptime on each resume, and the runnable is posted with
                    // no delay, so the display refreshes at once.
                    karaoke.startTime = SystemClock.uptimeMillis();
                    karaoke.customHandler.postDelayed(karaoke.updateTimerThread1, 0);
                    // The next press of the mic button takes the pause branch.
                    karaoke.Recording = "pause";
                }
                else if(karaoke.Recording == "pause"){
                    // Null guard, so pressing pause without a recorder still changes the UI.
                    if(karaoke.mRecorder != null){
                        karaoke.mRecorder.pauseRecording();
                    }
                    karaoke.Recording = "start";
                    karaoke.voice.setText("Paused");
                    karaoke.mRecordButton.setTag("stop");
                    karaoke.mRecordButton.clearAnimation();
                    karaoke.recordReset.setVisibility(View.VISIBLE);
                    karaoke.recordStop.setVisibility(View.VISIBLE);
                    karaoke.recordStopText.setVisibility(View.VISIBLE);
                    karaoke.recordResetText.setVisibility(View.VISIBLE);
                    karaoke.mRecordButton.setImageResource(R.drawable.mic_96x96_red);
                    karaoke.customHandler.removeCallbacks(karaoke.updateTimerThread1);
                    // Saves the activity's updatedTime at the moment of pausing, while the next
                    // resume takes a new startTime.
                    karaoke.pauseTime=karaoke.updatedTime;
                    karaoke.Recording = "start";
                    karaoke.duration.startAnimation(karaoke.blink);
                }
            }
        });

        karaoke.btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause is sent only when the shared song list has at least one entry; otherwise
                // the user sees a toast.
                if (karaoke.globalVariable.PLAY_SONGS_LIST != null && karaoke.globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    karaoke.globalVariable.SONG_PAUSED = true;
                    karaoke.globalVariable.pauseControl(karaoke.getApplicationContext());
                } else {
                    Toast.makeText(karaoke, "No songs to play", Toast.LENGTH_SHORT).show();
                }
                // The UI is refreshed only while MediaService runs, whatever the song list holds.
                karaoke.isServiceRunning=karaoke.globalVariable.isServiceRunning(MediaService.class.getName(),karaoke.getApplicationContext());
                if (karaoke.isServiceRunning)
                    karaoke.updateUI();
            }
        });

        karaoke.btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (karaoke.globalVariable.PLAY_SONGS_LIST != null && karaoke.globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    karaoke.isServiceRunning=karaoke.globalVariable.isServiceRunning(MediaService.class.getName(),karaoke.getApplicationContext());
                    // When the service is not running, it is started and the handler is installed.
                    // The no-argument Handler binds to the looper of the calling thread, which is
                    // the UI thread in onClick, so updateUI runs there.
                    if(!karaoke.isServiceRunning){
                        Intent i = new Intent(karaoke.getApplicationContext(), MediaService.class);
                        karaoke.startService(i);
                        karaoke.globalVariable.NOTIFYHANDLER_HANDLER = new Handler()
                        {
                            public void handleMessage(Message m)
                            {
                                // m.obj must be an Integer holding a handlerActions ordinal. Any
                                // other object throws ClassCastException, and null throws
                                // NullPointerException on unboxing.
                                int action = (int)m.obj;
                                // changeUI refreshes the whole UI and then the button, while
                                // changeButton refreshes only the button. Other values are
                                // ignored.
                                if ( (action == GlobalClass.handlerActions.changeUI.ordinal()) )
                                {
                                    Log.e("Player","changeUI");
                                    karaoke.updateUI();

                                    Log.e( "player = ", "change button 2");
                                    karaoke.changeButton();
                                }
                                else if( action == GlobalClass.handlerActions.changeButton.ordinal() )
                                {
                                    Log.e("Player","changeButton 0");
                                    karaoke.changeButton();
                                }
                            }
                        };
                        karaoke.globalVariable.SONG_PAUSED = false;
                    } else {
                        // When the service already runs, play is sent through GlobalClass and the
                        // handler is replaced, so notifications reach this activity instance.
                        karaoke.globalVariable.playControl(karaoke.getApplicationContext());

                        karaoke.globalVariable.NOTIFYHANDLER_HANDLER = new Handler()
                        {
                            public void handleMessage(Message m)
                            {
                                int action = (int)m.obj;
                                if ( (action == GlobalClass.handlerActions.changeUI.ordinal()) )
                                {
                                    Log.e("Player","changeUI");
                                    karaoke.updateUI();

                                    Log.e( "player = ", "change button 2");
                                    karaoke.changeButton();
                                }
                                else if( action == GlobalClass.handlerActions.changeButton.ordinal() )
                                {
                                    Log.e("Player","changeButton 0");
                                    karaoke.changeButton();
                                }
                            }
                        };
                        karaoke.globalVariable.SONG_PAUSED = false;
                    }

                    // After either branch, the activity's own playback is stopped and
                    // mStartPlaying is set before the UI refresh. notifyFunction is called only
                    // while notifyData is false.
                    karaoke.stopPlaying();
                    karaoke.mStartPlaying = true;
                    karaoke.updateUI();
                    if (!karaoke.notifyData)
                        karaoke.notifyFunction();
                } else {
                    Toast.makeText(karaoke, "No songs to play", Toast.LENGTH_SHORT).show();
                }
            }
        });

        karaoke.btnPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (karaoke.globalVariable.PLAY_SONGS_LIST != null && karaoke.globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    // Moving to the previous track is left to GlobalClass, and this fragment
                    // updates no UI directly.
                    karaoke.globalVariable.previousControl( karaoke.getApplicationContext());

                } else {
                    Toast.makeText(karaoke, "No songs to play", Toast.LENGTH_SHORT).show();
                }
            }
        });

        karaoke.btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (karaoke.globalVariable.PLAY_SONGS_LIST != null && karaoke.globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    // Like previous, the next track is handled by GlobalClass behind the same
                    // guard for an empty song list.
                    karaoke.globalVariable.nextControl(karaoke.getApplicationContext());

                } else {
                    Toast.makeText(karaoke, "No songs to play", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The inflated view is returned, and the activity keeps the references to its children.
        return rootView;
    }

}
