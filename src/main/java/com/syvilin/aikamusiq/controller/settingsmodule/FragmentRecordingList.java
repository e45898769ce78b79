/*
 * Lists the recordings supplied by the host activity and plays them through one MediaPlayer shared
 * by list taps, the play/pause button and the long-press dialog. Each start goes through
 * stopListPlaying, which releases any current player before startListPlaying creates, prepares and
 * starts a new one, sets the global SONG_PAUSED flag, calls pauseControl and schedules a timer
 * task. That task posts to a handler each second, which turns the player position into a 0–100
 * seek bar value; dragging the bar maps a value back to a position. The long-press dialog also
 * hands a rename to the activity, or deletes the file and its list entry. onDestroyView cancels
 * the timer and releases the player.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.model.RecordList;
import com.syvilin.aikamusiq.service.MediaService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be a KaraokeRecorderActivity, because onCreateView casts getActivity() to it and
 * later calls its members.
 */
public class FragmentRecordingList extends Fragment {

    ListView FolderName;
    Context context;
    ArrayList<RecordList> data;
    KaraokeRecorderActivity karaoke;
    PlayFolderAdapter myAdapter;
    ImageButton playBtn;
    SeekBar seekBar;
    TextView songName;
    /**
     * Null whenever nothing is loaded: completion, a failed prepare, stopListPlaying and
     * onDestroyView each release the player and reset this field.
     */
    public MediaPlayer mPlayer = null;
    /**
     * Holds the path last started, or the entry picked for rename or delete. When the player is
     * null, the play button restarts from this path.
     */
    public String mFileName = null;
    /**
     * Drives the button icon: true shows the pause image, false shows the play image.
     */
    boolean playing = false;

    private Timer timer;
    private TimerTask task;
    /**
     * Timer tasks run on the timer's own thread, so MainTask only posts here, and the seek bar is
     * set on the handler's thread. For example, position 45,000 ms of 180,000 ms gives
     * 45000*100/180000 = 25.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mPlayer != null) {
                int currentPosition = (mPlayer.getCurrentPosition() * 100) / (mPlayer.getDuration());
                seekBar.setProgress(currentPosition);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.karoke_recorder_list, container, false);
        timer = new Timer();
        karaoke = (KaraokeRecorderActivity) getActivity();
        // Taken from the container, so this inflation expects a non-null parent.
        context = container.getContext();
        // The same list object backs the adapter, so removing an entry in the delete handler
        // changes what the list shows once notifyDataSetChanged is called.
        data = karaoke.createRecordList();
        FolderName = (ListView) v.findViewById(R.id.Allsongs);
        playBtn = (ImageButton) v.findViewById(R.id.playBtn);
        seekBar = (SeekBar) v.findViewById(R.id.seekBar);
        songName = (TextView) v.findViewById(R.id.songName);
        myAdapter = new PlayFolderAdapter(context, R.layout.folders_list, data);
        FolderName.setAdapter(myAdapter);
        FolderName.setFastScrollEnabled(true);

        FolderName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // A tap restarts playback from the tapped file. The title is the name up to its
                // first dot, so "take1.mp3" shows "take1".
                playing = true;
                karaoke.mStartPlaying = false;
                stopListPlaying(data.get(position).path);
                playBtn.setImageResource(playing ? R.drawable.pausemm : R.drawable.playmm);
                String[] items = data.get(position).name.split("\\.");
                songName.setText(items[0]);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Nothing is loaded, so there is nothing to seek.
                    if (mPlayer == null) {
                        return;
                    } else {
                        // Only user drags seek. The handler's own setProgress calls arrive with
                        // fromUser false, so they never seek. Progress 50 on a 200,000 ms track
                        // seeks to 100,000 ms.
                        mPlayer.seekTo((progress * mPlayer.getDuration()) / 100);
                    }
                }
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not playing, there are three cases. A loaded but paused player resumes.
                // Otherwise the last file is started again, or else the first entry. With no
                // entries, playing drops back to false.
                if (!playing) {
                    playing = true;
                    karaoke.mStartPlaying = false;
                    if (mPlayer == null) {
                        if (mFileName != null) {
                            stopListPlaying(mFileName);
                            // The title is the last path segment cut at its first dot, so
                            // "/rec/song.v2.mp3" gives "song".
                            String[] mFname = mFileName.split("\\/");
                            String[] items = mFname[mFname.length - 1].split("\\.");
                            songName.setText(items[0]);
                        } else if (data.size() > 0) {
                            // With no earlier file, playback falls back to the first entry.
                            stopListPlaying(data.get(0).path);
                            String[] items = data.get(0).name.split("\\.");
                            songName.setText(items[0]);
                        } else {
                            playing = false;
                        }
                    } else {
                        mPlayer.start();
                    }
                    playBtn.setImageResource(playing ? R.drawable.pausemm : R.drawable.playmm);
                } else {
                    // Pausing keeps the player and its position, so the next press takes the
                    // mPlayer.start() branch.
                    playing = false;
                    playBtn.setImageResource(R.drawable.playmm);
                    mPlayer.pause();
                }
            }
        });

        // Returning true consumes the long press, so the item click listener does not also start
        // playback.
        FolderName.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                myPlayOption(position);
                return true;
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer and the player belong to this view, so they end with it.
        timer.cancel();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /*Method for stop already playing songs*/
    public void stopListPlaying(String path) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
        startListPlaying(path);
    }

    /*Method for playing recorded songs*/
    public void startListPlaying(String path) {
        // The path is stored before the null check, so a null path also clears mFileName.
        mFileName = path;
        if (mFileName != null) {
            mPlayer = new MediaPlayer();
            // Before local playback begins, the global pause flag and pauseControl are applied.
            // The activity UI is refreshed only while MediaService is running.
            karaoke.globalVariable.SONG_PAUSED = true;
            karaoke.globalVariable.pauseControl(karaoke.getApplicationContext());
            if (karaoke.globalVariable.isServiceRunning(MediaService.class.getName(), karaoke.getApplicationContext())) {
                karaoke.updateUI();
            }
            try {
                // prepare() is synchronous, so the file is loaded before start() on the calling
                // thread.
                mPlayer.setDataSource(mFileName);
                mPlayer.prepare();
                mPlayer.start();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The listener releases the player it was given and nulls the field, so
                        // the next button press rebuilds playback from mFileName.
                        playBtn.setImageResource(R.drawable.playmm);
                        playing = false;
                        mp.release();
                        mPlayer = null;
                        seekBar.setProgress(0);

                    }
                });
                // Posts to the handler at once and then every 1000 ms on the shared timer. The
                // task of the previous playback is cancelled, so only one runs.
                if (task != null) {
                    task.cancel();
                }
                task = new MainTask();
                timer.scheduleAtFixedRate(task, 0, 1000);
            } catch (IOException e) {
                // Releasing and nulling here keeps the rule that a non-null mPlayer is always a
                // prepared player.
                mPlayer.release();
                mPlayer = null;
                playing = false;
                Toast.makeText(karaoke, "Audio could not be played", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*Method for showing play options of the saved songs */
    public void myPlayOption(final int position) {
        // The dialog is inflated with the activity's inflater and has no parent. Button ids are
        // used as they stand: the view with id rename becomes Play, addplaylist becomes Rename,
        // and deleteList becomes Delete.
        AlertDialog.Builder builder = new AlertDialog.Builder(karaoke);
        View myView = karaoke.inflater.inflate(R.layout.playlist_overlay, null);
        builder.setView(myView);
        final AlertDialog myDialogs = builder.create();
        myDialogs.show();

        RelativeLayout titleLay = (RelativeLayout) myView.findViewById(R.id.titleLay);
        ColorModel colorModel = karaoke.globalVariable.getColorModel();
        // scolor is passed to ContextCompat.getColor, so it is used as a color resource id.
        titleLay.setBackgroundColor(ContextCompat.getColor(karaoke, colorModel.scolor));
        Button play = (Button) myView.findViewById(R.id.rename);
        Button rename = (Button) myView.findViewById(R.id.addplaylist);
        Button delete = (Button) myView.findViewById(R.id.deleteList);
        ImageButton playBtn = (ImageButton) myView.findViewById(R.id.icon1);
        ImageButton renameBtn = (ImageButton) myView.findViewById(R.id.addplay);
        ImageButton remove = (ImageButton) myView.findViewById(R.id.remove);

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
            }
        });

        playBtn.setImageResource(R.drawable.playbutton);
        renameBtn.setImageResource(R.drawable.edit_icon);
        play.setText("Play");
        rename.setText("Rename");
        delete.setText("Delete");

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                karaoke.mStartPlaying = false;
                // Plays through the same release-then-start path as a list tap, then closes the
                // dialog.
                stopListPlaying(data.get(position).path);
                myDialogs.dismiss();
            }
        });

        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mFileName is set to the entry's path before the activity's save overlay opens
                // with the name up to its first dot.
                mFileName = data.get(position).path;
                String[] mFname = data.get(position).name.split("\\.");
                String filename = mFname[0];
                karaoke.recordSaveOverlay(filename);
                myDialogs.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is deleted on disk and the entry is removed by position. mFileName is
                // then cleared so the play button no longer points at the removed path and falls
                // back to the first entry.
                mFileName = data.get(position).path;
                File file = new File(mFileName);
                file.delete();
                data.remove(position);
                myAdapter.notifyDataSetChanged();
                myDialogs.dismiss();
                mFileName = null;
                Toast.makeText(karaoke, "Audio Deleted succesfully", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*Adapter for setting recorded list songs*/
    public class PlayFolderAdapter extends ArrayAdapter<RecordList> {

        LayoutInflater inflator;
        ArrayList<RecordList> folders;
        Context context;
        /**
         * One holder field serves all calls. Each getView call reassigns it before use, either
         * fresh or from the recycled row's tag.
         */
        ViewHolder holder;

        public PlayFolderAdapter(Context context, int resource, ArrayList<RecordList> items) {
            super(context, resource, items);
            folders = items;
            this.context = context;
            inflator = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflator.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder = new ViewHolder();
                holder.folders = (TextView) convertView.findViewById(android.R.id.text1);
                // The white set on every bind replaces this black, so rows show white text.
                holder.folders.setTextColor(Color.parseColor("#000000"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = folders.get(position).name;
            holder.folders.setText(name);
            holder.folders.setTextColor(getResources().getColor(R.color.white));

            return convertView;
        }

        private class ViewHolder {
            TextView folders;
        }
    }

    /*Controlling of seekbar*/
    private class MainTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

}
