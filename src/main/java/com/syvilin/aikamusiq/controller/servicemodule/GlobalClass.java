/*
 * Keeps the music player's shared state in the process-wide Application object and provides the
 * helpers that fill and use it. MediaStore queries turn audio rows into FavoriteStore lists, and
 * grouping, folder, search and sort helpers derive further lists from ALL_SONGS. The playback
 * controls change SONG_NUMBER, SONG_PAUSED and the repeat flags, then post messages to Handler
 * fields that other components assign. The handler fields must be set before the navigation
 * methods run, because only sendMessage guards its handler against failure. Favourites, playlists,
 * schedules and theme images are saved as JSON or JPEG files under an AikaMusiq folder on external
 * storage. The background bitmap is decoded once and cached in imageBgImage.
 */
package com.syvilin.aikamusiq.controller.servicemodule;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.homemodule.MainActivity;
import com.syvilin.aikamusiq.controller.settingsmodule.PlayerActivity;
import com.syvilin.aikamusiq.model.BitmapModel;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.model.FolderNameModel;
import com.syvilin.aikamusiq.model.SheduleModel;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.store.FolderListStore;
import com.syvilin.aikamusiq.store.FrequentStore;
import com.syvilin.aikamusiq.store.ProVersionStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * As the Application subclass, one instance lives for the whole process, so every public field
 * below acts as process-wide state shared by all screens and the service until the process ends.
 */
public class GlobalClass extends Application {
    /**
     * Full library snapshot that getComposerSong, getArtistSong, getAlbumSong, the compresed*
     * helpers, the folder helpers, getRecentList, listOfSelectSongs and filenames all read; each
     * of them returns an empty result while this list is empty.
     */
    public List<FavoriteStore> ALL_SONGS = new ArrayList<>();
    public List<FavoriteStore> RECENTLY_ADDED = new ArrayList<>();
    public List<FrequentStore> FREQUENTLY_PLAYED_LIST = new ArrayList<>();

    public List<FavoriteStore> SONGS_LIST = new ArrayList<>();
    /**
     * The queue that SONG_NUMBER indexes into. setPlaySong makes it the same list object as
     * SONGS_LIST, not a copy, so later changes to either list are seen through both.
     */
    public List<FavoriteStore> PLAY_SONGS_LIST = new ArrayList<>();
    public List<FavoriteStore> SELECT_LIST = new ArrayList<>();
    public List<FavoriteStore> ALBUM_LIST = new ArrayList<>();
    public List<FavoriteStore> ARTIST_LIST = new ArrayList<>();
    public List<FavoriteStore> COMPOSER_LIST = new ArrayList<>();
    public List<FavoriteStore> FAVOURITE_LIST = new ArrayList<>();
    public ArrayList<FolderListStore> MY_FOLDER_NAMES = new ArrayList<>();
    public List<FavoriteStore> ALL_FOLDER_SONGS = new ArrayList<>();
    public String selectedListInDropDown = "";
    public Map<FavoriteStore, List<FavoriteStore>> albumCollections = new LinkedHashMap<>();
    public Map<FavoriteStore, List<FavoriteStore>> artistCollections = new LinkedHashMap<>();
    public Map<FavoriteStore, List<FavoriteStore>> composerCollections = new LinkedHashMap<>();
    public String CURRENT_VIEW = "";
    public String CURRENT_PLAYLIST = "";
    /**
     * Zero-based index into PLAY_SONGS_LIST. nextControl and previousControl keep it inside
     * 0..size-1 by wrapping, and they read it again to set songId.
     */
    public int SONG_NUMBER = 0;
    /**
     * True while playback is stopped. playFunc reads it to choose between pause and play, and the
     * navigation methods set it false whenever they move to another song.
     */
    public boolean SONG_PAUSED = true;
    public boolean favourite = true;
    public String folderName = "";
    public String playListName = "";
    public String playListCurView = "";
    public int groupPosition = -1;
    public int songId = -1;
    public boolean shuffle = false;
    public boolean repeatAll = false;
    public boolean repeatOne = false;
    public boolean addFreeDetails = false;
    public boolean timer = false;
    /**
     * Set true by other code when a track ends by itself. nextControl reads it to tell an
     * automatic advance from a manual "next", and it clears it on every branch it takes.
     */
    public boolean completion = false;
    /**
     * Set by nextControl when the last song of a non-repeating queue finishes. The next
     * playControl call consumes it and restarts from index 0.
     */
    public boolean listcomplete = false;
    public boolean created = false;
    public String sort = "";
    public boolean playSongSet1 = false;
    public String iconmenu = "close";
    /**
     * Bundled theme bitmaps in the same order as themesArr. selectPos.position indexes this list
     * when selectPos.theme is 0.
     */
    public ArrayList<BitmapModel> defaultIDs = new ArrayList<>();
    /**
     * User images loaded from the Themes folder, oldest first, and extended by saveImage.
     * selectPos.position indexes this list when selectPos.theme is 1, so removing an entry shifts
     * every later position down by one.
     */
    public ArrayList<BitmapModel> userIDs = new ArrayList<>();
    public ColorModel colors = null;
    public File uniqueFavDirectory;
    public File uniquePlayeDirectory;
    public File uniqueSheduleDirectory;
    public File uniqueThemeDirectory;
    public int lastDuration = 0;
    public long lastUpdate = 0;
    public boolean lastPlayset = false;
    public boolean sleeptimer = false;
    public CountDownTimer aCounter;
    public handlerActions action = null;
    /**
     * Cached base background, shared by getBackground and getBlurBackground. Whichever of them
     * runs first while this is null picks the image, and both reuse it until it is set back to
     * null.
     */
    public Bitmap imageBgImage = null;
    Bitmap BlurImage = null;
    /**
     * The four handlers are assigned outside this class. PLAY_PAUSE_HANDLER receives a command
     * string as msg.obj, SONG_CHANGE_HANDLER an empty message after SONG_NUMBER changes, and
     * NOTIFYHANDLER_HANDLER the ordinal of a handlerActions value.
     */
    public Handler PLAY_PAUSE_HANDLER;
    public Handler NOTIFYHANDLER_HANDLER;
    public Handler SONG_CHANGE_HANDLER;
    public Handler PROGRESSBAR_HANDLER;
    public BitmapModel selectPos;
    /**
     * getPlayList prunes entries whose files are gone only while this is true, and clears it
     * afterwards. The flag is shared by every playlist name, so only the first playlist read in a
     * process is pruned.
     */
    boolean playFirstTime = true;
    /**
     * Same one-time pruning switch for getAlarmSongs: only the first matching schedule read in the
     * process has its missing files removed.
     */
    boolean scheduleFirstTime = true;
    public currentPlayingSongList currentPlayingSongListView;
    /**
     * Both lists are replaced on every listOfFavSongs call. FOLDER_FILTERED_SONGS gets every
     * playable row deduplicated by title, and SONG_FILTERED_SONGS gets the rows outside removed
     * folders, including songs marked removed.
     */
    public ArrayList<FavoriteStore> FOLDER_FILTERED_SONGS = new ArrayList<>();
    public ArrayList<FavoriteStore> SONG_FILTERED_SONGS = new ArrayList<>();

    public ProVersionStore proStore = new ProVersionStore();
    public Message dummy_msg = new Message();
    public Bundle bundle = new Bundle();

    /**
     * Parallel to themesArrPath: entry i of each names the same drawable, and getImages pairs them
     * by index, so both arrays must keep the same length and order (16 entries each).
     */
    public int[] themesArr = new int[]{R.drawable.theme1, R.drawable.theme2, R.drawable.theme3, R.drawable.theme4
            , R.drawable.theme5, R.drawable.theme7,
            R.drawable.theme8, R.drawable.theme9, R.drawable.theme10,
            R.drawable.theme11, R.drawable.theme12, R.drawable.theme13,
            R.drawable.theme14, R.drawable.theme15, R.drawable.theme16,
            R.drawable.theme17};
    public String[] themesArrPath = new String[]{"R.drawable.theme1", "R.drawable.theme2", "R.drawable.theme3", "R.drawable.theme4"
            , "R.drawable.theme5",
            "R.drawable.theme7", "R.drawable.theme8", "R.drawable.theme9",
            "R.drawable.theme10", "R.drawable.theme11", "R.drawable.theme12",
            "R.drawable.theme13", "R.drawable.theme14", "R.drawable.theme15",
            "R.drawable.theme16", "R.drawable.theme17"};

    /**
     * Plain backgrounds for selectPos.theme 2, index for index with plainImagesPath (14 entries
     * each). getBackground falls back to plainImages[0].
     */
    public int[] plainImages = new int[]{R.drawable.plain1, R.drawable.plain2, R.drawable.plain3, R.drawable.plain4,
            R.drawable.plain5, R.drawable.plain6,
            R.drawable.plain7, R.drawable.plain8, R.drawable.plain9,
            R.drawable.plain10, R.drawable.plain11, R.drawable.plain12,
            R.drawable.plain13, R.drawable.plain14};
    public String[] plainImagesPath = new String[]{"R.drawable.plain1", "R.drawable.plain2", "R.drawable.plain3"
            , "R.drawable.plain4", "R.drawable.plain5", "R.drawable.plain6",
            "R.drawable.plain7", "R.drawable.plain8", "R.drawable.plain9",
            "R.drawable.plain10", "R.drawable.plain11", "R.drawable.plain12",
            "R.drawable.plain13", "R.drawable.plain14"};

    /**
     * The only startup work here is logging signature hashes. Song lists, colours and images are
     * filled later, on demand, by the methods below.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        printHashKey();

    }

    /**
     * Reads the signing certificates of the fixed package name given below, hashes each with SHA,
     * and logs the Base64 text under the tag "KeyHash:". A missing package or digest algorithm is
     * ignored, so nothing is logged.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.tutorialwing.androidfacebooksharevideotutorial",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyhash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    public void setProStore(ProVersionStore proStore) {
        this.proStore = proStore;
    }

    /**
     * Lazily loads the colour scheme once and caches it in colors. A saved model counts as
     * unusable when it is null, its titleCount is -1 or its recorder is 0, and then built-in
     * defaults are used. The defaults themselves set titleCount to -1, so they are never mistaken
     * for a saved scheme.
     */
    public ColorModel getColorModel() {
        if (colors != null) {

        } else {
            colors = new MFavoritePreference().getColor(getApplicationContext());
            if (colors == null || colors.titleCount == -1 || colors.recorder == 0) {
                colors = new ColorModel();
                colors.pcolor = R.color.transgray;//default transgray
                colors.scolor = R.color.bluetd;
                colors.titleCount = -1;
                colors.recorder = Color.parseColor("#2196F3");
            }
            setColorModel(colors);
        }
        return colors;
    }

    /**
     * Toggles playback. When playing, it sends a pause command. When paused, it starts
     * MediaService if that service is not already running, otherwise it sends a play command. In
     * both start cases SONG_PAUSED becomes false without waiting for the service. An empty or null
     * queue only shows a toast.
     */
    public void playFunc() {
        if (!SONG_PAUSED) {
            if (PLAY_SONGS_LIST != null && PLAY_SONGS_LIST.size() > 0) {
                pauseControl(getApplicationContext());
            } else {
                Toast.makeText(getApplicationContext(), "No songs to play", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (PLAY_SONGS_LIST != null && PLAY_SONGS_LIST.size() > 0) {
                if (!isServiceRunning(MediaService.class.getName(), getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(), MediaService.class);
                    System.out.println("Obtained message Service started her");
                    startService(intent);
                    SONG_PAUSED = false;
                } else {
                    playControl(getApplicationContext());
                    SONG_PAUSED = false;
                }
            } else {
                Toast.makeText(getApplicationContext(), "No songs to play", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setColorModel(ColorModel colorModel) {
        this.colors = colorModel;
    }

    public enum currentShowingView {
        allsongsView, albumSongsView, artistSongsView, composerSongsView, recentSongsView,
        frequentSongsView, folderSongsView, favouriteSongsView, playlistSongsView, playList, folder
        , songfilterview, sheduleSelectView
    }

    public enum currentPlayingSongList {
        allSongs, folderSongs, favouriteSongs, playlistSongs, albumSongs, artistSongs, queueSongs, composerSongs,
        recentSongs, frequentSongs, selectListSongs, songfilterList, sheduleSelectList
    }

    public enum selectedTab {
        allSongsView, folderView, favouriteSongsView, playlistView
    }

    public enum handlerActions {
        closeActivity, changeButton, changeUI
    }

    /**
     * Numbers SONGS_LIST entries from 1 (the first song gets index 1, not 0), resets lastDuration
     * and makes SONGS_LIST the play queue by reference.
     */
    public void setPlaySong() {
        for (int i = 0; i < SONGS_LIST.size(); i++) {
            SONGS_LIST.get(i).setIndexVal(i + 1);
        }
        playSongSet1 = true;
        lastDuration = 0;
        PLAY_SONGS_LIST = SONGS_LIST;
    }

    /**
     * Shuffles the given list in place and returns that same list object, so callers that keep the
     * argument see it shuffled too.
     */
    public List<FavoriteStore> sortListShuffle(List<FavoriteStore> favouriteSongsListItem) {
        Collections.shuffle(favouriteSongsListItem);
        return favouriteSongsListItem;
    }

    public String getTag() {
        return iconmenu;
    }

    public void setTag(String iconmenu) {
        this.iconmenu = iconmenu;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Decodes every bundled theme resource at full size and appends it to defaultIDs, then loads
     * the user images. The list is not cleared first, so callers only run this while defaultIDs is
     * empty.
     */
    public void getImages() {
        for (int i = 0; i < themesArr.length; i++) {
            BitmapModel model = new BitmapModel();
            model.image = BitmapFactory.decodeResource(getResources(), themesArr[i]);
            model.path = themesArrPath[i];
            defaultIDs.add(model);
        }
        checkFromSdCard();
    }

    /**
     * Lists AikaMusiq/Themes under external storage and appends each file decoded as a bitmap to
     * userIDs. A missing folder, or a listing that returns null or is empty, leaves userIDs
     * unchanged.
     */
    public void checkFromSdCard() {
        File externalStoragePublicDirectory = Environment.getExternalStorageDirectory();

        String mDirectory = (externalStoragePublicDirectory.getParent() + File.separator + externalStoragePublicDirectory.getName());
        String musicdir = mDirectory + File.separator + "AikaMusiq/Themes";
        File musicDir = new File(musicdir);
        if (musicDir.exists()) {
            File f = new File(musicDir.getPath());
            File file[] = f.listFiles();
            if (file != null && file.length > 0) {
                // In the order they were saved, which userIDs had when a position was picked.
                Arrays.sort(file, new Comparator<File>() {
                    public int compare(File a, File b) {
                        return Long.compare(a.lastModified(), b.lastModified());
                    }
                });
                for (int i = 0; i < file.length; i++) {
                    BitmapModel model = new BitmapModel();
                    model.image = BitmapFactory.decodeFile(file[i].getAbsolutePath());
                    model.path = file[i].getPath();
                    model.imageName = file[i].getName().toString();
                    userIDs.add(model);
                }

            }
        }
    }

    /**
     * Returns the cached background, building it on first use. It makes sure the theme lists are
     * loaded, starts from the first plain image, then replaces it according to selectPos. For
     * theme 0 and theme 2 the position is used without a range check.
     */
    public Bitmap getBackground() {
        if (imageBgImage == null) {
            if (defaultIDs != null && defaultIDs.size() > 0) {

            } else {
                getImages();
            }
            // Chosen whenever selectPos is null or incomplete, or when a theme-1 position is past
            // the end of userIDs, for example position 3 with only 2 user images.
            imageBgImage = BitmapFactory.decodeResource(getResources(), plainImages[0]);
            // theme picks the source: 0 for the bundled theme bitmaps, 1 for user images from
            // storage, 2 for the plain resources. position is the index within that source.
            // Without a full selection, or when the picked user image is no longer listed, the
            // first plain image is kept.
            if (selectPos != null && selectPos.theme != -1 && selectPos.position != -1) {
                if (selectPos.theme == 0) {
                    imageBgImage = defaultIDs.get(selectPos.position).image;
                } else if (selectPos.theme == 1) {
                    if (userIDs.size() > selectPos.position)
                        imageBgImage = userIDs.get(selectPos.position).image;
                } else if (selectPos.theme == 2) {
                    imageBgImage = BitmapFactory.decodeResource(getResources(), plainImages[selectPos.position]);
                }
            } else {
            }
        }
        return imageBgImage;
    }

    /**
     * Same selection as getBackground but starting from the first bundled theme and range-checking
     * plain positions. Because imageBgImage is shared, a background already cached by
     * getBackground is reused here without reselection. The blur is recomputed on every call.
     */
    public Bitmap getBlurBackground() {
        if (imageBgImage == null) {
            if (defaultIDs != null && defaultIDs.size() > 0) {

            } else {
                getImages();
            }
            // Default base for the blurred view. A theme-2 position of 14 or more with 14 plain
            // images keeps this image instead of failing.
            imageBgImage = defaultIDs.get(0).image;
            if (selectPos != null && selectPos.theme != -1 && selectPos.position != -1) {
                if (selectPos.theme == 0) {
                    imageBgImage = defaultIDs.get(selectPos.position).image;
                } else if (selectPos.theme == 1) {
                    if (userIDs.size() > selectPos.position)
                        imageBgImage = userIDs.get(selectPos.position).image;
                } else if (selectPos.theme == 2) {
                    if (plainImages.length > selectPos.position) {
                        imageBgImage = BitmapFactory.decodeResource(getResources(), plainImages[selectPos.position]);
                    }
                }
            } else {
            }
        }
        // A radius of 2.0 gives a light blur, and a fresh bitmap is produced each call, so callers
        // should not call this per frame.
        BlurImage = blur(imageBgImage, 2.0f);
        return BlurImage;
    }

    public void setSelectPos(BitmapModel select) {
        selectPos = select;
    }


    /**
     * Starts a countdown of `time` seconds that updates MainActivity.timerText every second. A
     * second call while the timer flag is set does nothing, so only one countdown runs at a time.
     * The flag is cleared only when the countdown finishes.
     */
    public void showSleepTimer(final int time, final MainActivity context) {
        if (getTimer()) {

        } else {
            setTimer(true);
            MainActivity.timerText.setVisibility(View.VISIBLE);
            aCounter = new CountDownTimer(time * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Example: 3,725,000 ms left gives 3725 s total, hours 1, remainder 125 s, so
                    // minutes 2 and seconds 5, shown as "01:02:05".
                    long totalTimeSeconds = millisUntilFinished / 1000;
                    int remSeconds = (int) (totalTimeSeconds % 3600);
                    int hours = (int) (totalTimeSeconds / 3600);
                    int seconds = remSeconds % 60;
                    int minutes = remSeconds / 60;
                    MainActivity.timerText.setText(String.format("%02d", hours) + ":" +
                            String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                }

                // On expiry it clears the timer flag, pauses, stops MediaService, removes all
                // notifications and asks the UI to update its button, then ends the whole process
                // with System.exit(0).
                public void onFinish() {
                    Intent i = new Intent(context, MediaService.class);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    timer = false;
                    pauseControl(context);
                    context.stopService(i);
                    notificationManager.cancelAll();

                    try {

                        // Wrapped in a try block because the handler may never have been assigned
                        // or may reject the message; the shutdown continues either way.
                        NOTIFYHANDLER_HANDLER.sendMessage(NOTIFYHANDLER_HANDLER.obtainMessage(0,
                                handlerActions.changeButton.ordinal()));
                    } catch (Exception e) {

                    }
                    System.exit(0);
                }
            }.start();
        }
    }

    public boolean getTimer() {
        return timer;
    }

    public void setTimer(boolean value) {
        timer = value;
    }

    public boolean getCreatted() {
        return created;
    }

    public void setCreatted(boolean c) {
        created = c;
    }

    /**
     * Sends the play command. When the previous queue ended (listcomplete), it first rewinds to
     * index 0 and announces a song change, so playback restarts from the top rather than resuming
     * the finished last track.
     */
    public void playControl(Context context) {
        if (listcomplete) {
            listcomplete = false;
            SONG_NUMBER = 0;
            SONG_CHANGE_HANDLER.sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
            String play = context.getResources()
                    .getString(R.string.play);
            sendMessage(play);
        } else {
            String play = context.getResources().getString(R.string.play);
            sendMessage(play);
        }
    }

    /**
     * Pause and forward both send the localized string resources as the command, so the receiver
     * must compare against the same resources.
     */
    public void pauseControl(Context context) {
        String pause = context.getResources()
                .getString(R.string.pause);
        sendMessage(pause);
    }

    public void dragControl(Context context) {
        String forward = context.getResources()
                .getString(R.string.forward);
        sendMessage(forward);
    }

    /**
     * Advances to the next song only while MediaService is running. Otherwise it returns without
     * touching any state. The repeat mode decides the new SONG_NUMBER, and then the player pager,
     * when present, is moved to it.
     */
    public void nextControl(Context context) {
        if (!isServiceRunning(MediaService.class.getName(), context)) {
            return;
        }
        if (PLAY_SONGS_LIST.size() > 0) {
            // Repeat-all always wraps. With 5 songs, index 4 goes to 0 and index 2 goes to 3, and
            // each move posts a song-change message.
            if (repeatAll) {
                if (SONG_NUMBER < (PLAY_SONGS_LIST.size() - 1)) {
                    completion = false;
                    SONG_NUMBER++;
                    System.out.println("Obtained message is 1 : " + SONG_CHANGE_HANDLER.obtainMessage());
                    SONG_CHANGE_HANDLER.sendMessage(SONG_CHANGE_HANDLER.obtainMessage());

                } else {
                    completion = false;
                    SONG_NUMBER = 0;
                    System.out.println("Obtained message is 2 : " + SONG_CHANGE_HANDLER.obtainMessage());
                    SONG_CHANGE_HANDLER.sendMessage(SONG_CHANGE_HANDLER.obtainMessage());

                }
                SONG_PAUSED = false;
            } else if (repeatOne) {
                // In repeat-one mode, completion true replays the same SONG_NUMBER, while a manual
                // next (completion false) moves to the following song, from the last to the first.
                if (completion) {
                    System.out.println("Obtained message is 3 : " + SONG_CHANGE_HANDLER.obtainMessage());
                    SONG_CHANGE_HANDLER.sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
                    completion = false;
                } else {
                    completion = false;
                    SONG_NUMBER = (SONG_NUMBER + 1) % PLAY_SONGS_LIST.size();
                    System.out.println("Obtained message is 4 : " + SONG_CHANGE_HANDLER.obtainMessage());
                    SONG_CHANGE_HANDLER.sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
                }
                SONG_PAUSED = false;
            } else {
                // No repeat mode. A manual next on the last song wraps to index 0, while a natural
                // end there (completion true) stops the queue instead of wrapping.
                if (SONG_NUMBER < (PLAY_SONGS_LIST.size() - 1)) {
                    completion = false;
                    SONG_NUMBER++;
                    SONG_CHANGE_HANDLER.sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
                    SONG_PAUSED = false;
                } else if (completion == false) {
                    completion = false;
                    SONG_NUMBER = 0;
                    bundle.putString("some_message", "song_handler");
                    dummy_msg.setData(bundle);
                    SONG_CHANGE_HANDLER.sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
                    SONG_PAUSED = false;
                } else if (completion) {
                    completion = false;
                    listcomplete = true;
                    SONG_PAUSED = true;
                    pauseControl(context);
                }
            }
            // songId is read after every branch, so it always reflects the new SONG_NUMBER, or the
            // unchanged one when the queue ended.
            songId = PLAY_SONGS_LIST.get(SONG_NUMBER).getId();
            for (int i = 0; i < PLAY_SONGS_LIST.size(); i++) {
                if (PLAY_SONGS_LIST.get(i).getTitle() == PLAY_SONGS_LIST.get(SONG_NUMBER).getTitle()) {
                    if (PlayerActivity.viewPager != null)
                        PlayerActivity.viewPager.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * Moves back one song while the service runs, wrapping from index 0 to the last index; with 5
     * songs, index 0 becomes 4. Unlike nextControl it ignores the repeat modes, and SONG_PAUSED is
     * cleared even when the queue is empty.
     */
    public void previousControl(Context context) {
        if (!isServiceRunning(MediaService.class.getName(), context)) {
            return;
        }
        if (PLAY_SONGS_LIST.size() > 0) {
            if (SONG_NUMBER > 0) {
                SONG_NUMBER--;
                SONG_CHANGE_HANDLER.sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
            } else {
                SONG_NUMBER = PLAY_SONGS_LIST.size() - 1;
                SONG_CHANGE_HANDLER.sendMessage(SONG_CHANGE_HANDLER.obtainMessage());
            }
            songId = PLAY_SONGS_LIST.get(SONG_NUMBER).getId();
            for (int i = 0; i < PLAY_SONGS_LIST.size(); i++) {
                if (PLAY_SONGS_LIST.get(i).getTitle() == PLAY_SONGS_LIST.get(SONG_NUMBER).getTitle()) {
                    if (PlayerActivity.viewPager != null)
                        PlayerActivity.viewPager.setCurrentItem(i);
                }
            }
        }
        SONG_PAUSED = false;
    }

    /**
     * Posts the command string as msg.obj with what = 0. Any failure, such as an unassigned
     * handler, is swallowed, so play and pause requests can be dropped silently.
     */
    private void sendMessage(String message) {
        try {
            PLAY_PAUSE_HANDLER.sendMessage(PLAY_PAUSE_HANDLER.obtainMessage(0,
                    message));
        } catch (Exception e) {

        }

    }

    /**
     * Scans every running service reported by ActivityManager and compares full class names, so
     * the argument must be a fully qualified name such as MediaService.class.getName().
     */
    public boolean isServiceRunning(String serviceName, Context context) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < services.size(); i++) {
            if (serviceName.equals(services.get(i).service.getClassName())) {
                serviceRunning = true;
            }
        }
        return serviceRunning;
    }

    /**
     * Returns ALL_SONGS entries whose composer equals the given name, treating a null composer as
     * "Unknown" so that group can be matched. The context argument is not used, and contains()
     * keeps the same object from being added twice.
     */
    public ArrayList<FavoriteStore> getComposerSong(Context context, String song) {
        ArrayList<FavoriteStore> list = new ArrayList<FavoriteStore>();
        if (ALL_SONGS.size() > 0) {
            for (int j = 0; j < ALL_SONGS.size(); j++) {
                FavoriteStore fav = ALL_SONGS.get(j);
                String comp = fav.getComposer();
                if (comp == null)
                    comp = "Unknown";
                if (comp.equals(song)) {
                    if (!list.contains(fav))
                        list.add(fav);
                }
            }
        }
        return list;
    }

    /**
     * Same matching as getComposerSong, applied to the artist field with the same "Unknown"
     * fallback.
     */
    public ArrayList<FavoriteStore> getArtistSong(Context context, String song) {
        ArrayList<FavoriteStore> list = new ArrayList<FavoriteStore>();
        if (ALL_SONGS.size() > 0) {
            for (int j = 0; j < ALL_SONGS.size(); j++) {
                FavoriteStore fav = ALL_SONGS.get(j);
                String comp = fav.getArtist();
                if (comp == null)
                    comp = "Unknown";
                if (comp.equals(song)) {
                    if (!list.contains(fav))
                        list.add(fav);
                }
            }
        }
        return list;
    }

    /**
     * Same matching as getComposerSong, applied to the album field.
     */
    public ArrayList<FavoriteStore> getAlbumSong(Context context, String song) {
        ArrayList<FavoriteStore> list = new ArrayList<FavoriteStore>();
        if (ALL_SONGS.size() > 0) {
            for (int j = 0; j < ALL_SONGS.size(); j++) {
                FavoriteStore fav = ALL_SONGS.get(j);
                String comp = fav.getAlbum();
                if (comp == null)
                    comp = "Unknown";
                if (comp.equals(song)) {
                    if (!list.contains(fav))
                        list.add(fav);
                }
            }
        }
        return list;
    }

    /**
     * Returns one representative song per album, the first occurrence in ALL_SONGS order. Each
     * match after position `set` is removed, and both size and i step back so the shifted element
     * is examined next. Albums are compared with equals, so they must be non-null.
     */
    public ArrayList<FavoriteStore> compresedAlbumList(Context context) {
        ArrayList<FavoriteStore> list = new ArrayList<FavoriteStore>();
        list.addAll(ALL_SONGS);
        int size = ALL_SONGS.size();
        for (int set = 0; set < size; set++) {
            for (int i = set + 1; i < size; i++) {
                // Example: albums [A, B, A, C, B] reduce to [A, B, C], keeping the first A and the
                // first B.
                if (list.get(i).getAlbum().equals(list.get(set).getAlbum())) {
                    list.remove(i);
                    size -= 1;
                    i -= 1;
                }
            }
        }
        return list;
    }

    /**
     * Same first-occurrence reduction keyed by artist; artists must be non-null.
     */
    public ArrayList<FavoriteStore> compresedArtistList(Context context) {
        ArrayList<FavoriteStore> list = new ArrayList<FavoriteStore>();
        list.addAll(ALL_SONGS);
        int size = ALL_SONGS.size();
        for (int set = 0; set < size; set++) {
            for (int i = set + 1; i < size; i++) {
                if (list.get(i).getArtist().equals(list.get(set).getArtist())) {
                    list.remove(i);
                    size -= 1;
                    i -= 1;
                }
            }
        }
        return list;
    }

    /**
     * Same first-occurrence reduction keyed by composer; composers must be non-null.
     */
    public ArrayList<FavoriteStore> compresedComposerList(Context context) {
        ArrayList<FavoriteStore> list = new ArrayList<FavoriteStore>();
        list.addAll(ALL_SONGS);
        int size = ALL_SONGS.size();
        for (int set = 0; set < size; set++) {
            for (int i = set + 1; i < size; i++) {
                if (list.get(i).getComposer().equals(list.get(set).getComposer())) {
                    list.remove(i);
                    size -= 1;
                    i -= 1;
                }
            }
        }
        return list;
    }

    /**
     * Counts ALL_SONGS entries whose parent folder, the second-to-last path segment, equals the
     * given name. For "/storage/emulated/0/Music/Rock/a.mp3" the folder is "Rock". A path with
     * fewer than two segments would make the index negative.
     */
    public int listOfFolderSongslength(Context context, String folders) {
        int list = 0;
        if (ALL_SONGS.size() > 0) {
            for (int j = 0; j < ALL_SONGS.size(); j++) {
                FavoriteStore fav = ALL_SONGS.get(j);
                String path = fav.getPath();
                String[] split = path.split("/");
                String folder = split[split.length - 2];
                if (folder.equals(folders)) {
                    list++;
                }
            }
        }
        return list;
    }

    /**
     * Returns the ALL_SONGS entries in the named parent folder, using the same second-to-last
     * segment rule as listOfFolderSongslength, in library order and without repeating an object.
     */
    public ArrayList<FavoriteStore> listOfFolderSongs(Context context, String folders) {
        ArrayList<FavoriteStore> list = new ArrayList<>();
        if (ALL_SONGS.size() > 0) {
            for (int j = 0; j < ALL_SONGS.size(); j++) {
                FavoriteStore fav = ALL_SONGS.get(j);
                String path = fav.getPath();
                path.substring(20, path.length());
                String[] split = path.split("/");
                String folder = split[split.length - 2];
                if (folder.equals(folders)) {
                    if (!list.contains(fav))
                        list.add(fav);
                }
            }
        }
        return list;
    }

    /**
     * Matches by title text only, so any song sharing a title with a favourite counts as liked. A
     * null list returns false. The context is not used.
     */
    public boolean checkFavoriteItem(FavoriteStore checkTitle, Context context, List<FavoriteStore> fav) {
        boolean favourite = false;
        if (fav != null) {
            for (int k = 0; k < fav.size(); k++) {
                if (fav.get(k).getTitle().toString().equals(checkTitle.getTitle().toString())) {
                    favourite = true;
                    break;
                }
            }
        }
        return favourite;
    }

    /**
     * Same title match, but it first reloads favourites from disk through getFavorites, which also
     * replaces FAVOURITE_LIST as a side effect.
     */
    public boolean checkFavoriteItem(FavoriteStore checkTitle) {
        boolean favourite = false;
        List<FavoriteStore> fav = getFavorites();
        if (fav != null) {
            for (int k = 0; k < fav.size(); k++) {
                if (fav.get(k).getTitle().toString().equals(checkTitle.getTitle().toString())) {
                    favourite = true;
                    break;
                }
            }
        }
        return favourite;
    }

    /**
     * Returns the play count of the first frequent entry whose song title matches, or 0 when there
     * is no match or the list is null.
     */
    public int checkFrequentItem(FavoriteStore checkTitle, Context context, List<FrequentStore> fav) {
        int count = 0;
        if (fav != null) {
            for (int k = 0; k < fav.size(); k++) {
                if (fav.get(k).getDatas().getTitle().toString().equals(checkTitle.getTitle().toString())) {
                    count = fav.get(k).getcount();
                    break;
                }
            }

        }
        return count;
    }

    /**
     * Collects songs modified within the last 15 days and sorts them newest first. DATE_MODIFIED
     * from MediaStore is in seconds, so the current time is divided by 1000 before subtracting.
     */
    public ArrayList<FavoriteStore> getRecentList(Context context) {
        ArrayList<FavoriteStore> list1 = new ArrayList<>();
        if (ALL_SONGS.size() > 0) {
            for (int j = 0; j < ALL_SONGS.size(); j++) {
                FavoriteStore fav = new FavoriteStore();
                fav = ALL_SONGS.get(j);
                long date = fav.getDate();
                Calendar cal = Calendar.getInstance();
                long mills = cal.getTimeInMillis() / 1000;
                long millsdiff = mills - date;
                // 1296000 seconds is 15 × 86400. Example: a date 10 days old gives a difference of
                // 864000, which is kept.
                if (millsdiff < 1296000) {
                    list1.add(fav);
                }
            }
        }
        // Descending by date; null entries sort after non-null ones.
        Collections.sort(list1, new Comparator<FavoriteStore>() {
            public int compare(FavoriteStore one, FavoriteStore other) {
                int returnVal = 0;
                if (one != null && other != null) {
                    if (one.getDate() < other.getDate()) {
                        returnVal = 1;
                    } else if (one.getDate() > other.getDate()) {
                        returnVal = -1;
                    } else if (one.getDate() == other.getDate()) {
                        returnVal = 0;
                    }
                } else if (one != null) {
                    returnVal = -1;
                } else if (other != null) {
                    returnVal = 1;
                }
                return returnVal;
            }
        });

        return list1;
    }

    /**
     * Looks up the single MediaStore music row whose file path equals songName and returns it as a
     * one-element list. The favourite flag and play count are taken from the saved lists.
     */
    public ArrayList<FavoriteStore> getSelectedSong(Context context, String songName) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        String[] projection = null;
        ArrayList<FavoriteStore> songs = new ArrayList<FavoriteStore>();
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
        cursor.getCount();
        List<FrequentStore> frequent = null;
        List<FavoriteStore> fav = null;
        frequent = (new MFavoritePreference().getfrequentList(getApplicationContext()));
        fav = getFavorites();
        while (cursor.moveToNext()) {
            String title, album, artist, path, composer;
            long album_id, artist_id;
            long duration;
            FavoriteStore songData = new FavoriteStore();
            path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA));
            // The search stops at the first path match, even when its duration is 0, in which case
            // the result is empty. A path matching no row also yields an empty list.
            if (path.equals(songName)) {
                String[] split = path.split("/");
                String folder = split[split.length - 2];
                title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.TITLE));
                artist = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                album = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                duration = cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));
                if (duration > 0) {
                    album_id = cursor
                            .getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    artist_id = cursor
                            .getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    composer = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                    long date = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                    songData.setDate(date);
                    if (album == null)
                        album = "Unknown";
                    if (composer == null) {
                        composer = "Unknown";
                    }
                    if (artist == null)
                        artist = "Unknown";
                    // The id is fixed at 1 here, unlike listOfFavSongs, which numbers rows in
                    // query order.
                    songData.setId(1);
                    songData.setTitle(title);
                    songData.setAlbum(album);
                    songData.setArtist(artist);
                    songData.setDuration(duration);
                    songData.setPath(path);
                    songData.setAlbumId(album_id);
                    songData.setArtistId(artist_id);
                    songData.setComposer(composer);
                    songData.setFolders(folder);
                    songData.setLike(checkFavoriteItem(songData, context, fav));
                    songData.setCount(checkFrequentItem(songData, context, frequent));
                    songs.add(songData);
                }
                break;
            }
        }
        cursor.close();
        return songs;
    }

    /**
     * Rebuilds the library from MediaStore. It skips zero-length rows and applies the saved
     * removed-folder and removed-song lists. It returns the visible songs deduplicated by title
     * and also replaces the two filtered lists.
     */
    public ArrayList<FavoriteStore> listOfFavSongs(Context context) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] projection = null;
        ArrayList<FavoriteStore> songs = new ArrayList<FavoriteStore>();
        ArrayList<FavoriteStore> all_songs = new ArrayList<FavoriteStore>();
        ArrayList<FavoriteStore> all_child_songs = new ArrayList<FavoriteStore>();
        MFavoritePreference pref = new MFavoritePreference();
        ArrayList<String> removedFolders = pref.getRemovedFolder(context);
        ArrayList<String> removedSongs = pref.getRemovedSong(context);
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
        int count = cursor.getCount();
        List<FrequentStore> frequent = null;
        List<FavoriteStore> fav = null;
        frequent = (new MFavoritePreference().
                getfrequentList(context));
        fav = getFavorites();
        // Ids start at 1 and increase only for rows with positive duration, so they follow cursor
        // order and skip zero-length files.
        int i = 1;
        while (cursor.moveToNext()) {
            String title, album, artist, path, composer;
            long album_id, artist_id;
            long duration;
            FavoriteStore songData = new FavoriteStore();
            path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA));
            String[] split = path.split("/");
            String folder = split[split.length - 2];
            boolean remove = false;
            // A song is hidden when any segment of its path, not only its parent, equals a removed
            // folder name. Removing "Music" therefore hides every file under any folder named
            // Music.
            if (removedFolders != null && removedFolders.size() > 0) {
                outer:
                for (int p = 0; p < removedFolders.size(); p++) {
                    for (int h = 0; h < split.length; h++) {
                        if (split[h].equals(removedFolders.get(p))) {
                            remove = true;
                            break outer;
                        }
                    }
                }
            }
            title = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.TITLE));
            boolean isRemove = false;
            // Removed songs are matched by exact title. They stay in SONG_FILTERED_SONGS with the
            // removed flag set but are kept out of the returned list.
            if (removedSongs != null && removedSongs.size() > 0) {
                for (int k = 0; k < removedSongs.size(); k++) {
                    if (removedSongs.get(k).equals(title)) {
                        isRemove = true;
                    }
                }
            }
            artist = cursor
                    .getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
            album = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM));
            duration = cursor
                    .getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DURATION));
            if (duration > 0) {
                album_id = cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                artist_id = cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                composer = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                long date = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                songData.setDate(date);
                if (album == null)
                    album = "Unknown";
                if (composer == null) {
                    composer = "Unknown";
                }
                if (artist == null)
                    artist = "Unknown";
                songData.setId(i);
                songData.setTitle(title);
                songData.setAlbum(album);
                songData.setArtist(artist);
                songData.setDuration(duration);
                songData.setPath(path);
                songData.setAlbumId(album_id);
                songData.setArtistId(artist_id);
                songData.setComposer(composer);
                songData.setFolders(folder);
                songData.setLike(checkFavoriteItem(songData, context, fav));
                songData.setCount(checkFrequentItem(songData, context, frequent));
                songData.setRemoved(isRemove);
                // Deduplicates by title against the returned list only. A later song sharing a
                // title with an earlier one is dropped, and the first row in cursor order wins.
                if (!remove) {
                    boolean foldered = false;
                    if (songs.size() > 0) {
                        for (int en = 0; en < songs.size(); en++) {
                            if (songs.get(en).getTitle().equals(songData.getTitle())) {
                                foldered = true;
                                break;
                            }
                        }
                        if (!foldered) {
                            all_child_songs.add(songData);
                            if (!isRemove)
                                songs.add(songData);
                        }
                    } else {
                        all_child_songs.add(songData);
                        if (!isRemove)
                            songs.add(songData);
                    }
                }
                // FOLDER_FILTERED_SONGS ignores both removal lists and keeps the first row for
                // each title among all playable rows.
                if (all_songs.size() > 0) {
                    boolean foldered = false;
                    for (int en = 0; en < all_songs.size(); en++) {
                        if (all_songs.get(en).getTitle().equals(songData.getTitle())) {
                            foldered = true;
                            break;
                        }
                    }
                    if (!foldered) {
                        all_songs.add(songData);
                    }
                } else {
                    all_songs.add(songData);
                }
                i++;
            }
        }
        cursor.close();
        SONG_FILTERED_SONGS = all_child_songs;
        FOLDER_FILTERED_SONGS = all_songs;
        return songs;
    }

    /**
     * Returns the library songs whose title is not in songs1, for example the songs still
     * available to add to a selection.
     */
    public List<FavoriteStore> listOfSelectSongs(Context context, List<FavoriteStore> songs1) {
        List<FavoriteStore> songs = new ArrayList<FavoriteStore>();
        FavoriteStore songData;
        if (ALL_SONGS.size() > 0) {
            for (int p = 0; p < ALL_SONGS.size(); p++) {
                songData = new FavoriteStore();
                songData = ALL_SONGS.get(p);
                if (!checkSelectedItems(songData, songs1)) {
                    songs.add(songData);
                }
            }
        }
        return songs;
    }

    /**
     * Builds one entry per distinct parent folder among ALL_SONGS with a song count. Duplicates
     * are removed the same way as in the compresed helpers, and each removed duplicate adds one to
     * the kept entry.
     */
    public ArrayList<FolderListStore> filenames(Context context) {
        ArrayList<FolderListStore> files = new ArrayList<FolderListStore>();
        if (ALL_SONGS.size() > 0) {
            for (int p = 0; p < ALL_SONGS.size(); p++) {
                FavoriteStore songData = new FavoriteStore();
                songData = ALL_SONGS.get(p);
                String path = songData.getPath();
                FolderListStore store = new FolderListStore();
                String[] split = path.split("/");
                String folder = split[split.length - 2];
                store.setFolders(folder);
                files.add(store);
            }
        }
        int size = files.size();
        for (int set = 0; set < size; set++) {
            for (int i = set + 1; i < size; i++) {
                if (files.get(i).folders.equals(files.get(set).folders)) {
                    files.get(set).count = files.get(set).count + 1;
                    files.remove(i);
                    size -= 1;
                    i -= 1;
                }
            }
            // One more for the kept entry itself. Starting from a count of 0, folders [A, B, A]
            // give A = 2 and B = 1.
            files.get(set).count = files.get(set).count + 1;
        }
        return files;
    }

    /**
     * Lists the distinct path segments found at depth num for folder browsing. Paths are split on
     * "/", so "/storage/emulated/0/Music/a.mp3" yields ["", "storage", "emulated", "0", "Music",
     * "a.mp3"].
     */
    public ArrayList<FolderNameModel> myFoldersArray(Context context, int num, String folder) {

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String sortOrder = null;
        String[] projection = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
        ArrayList<FolderNameModel> foldersName = new ArrayList<>();
        MFavoritePreference pref = new MFavoritePreference();
        ArrayList<String> removedFolders = pref.getRemovedFolder(context);
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA));
            String[] split = path.split("/");
            // Because && binds tighter than ||, num == 3 accepts every path. Otherwise a path
            // needs more than num + 1 segments and its segment at num - 1 must equal folder.
            // Example: num 4 and folder "0" give "Music".
            if (split.length - 1 > num && path.contains(folder) && split[num - 1].equals(folder) || num == 3) {
                String nameOfFolder = (split[num]);
                FolderNameModel fName = new FolderNameModel();
                fName.foldersName = nameOfFolder;
                // end marks a segment that is the file's own parent: for the six-segment example,
                // 6 - 2 = 4, so the segment at index 4 ("Music") has end true.
                if (split.length - 2 == num)
                    fName.end = true;
                else
                    fName.end = false;
                // removed stays true unless some segment from 0 through num equals a name in the
                // saved removed-folder list, in which case it becomes false.
                boolean removed = true;
                if (removedFolders != null && removedFolders.size() > 0) {
                    out:
                    for (int p = 0; p < removedFolders.size(); p++) {
                        for (int k = num; k >= 0; k--) {
                            if (split[k].equals(removedFolders.get(p))) {
                                removed = false;
                                break out;
                            }
                        }
                    }
                }
                fName.removed = removed;
                boolean names = false;
                for (int y = 0; y < foldersName.size(); y++) {
                    if (foldersName.get(y).foldersName.equals(fName.foldersName)) {
                        names = true;
                    }
                }
                if (!names) {
                    foldersName.add(fName);
                }
            }
        }
        cursor.close();
        return foldersName;
    }

    /**
     * Returns the distinct parent folder names of all music rows, sorted. The contains() check
     * depends on FolderListStore.equals, so the explicit name-based pass below is what guarantees
     * uniqueness.
     */
    public ArrayList<FolderListStore> myFolders(Context context) {

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String sortOrder = null;
        String[] projection = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
        ArrayList<FolderListStore> foldersName = new ArrayList<>();
        while (cursor.moveToNext()) {
            String nameOfFolder = null;
            String path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA));
            FolderListStore fileName = new FolderListStore();
            String[] split = path.split("/");
            nameOfFolder = (split[split.length - 2]);
            fileName.setFolders(nameOfFolder);
            if (!foldersName.contains(fileName))
                foldersName.add(fileName);
        }
        cursor.close();
        int size = foldersName.size();
        for (int set = 0; set < size; set++) {
            for (int i = set + 1; i < size; i++) {
                if (foldersName.get(i).folders.equals(foldersName.get(set).folders)) {
                    foldersName.remove(i);
                    size -= 1;
                    i -= 1;
                }
            }
        }
        // String.compareTo is case-sensitive, so upper-case names sort before lower-case ones
        // ("Zed" before "abc").
        Collections.sort(foldersName, new Comparator<FolderListStore>() {
                    @Override
                    public int compare(FolderListStore lhs, FolderListStore rhs) {
                        return lhs.getFolders().compareTo(rhs.getFolders());
                    }
                }
        );

        return foldersName;
    }


    public Bitmap getAlbumart(Context context, Long album_id) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        ParcelFileDescriptor pfd = null;
        try {

            Uri uri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"),
                    album_id);
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {

                FileDescriptor fd = pfd.getFileDescriptor();
                bm = BitmapFactory.decodeFileDescriptor(fd, null, options);

            }
        } catch (Error e) {

        } catch (Exception e) {

        }
        return bm;
    }

    /**
     * Same lookup as getAlbumart, scaled to 128 × 128. When decoding yields null, the scaling
     * throws, the exception is caught, and the result is null.
     */
    public Bitmap getAlbumartImage(Context context, Long album_id) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        ParcelFileDescriptor pfd = null;
        try {

            Uri uri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"),
                    album_id);
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {

                FileDescriptor fd = pfd.getFileDescriptor();
                Bitmap musicBitmap = BitmapFactory.decodeFileDescriptor(fd,
                        null, options);
                bm = Bitmap.createScaledBitmap(musicBitmap, 128, 128, true);
            }
        } catch (Error e) {

        } catch (Exception e) {

        }
        return bm;
    }

    /**
     * Bundled fallback cover scaled to the same 128 × 128 as getAlbumartImage, so both can fill
     * the same views.
     */
    public Bitmap getDefaultAlbumArt(Context context) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.music1, options);
            bm = Bitmap.createScaledBitmap(bm, 128, 128, true);
        } catch (Error e) {

        } catch (Exception e) {

        }

        return bm;
    }

    /**
     * Full-size bundled cover; returns null only when decoding throws.
     */
    public Bitmap getDefaultAlbum(Context context) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album_art, options);

        } catch (Error e) {

        } catch (Exception e) {

        }
        return bm;
    }

    /**
     * Formats milliseconds as mm:ss, or as h:mm:ss when an hour or more. Example: 3,725,000 gives
     * "1:02:05" and 65,000 gives "01:05"; hours are not zero-padded.
     */
    public String getDuration(long duration) {
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / (60 * 1000) % 60);
        long hours = (duration / (60 * 60 * 1000));
        String minute = (minutes < 10) ? "0" + minutes : "" + minutes;
        String second = (seconds < 10) ? "0" + seconds : "" + seconds;
        String timeLabel = "" + hours;
        if (hours > 0)
            timeLabel += ":" + minute + ":" + second;
        else timeLabel = minute + ":" + second;
        return timeLabel;
    }

    /**
     * Expanded notifications need API 16 (Jelly Bean) or later.
     */
    public boolean currentVersionSupportBigNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    /**
     * Lock-screen controls are reported as available from API 14 (Ice Cream Sandwich) onward.
     */
    public boolean currentVersionSupportLockScreenControls() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }

    /**
     * Removes through List.remove(Object), which relies on FavoriteStore.equals, then rewrites the
     * whole favourites file. A null list leaves the file untouched.
     */
    public void removeFavorite(FavoriteStore song) {
        if (FAVOURITE_LIST != null) {
            FAVOURITE_LIST.remove(song);
            createFavoriteFile(this.FAVOURITE_LIST);
        }
    }

    /**
     * Appends without a duplicate check and rewrites the file, so adding the same song twice
     * stores it twice.
     */
    public void addFavorite(FavoriteStore song) {
        if (FAVOURITE_LIST == null) {
            FAVOURITE_LIST = new ArrayList<FavoriteStore>();
        }
        FAVOURITE_LIST.add(song);
        createFavoriteFile(this.FAVOURITE_LIST);
    }

    /**
     * Reads AikaMusiq/Favourites/FavouritesList.json and replaces FAVOURITE_LIST with its entries
     * whose files still exist. It returns null, leaving FAVOURITE_LIST untouched, when the folder
     * or file is missing or unreadable.
     */
    public List<FavoriteStore> getFavorites() {
        File externalStoragePublicDirectory = Environment
                .getExternalStorageDirectory();
        String mDirectory = (externalStoragePublicDirectory.getParent()
                + File.separator + externalStoragePublicDirectory.getName());
        String musicdir = mDirectory + File.separator + "AikaMusiq/Favourites";
        File musicDir = new File(musicdir);

        if (!musicDir.exists()) {
            return null;
        }
        File f = new File(musicDir.getPath());
        if (musicDir.exists()) {
            File gpxfile = new File(f.getPath(), "FavouritesList.json");
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(gpxfile));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {
                return null;
            }
            Gson gson = new Gson();
            FavoriteStore[] listArray = gson.fromJson(text.toString(), FavoriteStore[].class);
            if (listArray != null) {
                List<FavoriteStore> fileList = Arrays.asList(listArray);
                List<FavoriteStore> model = new ArrayList<>(fileList);
                // drop favourites whose file no longer exists
                for (int i = 0; i < model.size(); i++) {
                    String s = model.get(i).getPath();
                    File checkFolder = new File(s);
                    if (!checkFolder.exists()) {
                        model.remove(i);
                        i--;
                    }
                }
                // Missing files are dropped only from this copy and not written back, so the file
                // keeps them until the next save. When parsing yields null, FAVOURITE_LIST also
                // becomes null.
                FAVOURITE_LIST = model;
            } else {
                FAVOURITE_LIST = null;
            }

        } else
            return null;
        return FAVOURITE_LIST;
    }

    /**
     * Overwrites FavouritesList.json with the JSON of the given list, creating the folders on
     * first use. All errors are swallowed, so a failed write leaves the previous file as it was or
     * partly written.
     */
    public void createFavoriteFile(List<FavoriteStore> model) {
        try {
            if (uniqueFavDirectory == null) {
                uniqueFavDirectory = createUniqueDirectory("Favourites");
            }
            File file = new File(uniqueFavDirectory.getPath(), "/" + "FavouritesList.json");
            if (!file.exists()) {
                boolean success = file.createNewFile();
            }
            favourite = true;
            String s = new Gson().toJson(model);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutputStream);
            outputWriter.append(s);
            outputWriter.close();
            fileOutputStream.close();
        } catch (Exception e) {

        }
    }

    /**
     * Creates AikaMusiq/<name> under external storage when absent and returns it. The result may
     * be null if creating the common folder fails, which makes later writes fail silently.
     */
    private File createUniqueDirectory(String name) {
        File newDir = null;
        try {

            File common = createCommonDirectory();
            newDir = new File(common.getPath() + File.separator + name);
            if (!newDir.exists()) {
                newDir.mkdir();
            }
        } catch (Exception ex) {

        }
        return newDir;
    }

    /**
     * Rebuilds the external storage root from its parent and name before adding the AikaMusiq
     * folder. mkdir only creates one level, so the parent must already exist.
     */
    private File createCommonDirectory() {
        File newDir = null;
        try {
            File externalStoragePublicDirectory = Environment
                    .getExternalStorageDirectory();
            String mDirectory = (externalStoragePublicDirectory.getParent()
                    + File.separator + externalStoragePublicDirectory.getName());
            newDir = new File(mDirectory + File.separator + "AikaMusiq");
            if (!newDir.exists()) {
                newDir.mkdir();
            }
        } catch (Exception ex) {

        }
        return newDir;
    }

    /**
     * Appends to the saved playlist, creating it when the folder or file is missing, and rewrites
     * the file. No duplicate check is made.
     */
    public void addPlayList(FavoriteStore song, String playName) {
        List<FavoriteStore> playlist = getPlayList(playName);
        if (playlist == null)
            playlist = new ArrayList<>();
        playlist.add(song);
        createPlaylistFile(playlist, playName);
    }

    /**
     * Adds the song only when no entry has the same title and returns false for a duplicate. The
     * file is rewritten in both cases.
     */
    public boolean addPlaySongList(FavoriteStore song, String playName) {
        List<FavoriteStore> playlist = getPlayList(playName);
        if (playlist == null)
            playlist = new ArrayList<>();
        boolean select = true;
        if (playlist.size() > 0) {
            if (!checkSelectedItems(song, playlist))
                playlist.add(song);
            else select = false;
        } else
            playlist.add(song);
        createPlaylistFile(playlist, playName);
        return select;
    }

    /**
     * Title-only membership test shared by playlists and selections; a null list means not found.
     */
    public boolean checkSelectedItems(FavoriteStore checkTitle, List<FavoriteStore> fav) {
        boolean favourite = false;
        if (fav != null) {
            for (int k = 0; k < fav.size(); k++) {
                if (fav.get(k).getTitle().toString().equals(checkTitle.getTitle().toString())) {
                    favourite = true;
                    break;
                }
            }
        }
        return favourite;
    }

    /**
     * Loads AikaMusiq/Playlist/<name>.json. It returns null when the folder or file is missing,
     * unreadable or parses to null, and an empty list for "[]".
     */
    public List<FavoriteStore> getPlayList(String playlistName) {
        File externalStoragePublicDirectory = Environment
                .getExternalStorageDirectory();
        String mDirectory = (externalStoragePublicDirectory.getParent()
                + File.separator + externalStoragePublicDirectory.getName());
        String musicdir = mDirectory + File.separator + "AikaMusiq/Playlist";
        File musicDir = new File(musicdir);
        if (!musicDir.exists()) {
            return null;
        }
        List<FavoriteStore> model = new ArrayList<>();
        if (musicDir.exists()) {
            File f = new File(musicDir.getPath());
            File gpxfile = new File(f.getPath(), playlistName + ".json");
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(gpxfile));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {
                return null;
            }
            Gson gson = new Gson();
            FavoriteStore[] listArray = gson.fromJson(text.toString(), FavoriteStore[].class);
            if (listArray != null) {
                List<FavoriteStore> fileList = Arrays.asList(listArray);
                model = new ArrayList<>(fileList);
                // Pruning happens only on the first call in the process and is not saved, so a
                // later call returns stale entries until the playlist is written again.
                if (playFirstTime) {
                    for (int i = 0; i < model.size(); i++) {
                        String s = model.get(i).getPath();
                        File checkFolder = new File(s);
                        if (!checkFolder.exists()) {
                            model.remove(i);
                            i--;
                        }
                    }
                    playFirstTime = false;
                }

            } else {
                model = null;
            }

        } else
            return null;
        return model;
    }

    /**
     * Replaces every listed field of the stored schedule with the values from the argument and
     * writes it back to the same file. The file is found by created_at, so that value must match
     * the existing name.
     */
    public void renameShedule(SheduleModel renameShedule) {
        File externalStoragePublicDirectory = Environment
                .getExternalStorageDirectory();
        String mDirectory = (externalStoragePublicDirectory.getParent()
                + File.separator + externalStoragePublicDirectory.getName());
        String musicdir = mDirectory + File.separator + "AikaMusiq/ShedulePlay";
        File musicDir = new File(musicdir);
        if (musicDir.exists()) {
            File f = new File(musicDir.getPath());
            File gpxfile = new File(f.getPath(), renameShedule.created_at + ".json");
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(gpxfile));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                Gson gson = new Gson();
                SheduleModel fileList = gson.fromJson(text.toString(), SheduleModel.class);
                fileList.time = renameShedule.time;
                fileList.formate = renameShedule.formate;
                fileList.alarmOn = renameShedule.alarmOn;
                fileList.created_at = renameShedule.created_at;
                fileList.days = renameShedule.days;
                fileList.enabled = renameShedule.enabled;
                fileList.favorites = renameShedule.favorites;
                fileList.name = renameShedule.name;
                fileList.repeat = renameShedule.repeat;
                fileList.selected = renameShedule.selected;
                String s = gson.toJson(fileList);
                FileOutputStream fileOutputStream = new FileOutputStream(gpxfile);
                OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutputStream);
                outputWriter.append(s);
                outputWriter.close();
                fileOutputStream.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Stores the schedule as ShedulePlay/<created_at>.json, so schedules with the same created_at
     * overwrite each other.
     */
    public void createSheduleFile(SheduleModel shedule) {
        try {
            if (uniqueSheduleDirectory == null) {
                uniqueSheduleDirectory = createUniqueDirectory("ShedulePlay");
            }
            File file = new File(uniqueSheduleDirectory.getPath(), "/" + shedule.created_at + ".json");
            if (!file.exists()) {
                boolean success = file.createNewFile();
            }
            String s = new Gson().toJson(shedule);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutputStream);
            outputWriter.append(s);
            outputWriter.close();
            fileOutputStream.close();
        } catch (Exception e) {

        }
    }

    /**
     * Writes Playlist/<playName>.json from the model's JSON. The name is used as given, so a name
     * containing "/" points to a different path.
     */
    public void createPlaylistFile(List<FavoriteStore> model, String playName) {
        try {
            if (uniquePlayeDirectory == null) {
                uniquePlayeDirectory = createUniqueDirectory("Playlist");
            }
            File file = new File(uniquePlayeDirectory.getPath(), "/" + playName + ".json");
            if (!file.exists()) {
                boolean success = file.createNewFile();
            }
            String s = new Gson().toJson(model);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutputStream);
            outputWriter.append(s);
            outputWriter.close();
            fileOutputStream.close();
        } catch (Exception e) {

        }
    }

    /**
     * Writes the supplied text unchanged, so the caller must pass valid JSON in the FavoriteStore
     * array format that getPlayList parses.
     */
    public void createPlaylistFilecustom(String playlist, String strArray) {
        try {
            if (uniquePlayeDirectory == null) {
                uniquePlayeDirectory = createUniqueDirectory("Playlist");
            }
            File file = new File(uniquePlayeDirectory.getPath(), "/" + playlist + ".json");
            if (!file.exists()) {
                boolean success = file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutputStream);
            outputWriter.append(strArray);
            outputWriter.close();
            fileOutputStream.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns playlist names taken from the file names in the Playlist folder. The activity
     * parameter is not used. A missing folder gives an empty list.
     */
    public ArrayList<String> getPlayListFolders(Activity activity) {
        File externalStoragePublicDirectory = Environment.getExternalStorageDirectory();
        String mDirectory = (externalStoragePublicDirectory.getParent() + File.separator + externalStoragePublicDirectory.getName());
        String folderDir = mDirectory + File.separator + "AikaMusiq/Playlist";
        File PlaylistDir = new File(folderDir);
        ArrayList<String> lists = new ArrayList<>();
        if (PlaylistDir.exists()) {
            File f = new File(PlaylistDir.getPath());
            File file[] = f.listFiles();
            if (file.length > 0) {
                for (int i = 0; i < file.length; i++) {
                    String fileName = file[i].getName();
                    System.out.println("list file name : " + fileName);
                    // Cuts at the first dot, so "Road.trip.json" is listed as "Road", and a name
                    // with no dot makes substring throw.
                    fileName = fileName.substring(0, fileName.indexOf("."));
                    lists.add(fileName);
                }
            }
        }

        return lists;
    }

    /**
     * Parses every file in ShedulePlay into a SheduleModel, in listing order, which File.listFiles
     * does not sort.
     */
    public ArrayList<SheduleModel> getSheduleFolders(Activity activity) {
        File externalStoragePublicDirectory = Environment.getExternalStorageDirectory();
        String mDirectory = (externalStoragePublicDirectory.getParent() + File.separator + externalStoragePublicDirectory.getName());
        String folderDir = mDirectory + File.separator + "AikaMusiq/ShedulePlay";
        File ShedulePlayDir = new File(folderDir);
        ArrayList<SheduleModel> lists = new ArrayList<>();
        if (ShedulePlayDir.exists()) {
            File f = new File(ShedulePlayDir.getPath());
            File file[] = f.listFiles();
            for (int i = 0; i < file.length; i++) {
                File gpxfile = file[i];
                StringBuilder text = new StringBuilder();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(gpxfile));
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();
                } catch (IOException e) {
                    // A single unreadable file makes the whole result null rather than just
                    // skipping that schedule.
                    return null;
                }
                Gson gson = new Gson();
                SheduleModel model = gson.fromJson(text.toString(), SheduleModel.class);
                lists.add(model);
            }
        }

        return lists;
    }

    /**
     * Finds the enabled schedule whose stored time and format strings equal the arguments and
     * returns its song list, setting CURRENT_PLAYLIST as a side effect.
     */
    public List<FavoriteStore> getAlarmSongs(String timing, String zone) {
        File externalStoragePublicDirectory = Environment.getExternalStorageDirectory();
        String mDirectory = (externalStoragePublicDirectory.getParent() + File.separator + externalStoragePublicDirectory.getName());
        String folderDir = mDirectory + File.separator + "AikaMusiq/ShedulePlay";
        File ShedulePlayDir = new File(folderDir);
        ArrayList<SheduleModel> lists = new ArrayList<>();
        List<FavoriteStore> favourites = null;
        if (ShedulePlayDir.exists()) {
            File f = new File(ShedulePlayDir.getPath());
            File file[] = f.listFiles();
            for (int i = 0; i < file.length; i++) {
                File gpxfile = file[i];
                StringBuilder text = new StringBuilder();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(gpxfile));
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();
                } catch (IOException e) {
                    return null;
                }
                Gson gson = new Gson();
                SheduleModel model = gson.fromJson(text.toString(), SheduleModel.class);
                // Only enabled schedules count; time and formate must match as exact strings. If
                // several match, the last one read wins and its name becomes CURRENT_PLAYLIST.
                // Returns null when none match or any file is unreadable.
                if (model.enabled && model.time.equals(timing) && model.formate.equals(zone)) {
                    favourites = model.favorites;
                    CURRENT_PLAYLIST = model.name + " (Schedule)";
                    // Missing files are removed from the returned list only, and only the first
                    // time a match is read in this process.
                    if (scheduleFirstTime) {
                        for (int g = 0; g < favourites.size(); g++) {
                            String s = favourites.get(g).getPath();
                            File checkFolder = new File(s);
                            if (!checkFolder.exists()) {
                                favourites.remove(g);
                                g--;
                            }
                        }
                        scheduleFirstTime = false;
                    }
                }
            }
        }

        return favourites;
    }

    /**
     * Resets the song list to empty before writing, so any songs set on the argument are
     * discarded.
     */
    public void addSheduleFolders(SheduleModel sheduleFolderName) {
        sheduleFolderName.favorites = new ArrayList<>();
        createSheduleFile(sheduleFolderName);
    }

    /**
     * Creates or replaces a playlist file holding an empty JSON array.
     */
    public void addPlayListFolders(String playListName) {
        List<FavoriteStore> model = new ArrayList<>();
        createPlaylistFile(model, playListName);
    }

    /**
     * Deletes ShedulePlay/<child>.json, the name createSheduleFile derives from created_at. A
     * missing file is ignored.
     */
    public void deleteSheduleList(int child) {
        File externalStoragePublicDirectory = Environment.getExternalStorageDirectory();
        String mDirectory = (externalStoragePublicDirectory.getParent() + File.separator + externalStoragePublicDirectory.getName());
        String folderDir = mDirectory + File.separator + "AikaMusiq/ShedulePlay/" + child + ".json";
        File deleteFile = new File(folderDir);
        deleteFile.delete();
    }

    /**
     * Deletes Playlist/<name>.json, the file name createPlaylistFile uses. A missing file is
     * ignored.
     */
    public void deletePlayList(String deletePlay) {
        File externalStoragePublicDirectory = Environment.getExternalStorageDirectory();
        String mDirectory = (externalStoragePublicDirectory.getParent() + File.separator + externalStoragePublicDirectory.getName());
        String folderDir = mDirectory + File.separator + "AikaMusiq/Playlist/" + deletePlay + ".json";
        File deleteFile = new File(folderDir);
        deleteFile.delete();
    }

    /**
     * Sorts in place by play count, highest first; null entries go last, and the same list object
     * is returned.
     */
    public List<FavoriteStore> sortListCount(List<FavoriteStore> favouriteSongsListItem) {
        Collections.sort(favouriteSongsListItem, new Comparator<FavoriteStore>() {
            public int compare(FavoriteStore one, FavoriteStore other) {
                int returnVal = 0;
                if (one != null && other != null) {
                    if (one.getCount() < other.getCount()) {
                        returnVal = 1;
                    } else if (one.getCount() > other.getCount()) {
                        returnVal = -1;
                    } else if (one.getCount() == other.getCount()) {
                        returnVal = 0;
                    }
                } else if (one != null) {
                    returnVal = -1;
                } else if (other != null) {
                    returnVal = 1;
                }
                return returnVal;
            }
        });
        return favouriteSongsListItem;
    }

    /**
     * Sorts in place, case-insensitively, by the field named in selectedListInDropDown ("album",
     * "artist" or "composer"), or by title for any other value. All compared fields must be
     * non-null.
     */
    public List<FavoriteStore> sortListName(List<FavoriteStore> favouriteSongsListItem) {
        Collections.sort(favouriteSongsListItem, new Comparator<FavoriteStore>() {
            @Override
            public int compare(FavoriteStore lhs, FavoriteStore rhs) {
                if (selectedListInDropDown.equals("album")) {
                    return lhs.getAlbum().toLowerCase().compareTo(rhs.getAlbum().toLowerCase());
                } else if (selectedListInDropDown.equals("artist")) {
                    return lhs.getArtist().toLowerCase().compareTo(rhs.getArtist().toLowerCase());
                } else if (selectedListInDropDown.equals("composer")) {
                    return lhs.getComposer().toLowerCase().compareTo(rhs.getComposer().toLowerCase());
                } else {
                    return lhs.getTitle().toLowerCase().compareTo(rhs.getTitle().toLowerCase());
                }
            }
        });
        return favouriteSongsListItem;
    }

    /**
     * Sorts in place by date, newest first, with null entries last.
     */
    public List<FavoriteStore> sortListDate(List<FavoriteStore> favouriteSongsListItem) {
        Collections.sort(favouriteSongsListItem, new Comparator<FavoriteStore>() {
            public int compare(FavoriteStore one, FavoriteStore other) {
                int returnVal = 0;
                if (one != null && other != null) {
                    if (one.getDate() < other.getDate()) {
                        returnVal = 1;
                    } else if (one.getDate() > other.getDate()) {
                        returnVal = -1;
                    } else if (one.getDate() == other.getDate()) {
                        returnVal = 0;
                    }
                } else if (one != null) {
                    returnVal = -1;
                } else if (other != null) {
                    returnVal = 1;
                }
                return returnVal;
            }
        });
        return favouriteSongsListItem;
    }

    /**
     * Deletes the image file and removes the first userIDs entry with the same path. Later entries
     * shift down one position, so a saved theme-1 selectPos may then point at a different image.
     */
    public void deleteImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        for (int i = 0; i < userIDs.size(); i++) {
            if (userIDs.get(i).path.equals(path)) {
                userIDs.remove(i);
                break;
            }
        }
    }

    /**
     * Saves the bitmap as a JPEG at quality 100 in AikaMusiq/Themes and records its path and name
     * in the model. The model is added to userIDs before compressing, so it stays listed even if
     * the write fails.
     */
    public void saveImage(BitmapModel model) {
        try {
            if (uniqueThemeDirectory == null) {
                uniqueThemeDirectory = createUniqueDirectory("Themes");
            }
            long date = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh-mm-ss");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            // File names have one-second resolution, so two saves within the same second write to
            // the same file.
            String dateString = sdf.format(cal.getTime());
            File file = new File(uniqueThemeDirectory.getPath(), "/" + dateString + ".jpg");
            if (!file.exists()) {
                boolean success = file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            model.path = file.getPath();
            model.imageName = file.getName();
            userIDs.add(model);
            model.image.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns a blurred copy of the image through RenderScript, or null for null input.
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25.
     */
    public Bitmap blur(Bitmap image, float radius) {
        if (null == image) return null;
        // The copy is the output target, so the source bitmap is never changed. Below API 17 the
        // copy is returned unblurred.
        Bitmap outputBitmap = Bitmap.createBitmap(image);
        final RenderScript renderScript = RenderScript.create(this);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        //Intrinsic Gausian blur filter
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // U8_4 is the four-channel 8-bit element type, which matches ARGB_8888 bitmaps.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            theIntrinsic.setRadius(radius);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);
        }
        return outputBitmap;
    }
}
