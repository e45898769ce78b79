/*
 * Records the microphone into a timestamped WAV file on external storage. One button toggles
 * between record and pause, and a stop button finishes the take. The recorder is created on the
 * first start and set to null on stop, so each stop closes one file and the next start opens a new
 * one; pause and resume keep the same recorder and file. A self-reposting main-thread runnable
 * counts recorded seconds, while the recorder's thread passes each chunk's peak level to the
 * visualizer. onDestroy finishes any open take before releasing the view.
 */
package com.syvilin.aikamusiq.controller.audiorecorder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.model.AudioChannel;
import com.syvilin.aikamusiq.model.AudioSampleRate;
import com.syvilin.aikamusiq.model.AudioSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import omrecorder.AudioChunk;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.Recorder;

/**
 * Audio Record screen: records, pauses and stops the microphone into a WAV file in
 * AikaMusiq/RecordList, where the karaoke recording list finds it. The level of each block of
 * samples is drawn on the visualization view through VisualizerHandler.
 */
public class AudioRecorderActivity extends Activity implements PullTransport.OnAudioChunkPulledListener {

    Recorder recorder;
    File file;
    /**
     * recording is true only between a start and the next pause or stop. seconds is reset only by
     * stop, so the time adds up across pauses.
     */
    boolean recording = false;
    int seconds = 0;
    TextView timer, status;
    ImageButton record, stop;
    GLAudioVisualizationView visualizerView;
    VisualizerHandler visualizerHandler;
    /**
     * Created along with the activity on the main thread, so tick runs there and may update the
     * timer view.
     */
    final Handler handler = new Handler();

    final Runnable tick = new Runnable() {
        public void run() {
            // Reposts itself every second until pause or stop removes it. After 75 ticks the timer
            // shows 01:15.
            seconds++;
            timer.setText(Util.formatSeconds(seconds));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.audio_recorder);
        timer = (TextView) findViewById(R.id.timer);
        status = (TextView) findViewById(R.id.status);
        record = (ImageButton) findViewById(R.id.record);
        stop = (ImageButton) findViewById(R.id.stop);
        visualizerView = (GLAudioVisualizationView) findViewById(R.id.visualizer);
        visualizerHandler = new VisualizerHandler();
        visualizerView.linkTo(visualizerHandler);

        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    pauseRecording();
                } else {
                    startRecording();
                }
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
    }

    void startRecording() {
        if (recorder == null) {
            // Created if missing, under the external storage root.
            File dir = new File(Environment.getExternalStorageDirectory(), "AikaMusiq" + File.separator + "RecordList");
            dir.mkdirs();
            // The timestamp is formatted with Locale.US, so the file name always uses ASCII
            // digits.
            file = new File(dir, "AikaAudio" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav");
            recorder = OmRecorder.wav(new PullTransport.Default(Util.getMic(AudioSource.MIC,
                    AudioChannel.STEREO, AudioSampleRate.HZ_44100), this), file);
        }
        recorder.resumeRecording();
        recording = true;
        record.setImageResource(R.drawable.pause_96x96_red);
        status.setText(R.string.rec_recording);
        stop.setVisibility(View.VISIBLE);
        // The first tick comes one second after start. pause and stop remove the pending tick, so
        // only one is queued at a time.
        handler.postDelayed(tick, 1000);
    }

    void pauseRecording() {
        recorder.pauseRecording();
        recording = false;
        // The shown time freezes here, and seconds keeps its count for when recording resumes.
        handler.removeCallbacks(tick);
        visualizerHandler.stop();
        record.setImageResource(R.drawable.mic_96x96_red);
        status.setText(R.string.rec_paused);
    }

    /** Stops the take; the recorder has written the file when it returns. */
    void stopRecording() {
        handler.removeCallbacks(tick);
        recorder.stopRecording();
        // Dropping the recorder makes the next start create a new file. It also lets onDestroy
        // tell whether a take is still open.
        recorder = null;
        recording = false;
        seconds = 0;
        visualizerHandler.stop();
        timer.setText(Util.formatSeconds(seconds));
        status.setText(R.string.rec_voice);
        record.setImageResource(R.drawable.mic_96x96_red);
        stop.setVisibility(View.GONE);
        // file still names the finished take, because it is replaced only on the next start.
        Toast.makeText(this, getString(R.string.rec_saved, file.getName()), Toast.LENGTH_SHORT).show();
    }

    /** Called on the recorder's thread with each block of samples. */
    @Override
    public void onAudioChunkPulled(AudioChunk audioChunk) {
        // The peak of 16-bit samples in decibels: 0 for silence, about 90 at full scale.
        int amplitude = audioChunk.maxAmplitude();
        // Example: a peak of 1000 gives 20 × log10(1000) = 60. A zero peak maps to 0 instead of
        // log10(0), which is negative infinity.
        visualizerHandler.onDataReceived(amplitude > 0 ? (float) (20 * Math.log10(amplitude)) : 0f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visualizerView.onResume();
    }

    @Override
    protected void onPause() {
        visualizerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only an open take (recording or paused) is stopped; stopRecording needs a non-null
        // recorder.
        if (recorder != null) {
            stopRecording();
        }
        visualizerView.release();
        super.onDestroy();
    }
}
