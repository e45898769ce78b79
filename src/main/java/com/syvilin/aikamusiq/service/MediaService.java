/*
 * Keeps one MediaPlayer per service instance in a static field, so the static setDrag and
 * setAuxEffect reach whichever service is running. onCreate installs the command handlers on
 * GlobalClass and starts a once-a-second progress loop; onDestroy stops the loop, clears the
 * handlers and releases the player. The prepared flag guards the player calls that need a loaded
 * source. playSong clears it before every load and sets it only after prepare and start succeed.
 */
package com.syvilin.aikamusiq.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.settingsmodule.PlayerActivity;
import com.syvilin.aikamusiq.model.LastplayModel;
import com.syvilin.aikamusiq.receiver.MediaBroadcast;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.store.FrequentStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;

/**
 * Plays GlobalClass.PLAY_SONGS_LIST. Started, it plays the song at SONG_NUMBER; afterwards it is
 * driven through GlobalClass.PLAY_PAUSE_HANDLER (play, pause, forward) and SONG_CHANGE_HANDLER
 * (play SONG_NUMBER from the start). It reports to the screens through NOTIFYHANDLER_HANDLER
 * (handlerActions ordinals) and PROGRESSBAR_HANDLER (Integer[]{positionMs, durationMs, percent}),
 * and shows a notification whose buttons are broadcasts to MediaBroadcast.
 */
public class MediaService extends Service {

    /**
     * Used both by startForeground and by the plain notify and cancel calls, so the playing and
     * the paused notification replace each other.
     */
    public static final int NOTIFICATION_ID = 1111;
    /**
     * Intent actions for the notification's buttons; broadcast() turns each into a PendingIntent
     * aimed at MediaBroadcast.
     */
    public static final String ACTION_PLAY = "com.syvilin.aikamusiq.play";
    public static final String ACTION_PAUSE = "com.syvilin.aikamusiq.pause";
    public static final String ACTION_NEXT = "com.syvilin.aikamusiq.next";
    public static final String ACTION_PREVIOUS = "com.syvilin.aikamusiq.previous";
    /**
     * Sent both by the collapse button and when the notification is swiped away (its delete
     * intent).
     */
    public static final String ACTION_DELETE = "com.syvilin.aikamusiq.delete";
    /**
     * How far a "forward" command (four headset clicks) skips within the song.
     */
    static final int FORWARD_MS = 10000;

    /**
     * Written by PlayerActivity next to GlobalClass.repeatAll/repeatOne, which nextControl reads.
     */
    public static boolean repeatAll = false;
    public static boolean repeatone = false;
    /**
     * The playing service's player, so setDrag can reach it; null while no service runs.
     */
    public static MediaPlayer mp;
    /**
     * An auxiliary effect (the equalizer's PresetReverb) attached to every song; 0 for none.
     */
    static int auxEffectId = 0;

    /**
     * The application object, cast once in onCreate; it holds the playlist, song index, pause flag
     * and handlers shared with the screens.
     */
    GlobalClass globalVariable;
    MFavoritePreference sharedPreference;
    /**
     * True only while mp holds a prepared source. It is false during a load and after a failed
     * one.
     */
    boolean prepared = false;
    AudioManager audioManager;
    /**
     * Registered for media buttons and also the target of the lock-screen client's intent.
     */
    ComponentName mediaButtonReceiver;
    RemoteControlClient remoteControlClient;
    /**
     * Built while the service is constructed on the main thread, so progress ticks run on the main
     * looper.
     */
    Handler progressHandler = new Handler();
    /**
     * Reposts itself every 1000 ms from onCreate until onDestroy removes it; sendProgress itself
     * skips ticks while nothing is prepared.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            sendProgress();
            progressHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast throws unless the application object is a GlobalClass.
        globalVariable = (GlobalClass) getApplicationContext();
        sharedPreference = new MFavoritePreference();
        // One player per service, reused for every song through reset in playSong.
        mp = new MediaPlayer();
        // When a song ends on its own, completion is flagged and GlobalClass picks and plays the
        // next one.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                globalVariable.completion = true;
                globalVariable.nextControl(MediaService.this);
            }
        });
        // Replaces any earlier handler on GlobalClass. msg.obj must be a String, which is compared
        // with the localized play, pause and forward strings.
        globalVariable.PLAY_PAUSE_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // mp is null after onDestroy, so a late message does nothing.
                if (mp == null) {
                    return;
                }
                String command = (String) msg.obj;
                if (command.equals(getString(R.string.play))) {
                    // A prepared player resumes where it stopped; otherwise the current song is
                    // loaded from the start, e.g. after a failed load.
                    if (prepared) {
                        mp.start();
                        globalVariable.SONG_PAUSED = false;
                    } else {
                        playSong();
                    }
                } else if (command.equals(getString(R.string.pause))) {
                    // The paused flag and the saved percent are set even when nothing was playing.
                    // lastDuration is the last percent that sendProgress computed.
                    if (prepared && mp.isPlaying()) {
                        mp.pause();
                    }
                    globalVariable.SONG_PAUSED = true;
                    sharedPreference.setDuration(MediaService.this, globalVariable.lastDuration);
                } else if (command.equals(getString(R.string.forward))) {
                    if (prepared) {
                        // Clamped to the song's length: at 175000 ms of a 180000 ms song, 175000 +
                        // 10000 becomes 180000.
                        mp.seekTo(Math.min(mp.getCurrentPosition() + FORWARD_MS, mp.getDuration()));
                    }
                }
                // Every command, even one that matched nothing, refreshes the screens' buttons and
                // the notification.
                notifyScreens(GlobalClass.handlerActions.changeButton);
                showNotification();
            }
        };
        // Any message replays the current SONG_NUMBER from the start; what the message contains is
        // ignored.
        globalVariable.SONG_CHANGE_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mp != null) {
                    playSong();
                }
            }
        };
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(this, MediaBroadcast.class);
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        // Lock-screen controls are set up only where GlobalClass reports support. Otherwise
        // remoteControlClient stays null and the later updates skip it.
        if (globalVariable.currentVersionSupportLockScreenControls()) {
            Intent buttonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonIntent.setComponent(mediaButtonReceiver);
            // The client's buttons reach MediaBroadcast as ACTION_MEDIA_BUTTON broadcasts.
            remoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(this, 0,
                    buttonIntent, PendingIntent.FLAG_IMMUTABLE));
            audioManager.registerRemoteControlClient(remoteControlClient);
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
        }
        progressHandler.post(progressRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start plays the current song by itself; no play message follows it.
        playSong();
        // Not sticky: if the process is killed, the system doesn't recreate the service, so
        // playback doesn't resume by itself.
        return START_NOT_STICKY;
    }

    /**
     * Plays PLAY_SONGS_LIST[SONG_NUMBER] from the start, tells the screens, and records the play
     * in the frequent list and as the last play.
     */
    void playSong() {
        // SONG_NUMBER is checked only against the list size, so it must not be negative.
        if (globalVariable.PLAY_SONGS_LIST == null
                || globalVariable.SONG_NUMBER >= globalVariable.PLAY_SONGS_LIST.size()) {
            return;
        }
        FavoriteStore song = globalVariable.PLAY_SONGS_LIST.get(globalVariable.SONG_NUMBER);
        globalVariable.songId = song.getId();
        // Cleared before reset, so progress ticks and play or forward commands leave the player
        // alone while it loads and after a failed load.
        prepared = false;
        try {
            // reset returns the player to idle from any state, so a new source can be set whether
            // the last song played, paused or failed.
            mp.reset();
            mp.setDataSource(song.getPath());
            // The stored effect is reattached on every load, so each new song keeps what
            // setAuxEffect chose; a send level of 1.0 is full send.
            if (auxEffectId != 0) {
                mp.attachAuxEffect(auxEffectId);
                mp.setAuxEffectSendLevel(1.0f);
            }
            // prepare is synchronous and blocks the main thread until the file is ready to play.
            mp.prepare();
            mp.start();
            prepared = true;
            globalVariable.SONG_PAUSED = false;
        } catch (Exception e) {
            globalVariable.SONG_PAUSED = true;
            Toast.makeText(this, "Can't play " + song.getTitle(), Toast.LENGTH_SHORT).show();
        }
        // Progress restarts at 0 for every new song, whether or not it loaded.
        globalVariable.lastDuration = 0;
        notifyScreens(GlobalClass.handlerActions.changeUI);
        showNotification();
        // Only a song that really started is counted in the frequent list and saved as the last
        // play, with its saved percent reset to 0.
        if (prepared) {
            FrequentStore frequent = new FrequentStore();
            frequent.setDatas(song);
            sharedPreference.addFrequentSongList(this, frequent);
            LastplayModel lastplay = new LastplayModel();
            lastplay.Songslist = globalVariable.PLAY_SONGS_LIST;
            lastplay.SongFolders = globalVariable.currentPlayingSongListView;
            lastplay.SongFolder = globalVariable.CURRENT_PLAYLIST;
            lastplay.Songnumber = globalVariable.SONG_NUMBER;
            lastplay.sort = globalVariable.sort;
            sharedPreference.addLastplay(this, lastplay);
            sharedPreference.setDuration(this, 0);
        }
    }

    /**
     * Seeks the playing song to percent (0-100) of its length.
     */
    public static void setDrag(int percent) {
        if (mp != null) {
            try {
                // The length is widened to long before multiplying, because an int would overflow
                // past about 21474836 ms times 100. For example, 30000000 ms at 50 gives 15000000.
                mp.seekTo((int) ((long) mp.getDuration() * percent / 100));
            } catch (IllegalStateException e) {
                // nothing prepared yet
            }
        }
    }

    /**
     * Attaches an auxiliary effect (by its effect id) to the player, now and for later songs.
     */
    public static void setAuxEffect(int effectId) {
        // Stored first, so playSong attaches it to later songs even when attaching now throws.
        auxEffectId = effectId;
        if (mp != null) {
            try {
                mp.attachAuxEffect(effectId);
                // Id 0 detaches the effect and sets the send level to 0; any other id gets full
                // send.
                mp.setAuxEffectSendLevel(effectId != 0 ? 1.0f : 0f);
            } catch (IllegalStateException e) {
                // attached with the next song
            }
        }
    }

    void sendProgress() {
        // Nothing is read while loading or after a failed load, so lastDuration keeps its previous
        // value.
        if (!prepared) {
            return;
        }
        int position = mp.getCurrentPosition();
        int duration = mp.getDuration();
        // The percent played, with long math and a guard for zero length: 45000 of 180000 ms gives
        // 25.
        int percent = duration > 0 ? (int) ((long) position * 100 / duration) : 0;
        // Kept on GlobalClass so a pause and onDestroy can save it.
        globalVariable.lastDuration = percent;
        Handler handler = globalVariable.PROGRESSBAR_HANDLER;
        if (handler != null) {
            // what is 0; obj carries position, duration and percent in that order.
            handler.sendMessage(handler.obtainMessage(0, new Integer[]{position, duration, percent}));
        }
    }

    void notifyScreens(GlobalClass.handlerActions action) {
        Handler handler = globalVariable.NOTIFYHANDLER_HANDLER;
        if (handler != null) {
            // Only the enum's ordinal is sent, so reordering handlerActions changes what the
            // screens receive.
            handler.sendMessage(handler.obtainMessage(0, action.ordinal()));
        }
    }

    /**
     * Every button uses request code 0, but the actions differ, so each gets its own
     * PendingIntent.
     */
    PendingIntent broadcast(String action) {
        Intent intent = new Intent(action);
        intent.setClass(this, MediaBroadcast.class);
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds one of the two layouts; exactly one of the play and pause buttons is visible,
     * depending on SONG_PAUSED.
     */
    RemoteViews notificationViews(int layout, FavoriteStore song, Bitmap art) {
        RemoteViews views = new RemoteViews(getPackageName(), layout);
        boolean paused = globalVariable.SONG_PAUSED;
        views.setTextViewText(R.id.status_bar_track_name, song.getTitle());
        views.setTextViewText(R.id.status_bar_artist_name, song.getArtist());
        views.setTextViewText(R.id.status_bar_album_name, song.getAlbum());
        views.setImageViewBitmap(R.id.status_bar_album_art, art);
        views.setViewVisibility(R.id.status_bar_play, paused ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.status_bar_pause, paused ? View.GONE : View.VISIBLE);
        views.setOnClickPendingIntent(R.id.status_bar_play, broadcast(ACTION_PLAY));
        views.setOnClickPendingIntent(R.id.status_bar_pause, broadcast(ACTION_PAUSE));
        views.setOnClickPendingIntent(R.id.status_bar_next, broadcast(ACTION_NEXT));
        views.setOnClickPendingIntent(R.id.status_bar_prev, broadcast(ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.status_bar_collapse, broadcast(ACTION_DELETE));
        return views;
    }

    /**
     * Shows (or refreshes) the foreground notification and the lock-screen controls for the
     * current song.
     */
    void showNotification() {
        if (globalVariable.PLAY_SONGS_LIST == null
                || globalVariable.SONG_NUMBER >= globalVariable.PLAY_SONGS_LIST.size()) {
            return;
        }
        FavoriteStore song = globalVariable.PLAY_SONGS_LIST.get(globalVariable.SONG_NUMBER);
        // Falls back to the default art when the album has none.
        Bitmap art = globalVariable.getAlbumart(this, song.getAlbumId());
        if (art == null) {
            art = globalVariable.getDefaultAlbumArt(this);
        }
        Intent open = new Intent(this, PlayerActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.music1)
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtist())
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(broadcast(ACTION_DELETE))
                .build();
        // The custom layout replaces the builder's standard content. The big layout is added only
        // where GlobalClass reports support for it.
        notification.contentView = notificationViews(R.layout.custom_notification, song, art);
        if (globalVariable.currentVersionSupportBigNotification()) {
            notification.bigContentView = notificationViews(R.layout.big_notification, song, art);
        }
        // Paused, it leaves the foreground so the notification can be swiped away (a delete).
        if (globalVariable.SONG_PAUSED) {
            // stopForeground(false) leaves the notification up; notify then refreshes it under the
            // same id.
            stopForeground(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(NOTIFICATION_ID, notification);
        } else {
            // While playing, the service stays in the foreground with this notification.
            startForeground(NOTIFICATION_ID, notification);
        }
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(globalVariable.SONG_PAUSED
                    ? RemoteControlClient.PLAYSTATE_PAUSED : RemoteControlClient.PLAYSTATE_PLAYING);
            // editMetadata(true) starts from empty metadata, so nothing from the previous song
            // remains.
            remoteControlClient.editMetadata(true)
                    .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle())
                    .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist())
                    .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbum())
                    .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, song.getDuration())
                    .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, art)
                    .apply();
        }
    }

    @Override
    public void onDestroy() {
        // The loop is stopped first, so no tick reaches the player after release.
        progressHandler.removeCallbacks(progressRunnable);
        sharedPreference.setDuration(this, globalVariable.lastDuration);
        mp.release();
        // With the static field null, setDrag, setAuxEffect and any late handler message do
        // nothing.
        mp = null;
        prepared = false;
        globalVariable.SONG_PAUSED = true;
        // Cleared so the screens' messages no longer reach this destroyed instance.
        globalVariable.PLAY_PAUSE_HANDLER = null;
        globalVariable.SONG_CHANGE_HANDLER = null;
        if (remoteControlClient != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
        }
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        // stopForeground(true) removes the foreground notification, and cancel also removes one
        // that was posted while paused.
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }
}
