/*
 * Runs the now-playing screen of a music player. It shows a swipeable pager of song cards built
 * from the shared play list, along with transport buttons, shuffle and repeat toggles, and dialogs
 * for the queue, song actions, web search, ringtone, details and playlists. Playback runs in
 * MediaService: the activity starts the service when it is not running, and otherwise posts to
 * SONG_CHANGE_HANDLER. It hears back through NOTIFYHANDLER_HANDLER and PROGRESSBAR_HANDLER, which
 * it installs on the GlobalClass object. That object holds the shared state: PLAY_SONGS_LIST,
 * SONG_NUMBER, SONG_PAUSED and the shuffle and repeat flags. After any reorder, setCouresel
 * rebuilds the parallel arrays the pager reads and finds the playing song again through mySongId.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.QueueSongsAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every AnimationListener callback is empty; the SensorEventListener side lets accelerometer tilts
 * step through songs while the screen is resumed.
 */
public class PlayerActivity extends Activity implements
        Animation.AnimationListener, SensorEventListener {

    /**
     * Static, so it points at the pager of whichever PlayerActivity last ran onCreate; each page
     * is one song card built from the parallel arrays below.
     */
    public static ViewPager viewPager;
    /**
     * Refreshed from globalVariable.isServiceRunning before each decision to start MediaService or
     * to signal the running one.
     */
    public boolean isServiceRunning;
    public GlobalClass globalVariable;
    Context context;
    Activity activity;
    ImageButton btnBack, more, queue, btnPlayCard, btnPause, shuffle, lyrix,
            repeat, btnNext, btnPlay, gotoSong;
    ImageView Like;
    TextView textBufferDuration, textDuration, titlePlaylist, currentSongCount, songnum;
    SeekBar progressBar;
    RelativeLayout linearLayout1;
    LinearLayout mainlay, actionBar;
    private LayoutInflater inflater;
    /**
     * Names of the playlists; playlistOverlay replaces it from getPlayListFolders and
     * PlayFolderAdapter keeps a reference to the same list object.
     */
    ArrayList<String> SelectedItemss = new ArrayList<String>();
    /**
     * Holds only the action, search, detail or playlist dialog shown most recently; each close
     * handler dismisses whatever this field holds at click time.
     */
    AlertDialog myDialogs;
    /**
     * Set when playlistOverlay finds no playlists, so the first create builds the folder list and
     * its adapter from scratch instead of just notifying it.
     */
    boolean newFile = false;
    /**
     * Holds the queue dialog or the album, artist or composer song-list dialog, whichever was
     * opened last.
     */
    AlertDialog songDialog;
    /**
     * folderLength is scratch space for PlayFolderAdapter's per-playlist song count; favourites is
     * pointed at PLAY_SONGS_LIST by the like handlers before they index into it.
     */
    List<FavoriteStore> folderLength, favourites;
    /**
     * ViewPagerAdapter created in onCreate; it has no list of its own and reads titleArr and its
     * sibling arrays, so those arrays must be rebuilt before it is notified.
     */
    PagerAdapter adapter;
    /**
     * Adapter of the queue dialog over the live PLAY_SONGS_LIST; null until the queue is first
     * opened, which is why changeButton checks it before notifying.
     */
    QueueSongsAdapter PlaylistAdapter;
    /**
     * for Google ad
     */
    AdView mAdView;
    AdRequest adRequest;
    InterstitialAd mInterstitialAd;
    /**
     * An axis change smaller than 4.0 between two handled accelerometer samples is counted as no
     * movement.
     */
    private final float NOISE = (float) 4.0;
    /**
     * Position of the last card swiped to that is not the playing song; btnPlayCard plays it. It
     * starts at -1 but that button stays hidden until a swipe sets this.
     */
    int swipesong = -1;
    /**
     * titleArr, albumArr, artisrArr, albumIds and composerArr are parallel: after setCouresel,
     * entry i of each describes PLAY_SONGS_LIST entry i.
     */
    ArrayList<String> titleArr = new ArrayList<String>();
    ArrayList<String> albumArr = new ArrayList<String>();
    ArrayList<String> artisrArr = new ArrayList<String>();
    ArrayList<Integer> albumIds = new ArrayList<Integer>();
    ArrayList<String> composerArr = new ArrayList<String>();
    /**
     * sharedpref for shuffle & Repeat
     **/
    MFavoritePreference sharedPreference;
    /**
     * Stored shuffle setting, "true" or "false", read by setViewDetails during init and applied at
     * the end of onCreate; null means nothing stored yet.
     */
    String suffleDeteils;
    ListView queueSongs;
    /**
     * Adapter of the list inside the most recent songOverlay; detailOverlay and onClickSong read
     * and notify it.
     */
    QueueSongsAdapter queueAdapter;
    PlayFolderAdapter MFolderAdapter;
    /**
     * Time of the last accelerometer sample handled, which limits tilt handling to one sample per
     * second.
     */
    long lastUpdate;
    /**
     * Axis values of the previous handled sample; they start at 0, so the first sample is compared
     * against a resting zero.
     */
    float last_x, last_y, last_z;
    SensorManager sensorManager;
    /**
     * getIndexVal of the playing song. setCouresel searches PLAY_SONGS_LIST for this value to put
     * SONG_NUMBER and the pager back on that song after a shuffle, sort or move.
     */
    int mySongId = 0;

    /**
     * The inflater is left null here and obtained from the system in getViews, which the overlays
     * rely on.
     */
    public PlayerActivity() {
        inflater = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this order cannot be
        // swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.e("Player", "on Create");
        setContentView(R.layout.media_player);
        context = this;
        activity = this;

        // The application object is the GlobalClass that holds playback state shared with
        // MediaService and other screens.
        globalVariable = (GlobalClass) getApplicationContext();

        // When the activity is opened to view an audio file, that file is played at once; this
        // needs only context and globalVariable, both set above.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
            checkSongandPlay(getIntent().getData().getPath());
        sharedPreference = new MFavoritePreference();
        mainlay = (LinearLayout) findViewById(R.id.mainlay);
        mAdView = (AdView) findViewById(R.id.adView);
        gotoSong = (ImageButton) findViewById(R.id.gotoSong);
        // init finds the views, wires the buttons and reads the stored shuffle and repeat
        // settings; the shuffle block at the end of onCreate depends on the fields it fills.
        init();
        gotoSong.setVisibility(View.GONE);
        // Returns the pager to the playing song's card and hides the controls that belong to a
        // swiped-to card.
        gotoSong.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoSong.setVisibility(View.GONE);
                btnPlayCard.setVisibility(View.GONE);
                songnum.setVisibility(View.GONE);
                viewPager.setCurrentItem(globalVariable.SONG_NUMBER);
            }
        });

        lyrix = (ImageButton) findViewById(R.id.lyrix);
        // Starts a web search for "<title> Lyrics" of the playing song through a chooser; any
        // exception, such as an out-of-range index, is swallowed.
        lyrix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY,
                            globalVariable.PLAY_SONGS_LIST
                                    .get(globalVariable.SONG_NUMBER).getTitle()
                                    + " Lyrics");
                    startActivity(Intent.createChooser(intent, "Search via"));
                } catch (Exception e) {

                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Tracks swipes so that leaving the playing card offers a way to play the card shown or to
        // jump back.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                Bitmap bm = globalVariable.getAlbumart(
                        context,
                        albumIds.get(position).longValue());
                if (bm == null) {
                    globalVariable.getDefaultAlbum(context);
                }

                // On the playing card the extra controls hide; elsewhere the position is stored in
                // swipesong and shown 1-based, so position 4 displays "5".
                if (position == globalVariable.SONG_NUMBER) {
                    gotoSong.setVisibility(View.GONE);
                    btnPlayCard.setVisibility(View.GONE);
                    songnum.setVisibility(View.GONE);
                } else {
                    gotoSong.setVisibility(View.VISIBLE);
                    swipesong = position;
                    btnPlayCard.setVisibility(View.VISIBLE);
                    songnum.setVisibility(View.VISIBLE);
                    songnum.setText("" + (position + 1));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter must exist before the shuffle block below and onResume call setCouresel,
        // because setCouresel hands it to the pager.
        adapter = new ViewPagerAdapter(PlayerActivity.this);

        // shuffle enabled
        if (suffleDeteils != null) {
            if (suffleDeteils.equals("true")) {
                shuffle.setImageResource(R.drawable.shuffleb);
                globalVariable.shuffle = true;
                shuffle.setTag("repeat");
                // playSongSet1 marks a list not yet shuffled. It is cleared and persisted first,
                // so the list is shuffled only once until shuffle is turned off again. An empty
                // list is left for later.
                if (globalVariable.playSongSet1
                        && globalVariable.PLAY_SONGS_LIST.size() > globalVariable.SONG_NUMBER) {
                    globalVariable.playSongSet1 = false;
                    sharedPreference.setNeedShuffle(this.getApplicationContext(),
                            globalVariable.playSongSet1);
                    // The playing song's index value is captured before shuffling, so setCouresel
                    // can find its new position and move SONG_NUMBER there.
                    mySongId = globalVariable.PLAY_SONGS_LIST.get(
                            globalVariable.SONG_NUMBER).getIndexVal();
                    globalVariable.PLAY_SONGS_LIST = sortListShuffle(globalVariable.PLAY_SONGS_LIST);
                    setCouresel();
                    adapter.notifyDataSetChanged();

                }
                // Writes "true" back even though it was just read.
                sharedPreference.addShuffle(this.getApplicationContext(),
                        "true");
            } else if (suffleDeteils.equals("false")) {
                shuffle.setImageResource(R.drawable.shuffle);
                globalVariable.shuffle = false;
                shuffle.setTag("empty");
            }
        }

    }

    /**
     * Shows the interstitial only once loading has finished; it is called from onAdLoaded.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the blurred background bitmap kept by GlobalClass for this screen, plus the theme's
        // primary colour for the title bar.
        Bitmap backgroundimage = globalVariable.getBlurBackground();
        mainlay.setBackgroundDrawable(new BitmapDrawable(getResources(),
                backgroundimage));
        ColorModel mColorOrder = globalVariable.getColorModel();
        linearLayout1.setBackgroundColor(ContextCompat.getColor(context,
                mColorOrder.pcolor));
        titlePlaylist.setText("  " + globalVariable.CURRENT_PLAYLIST);
        // Marks this screen as current in the shared state.
        globalVariable.CURRENT_VIEW = "Player Activity";
        // Tilting the device sideways changes the song while this screen shows.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registered here and removed in onPause, so tilt control works only while the screen is
        // in the foreground.
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        isServiceRunning = globalVariable.isServiceRunning(
                MediaService.class.getName(), this.getApplicationContext());
        // Replaced on every resume. msg.obj must be an Integer holding a handlerActions ordinal;
        // the default constructor binds the handler to the main looper, since onResume runs on the
        // main thread. Unmatched values are ignored.
        globalVariable.NOTIFYHANDLER_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int serviceMessage = (Integer) msg.obj;
                if (serviceMessage == GlobalClass.handlerActions.closeActivity
                        .ordinal()) {
                    closeActivity();
                } else if (serviceMessage == GlobalClass.handlerActions.changeUI
                        .ordinal()) {
                    changeUI();
                } else if (serviceMessage == GlobalClass.handlerActions.changeButton
                        .ordinal()) {
                    changeButton();
                    // After the play/pause buttons are refreshed, the pager jumps to the song the
                    // service now reports as current.
                    viewPager.setCurrentItem(globalVariable.SONG_NUMBER);
                }
            }
        };
        // The progress handler is installed only when the service is already running; otherwise
        // updateUI runs later through changeUI or setCouresel.
        if (isServiceRunning) {
            updateUI();
        }
        // The size check guards against an empty list or a SONG_NUMBER beyond its end.
        if (globalVariable.PLAY_SONGS_LIST.size() > globalVariable.SONG_NUMBER) {
            mySongId = globalVariable.PLAY_SONGS_LIST.get(
                    globalVariable.SONG_NUMBER).getIndexVal();
        }
        // The ad-free flag is read from preferences on every resume, so a change takes effect the
        // next time the screen returns.
        globalVariable.addFreeDetails = sharedPreference
                .getAddetails(this.getApplicationContext());
        if (!globalVariable.addFreeDetails) {

            long curTime = System.currentTimeMillis();
            // An interstitial is requested only when more than 60000 ms (one minute) have passed
            // since the last request. For example, resumes 30 s apart request one ad, not two.
            if (((curTime - globalVariable.lastUpdate) > 60000)) {

                // 1. Create the InterstitialAd and set the adUnitId (defined in
                // values/strings.xml).
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd
                        .setAdUnitId(getString(R.string.interstitial_full_screen));

                // 2. Create ad request.
                adRequest = new AdRequest.Builder().build();

                // 3. Load ad request into the mInterstitialAd.
                mInterstitialAd.loadAd(adRequest);

                // 4. Set the AdListener.
                mInterstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }

                });
                // The time is stored when the request is made, not when an ad shows, so a failed
                // load still starts the one-minute wait.
                globalVariable.lastUpdate = curTime;
            }
        }
        // The cards are rebuilt on every resume because other screens may have replaced or
        // reordered the play list.
        setCouresel();
        adapter.notifyDataSetChanged();
        changeButton();

        // Restores the last progress value kept in GlobalClass until the next progress message
        // arrives.
        if (globalVariable.lastDuration > 0) {
            progressBar.setProgress(globalVariable.lastDuration);
        }

    }

    /**
     * With launchMode singleTask, an audio file opened while this screen exists arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // created the activity.
        setIntent(intent);
        if (Intent.ACTION_VIEW.equals(intent.getAction()))
            checkSongandPlay(intent.getData().getPath());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops accelerometer updates, which pairs with the registration in onResume.
        sensorManager.unregisterListener(this);
    }

    /**
     * Looks up the songs for a file path and makes them SONGS_LIST with SONG_NUMBER 0 and not
     * paused. It then calls setPlaySong, and if PLAY_SONGS_LIST has songs it either starts
     * MediaService or signals the running service.
     */
    public void checkSongandPlay(String path) {
        List<FavoriteStore> songs = globalVariable.getSelectedSong(context, path);
        globalVariable.SONGS_LIST = songs;
        globalVariable.SONG_NUMBER = 0;
        globalVariable.SONG_PAUSED = false;
        // The first match's title becomes the playlist name; an empty result keeps the previous
        // name and ends in the toast below.
        if (songs.size() > 0) {
            globalVariable.CURRENT_PLAYLIST = songs.get(0).getTitle();
        }
        globalVariable.setPlaySong();
        if (globalVariable.SONGS_LIST.size() > 0) {
            if (globalVariable.PLAY_SONGS_LIST != null
                    && globalVariable.PLAY_SONGS_LIST.size() > 0) {
                if (!globalVariable.isServiceRunning(
                        MediaService.class.getName(), context)) {
                    Intent mediaServiceIntent = new Intent(context,
                            MediaService.class);
                    startService(mediaServiceIntent);
                } else {

                    // A running service is sent an empty message on SONG_CHANGE_HANDLER instead of
                    // being started again.
                    globalVariable.SONG_CHANGE_HANDLER
                            .sendMessage(globalVariable.SONG_CHANGE_HANDLER
                                    .obtainMessage());
                }
            }
        } else {
            Toast.makeText(activity, "Con't play this song",
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Refreshes the like icon, the "n/total" counter and mySongId from the playing song, and
     * installs the progress handler; an empty list or an out-of-range SONG_NUMBER leaves
     * everything untouched.
     */
    private void updateUI() {
        if (globalVariable != null) {
            if (globalVariable.PLAY_SONGS_LIST != null
                    && globalVariable.PLAY_SONGS_LIST.size() > globalVariable.SONG_NUMBER) {
                boolean favorite = globalVariable.PLAY_SONGS_LIST.get(globalVariable.SONG_NUMBER).getLike();
                // Follows the playing song, so a later reorder finds it again in setCouresel.
                mySongId = globalVariable.PLAY_SONGS_LIST.get(globalVariable.SONG_NUMBER).getIndexVal();
                if (favorite) {
                    Like.setImageResource(R.drawable.like_32x32);
                } else {
                    Like.setImageResource(R.drawable.unlike);
                }
                // The counter is 1-based: SONG_NUMBER 2 in a 12-song list shows "3/12".
                currentSongCount.setText((globalVariable.SONG_NUMBER + 1) + "/"
                        + globalVariable.PLAY_SONGS_LIST.size());
                // Expects msg.obj to be an Integer[] of at least three values. Elements 0 and 1
                // are formatted by globalVariable.getDuration into the two time labels, and
                // element 2 becomes the seek bar position.
                globalVariable.PROGRESSBAR_HANDLER = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        Integer[] progressBarData = (Integer[]) msg.obj;
                        textBufferDuration.setText(globalVariable.getDuration((progressBarData[0])));
                        textDuration.setText(globalVariable.getDuration(progressBarData[1]));
                        progressBar.setProgress(progressBarData[2]);
                    }
                };
            }
        }
    }

    /**
     * Ends this activity when the service posts closeActivity.
     */
    public void closeActivity() {
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    /**
     * Used for the changeUI message: it refreshes song details and then the play and pause
     * buttons.
     */
    public void changeUI() {
        updateUI();
        changeButton();
    }

    /**
     * Exactly one of play and pause is visible, following SONG_PAUSED. Any open list adapters are
     * then notified so their rows redraw against the current song.
     */
    public void changeButton() {
        if (globalVariable != null) {
            if (globalVariable.SONG_PAUSED) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            } else {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            }
        }

        if (PlaylistAdapter != null)
            PlaylistAdapter.notifyDataSetChanged();
        if (queueAdapter != null)
            queueAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Does nothing for a null or empty play list. Otherwise it refills the five parallel arrays,
     * gives the adapter to the pager again so pages are rebuilt, and moves SONG_NUMBER and the
     * pager to the song whose index value equals mySongId.
     */
    public void setCouresel() {
        if (globalVariable.PLAY_SONGS_LIST != null
                && globalVariable.PLAY_SONGS_LIST.size() > 0) {
            titleArr.clear();
            albumArr.clear();
            artisrArr.clear();
            albumIds.clear();
            composerArr.clear();
            for (int i = 0; i < globalVariable.PLAY_SONGS_LIST.size(); i++) {
                FavoriteStore song = globalVariable.PLAY_SONGS_LIST
                        .get(i);
                String title = song.getTitle();
                String artist = song.getArtist();
                String album = song.getAlbum();
                String composer = song.getComposer();
                titleArr.add(title);
                artisrArr.add(artist);
                // A missing or empty composer is shown as "Unknown"; the other fields are stored
                // as they come.
                if (composer == null || composer.length() <= 0)
                    composer = "Unknown";
                albumArr.add(album);
                long albumId = song.getAlbumId();
                // The album id is narrowed to int for storage and widened again with longValue
                // when album art is loaded.
                int albumId1 = (int) albumId;
                albumIds.add(albumId1);
                composerArr.add(composer);
            }
            // Setting the adapter again makes the pager drop its old pages and build new ones from
            // the refilled arrays.
            viewPager.setAdapter(adapter);
            for (int i = 0; i < globalVariable.PLAY_SONGS_LIST.size(); i++) {
                int id = globalVariable.PLAY_SONGS_LIST.get(i).getIndexVal();
                // Each match moves SONG_NUMBER, so with duplicate index values the last one wins;
                // with no match, SONG_NUMBER and the pager stay where they were.
                if (id == mySongId) {
                    globalVariable.SONG_NUMBER = i;
                    viewPager.setCurrentItem(i);
                    updateUI();
                }
            }

        }
    }

    /**
     * Builds one card per entry of the outer activity's arrays; getCount follows titleArr, so the
     * other arrays must have the same length.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        public GlobalClass globalVariable;
        Context context;

        public ViewPagerAdapter(Context localcontext) {
            globalVariable = ((GlobalClass) localcontext
                    .getApplicationContext());
            context = localcontext;

        }

        @Override
        public int getCount() {
            return titleArr.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the RelativeLayout roots of viewpager_item, and the object returned from
            // instantiateItem is that same view.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A fresh view is inflated for every page; destroyed pages are not reused.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.viewpager_item,
                    container, false);
            TextView title;
            TextView album;
            TextView composer;
            ImageView albumArtView;

            title = (TextView) itemView.findViewById(R.id.title);
            album = (TextView) itemView.findViewById(R.id.album);
            composer = (TextView) itemView.findViewById(R.id.composer);
            albumArtView = (ImageView) itemView.findViewById(R.id.flag);
            title.setText(titleArr.get(position));
            // The second line reads "album | artist".
            album.setText(albumArr.get(position) + " | "
                    + artisrArr.get(position));
            composer.setText(composerArr.get(position));
            Bitmap albumart = globalVariable.getAlbumart(
                    context,
                    albumIds.get(position).longValue());

            // The art is cropped to a circle; if a song has no art, the default album image is
            // used and cropped the same way.
            if (albumart != null) {
                albumArtView.setImageBitmap(getCircularBitmap(albumart));

            } else {
                albumArtView.setImageBitmap(getCircularBitmap(globalVariable
                        .getDefaultAlbum(context)));
            }
            albumArtView.getWidth();

            ((ViewPager) container).addView(itemView);

            return itemView;

        }

        /**
         * Removes the view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ViewPager) container).removeView((RelativeLayout) object);
        }
    }

    /**
     * Views must be found before listeners can be attached to them. The seek bar's track is tinted
     * white with SRC_IN.
     */
    private void init() {
        getViews();
        setListeners();
        progressBar.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.white),
                PorterDuff.Mode.SRC_IN);
        progressBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    // Only drags by the user seek the service. Progress set by the progress
                    // handler arrives with fromUser false, so it does not feed back into
                    // MediaService.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        if (fromUser) {
                            isServiceRunning = globalVariable.isServiceRunning(MediaService.class.getName(), getApplicationContext());
                            if (isServiceRunning) {
                                // The drag position is handed to MediaService only while it runs;
                                // dragging with no service just moves the bar.
                                MediaService.setDrag(progress);
                            }
                        }
                    }
                });
    }

    /**
     * Wires every button on the main screen. Each transport action except btnPlayCard first checks
     * that the play list is not empty and otherwise shows a toast.
     */
    private void setListeners() {
        Like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the playing song's like flag on the shared object, swaps the heart icon
                // and adds or removes the song through GlobalClass.
                if (globalVariable.PLAY_SONGS_LIST != null
                        && globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    int pos = globalVariable.SONG_NUMBER;
                    FavoriteStore CD = globalVariable.PLAY_SONGS_LIST.get(pos);
                    favourites = globalVariable.PLAY_SONGS_LIST;
                    if (CD.getLike()) {
                        Like.setImageResource(R.drawable.unlike);
                        CD.setLike(false);
                        globalVariable.removeFavorite(favourites.get(pos));
                        Toast.makeText(activity, "removed from favourites",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Like.setImageResource(R.drawable.like_32x32);
                        CD.setLike(true);
                        globalVariable.addFavorite(favourites.get(pos));
                        Toast.makeText(activity, "Added to favourites",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(PlayerActivity.this, "No songs to play", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // A tag of "empty" means shuffle is off. Turning it on shuffles the list only while
        // playSongSet1 is set; turning it off sorts the list back by index value and sets
        // playSongSet1 again, so the next switch-on shuffles.
        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shuffle.getTag().toString().equalsIgnoreCase("empty")) {
                    shuffle.setImageResource(R.drawable.shuffleb);
                    Toast.makeText(activity,
                            "shuffle enabled, queue list shuffled",
                            Toast.LENGTH_SHORT).show();
                    globalVariable.shuffle = true;
                    shuffle.setTag("repeat");

                    if (globalVariable.playSongSet1
                            && globalVariable.PLAY_SONGS_LIST.size() > globalVariable.SONG_NUMBER) {
                        globalVariable.playSongSet1 = false;
                        sharedPreference.setNeedShuffle(getApplicationContext(),
                                globalVariable.playSongSet1);
                        mySongId = globalVariable.PLAY_SONGS_LIST.get(
                                globalVariable.SONG_NUMBER).getIndexVal();
                        globalVariable.PLAY_SONGS_LIST = sortListShuffle(globalVariable.PLAY_SONGS_LIST);
                        setCouresel();
                        adapter.notifyDataSetChanged();

                    }
                    sharedPreference.addShuffle(getApplicationContext(),
                            "true");
                } else {
                    shuffle.setImageResource(R.drawable.shuffle);
                    Toast.makeText(activity,
                            "shuffle stopped, queue list aligned",
                            Toast.LENGTH_SHORT).show();
                    globalVariable.shuffle = false;
                    shuffle.setTag("empty");
                    // The playing song's index value is captured before sorting, so setCouresel
                    // can put SONG_NUMBER back on it.
                    if (globalVariable.PLAY_SONGS_LIST.size() > globalVariable.SONG_NUMBER)
                        mySongId = globalVariable.PLAY_SONGS_LIST.get(
                                globalVariable.SONG_NUMBER).getIndexVal();
                    // Sorting by getIndexVal restores the order the list had before any shuffle.
                    globalVariable.PLAY_SONGS_LIST = sortListOrder(globalVariable.PLAY_SONGS_LIST);
                    // Marks the list as needing a shuffle the next time shuffle is switched on,
                    // and persists that mark.
                    globalVariable.playSongSet1 = true;
                    sharedPreference.setNeedShuffle(getApplicationContext(),
                            globalVariable.playSongSet1);
                    setCouresel();
                    adapter.notifyDataSetChanged();
                    sharedPreference.addShuffle(getApplicationContext(),
                            "false");

                }
            }
        });
        // Cycles the tag empty → allsongs → single → empty. Each step sets both the GlobalClass
        // flags and MediaService's static flags and persists the new mode.
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String repeatType = repeat.getTag().toString();
                if (repeatType.equalsIgnoreCase("empty")) {
                    Toast.makeText(activity, "Repeat all songs", Toast.LENGTH_SHORT)
                            .show();
                    repeat.setImageResource(R.drawable.repeatallb);
                    repeat.setTag("allsongs");
                    globalVariable.repeatAll = true;
                    globalVariable.repeatOne = false;
                    MediaService.repeatAll = true;
                    MediaService.repeatone = false;
                    sharedPreference.addRepeat(getApplicationContext(), "allsongs");
                } else if (repeatType.equalsIgnoreCase("allsongs")) {
                    repeat.setImageResource(R.drawable.repeat1b);
                    Toast.makeText(activity, "Repeat single song",
                            Toast.LENGTH_SHORT).show();
                    repeat.setTag("single");
                    globalVariable.repeatAll = false;
                    globalVariable.repeatOne = true;
                    MediaService.repeatAll = false;
                    MediaService.repeatone = true;
                    sharedPreference.addRepeat(getApplicationContext(), "single");
                } else {
                    Toast.makeText(activity, "Repeat removed", Toast.LENGTH_SHORT)
                            .show();
                    repeat.setImageResource(R.drawable.repeatall);
                    repeat.setTag("empty");
                    globalVariable.repeatAll = false;
                    globalVariable.repeatOne = false;
                    MediaService.repeatAll = false;
                    MediaService.repeatone = false;
                    sharedPreference.addRepeat(getApplicationContext(), "empty");
                }
            }
        });
        // Hides the swipe controls, since the card about to show is the new playing song, then
        // delegates to GlobalClass.nextControl.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalVariable.PLAY_SONGS_LIST != null
                        && globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    btnPlayCard.setVisibility(View.GONE);
                    songnum.setVisibility(View.GONE);
                    globalVariable.nextControl(getApplicationContext());
                } else {
                    Toast.makeText(PlayerActivity.this, "No songs to play", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Same as next, but through previousControl.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalVariable.PLAY_SONGS_LIST != null
                        && globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    btnPlayCard.setVisibility(View.GONE);
                    songnum.setVisibility(View.GONE);
                    globalVariable.previousControl(getApplicationContext());
                } else {
                    Toast.makeText(PlayerActivity.this, "No songs to play", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Starts MediaService if it is not running, otherwise resumes through playControl;
        // SONG_PAUSED is cleared in both cases.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalVariable.PLAY_SONGS_LIST != null
                        && globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    isServiceRunning = globalVariable.isServiceRunning(
                            MediaService.class.getName(), getApplicationContext());
                    if (!isServiceRunning) {
                        Intent mediaServiceIntent = new Intent(getApplicationContext(),
                                MediaService.class);
                        startService(mediaServiceIntent);
                        globalVariable.SONG_PAUSED = false;
                    } else {
                        globalVariable.playControl(getApplicationContext());
                        globalVariable.SONG_PAUSED = false;
                    }
                } else {
                    Toast.makeText(PlayerActivity.this, "No songs to play", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Pauses through GlobalClass; button visibility changes only when changeButton runs.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalVariable.PLAY_SONGS_LIST != null
                        && globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    globalVariable.pauseControl(getApplicationContext());
                } else {
                    Toast.makeText(PlayerActivity.this, "No songs to play", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Opens the action menu for the playing song.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalVariable.PLAY_SONGS_LIST != null
                        && globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    moreOverlay(globalVariable.SONG_NUMBER);
                } else {
                    Toast.makeText(PlayerActivity.this, "Songs list is empty", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Opens the queue dialog for the current play list under the current playlist name.
        queue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (globalVariable.PLAY_SONGS_LIST != null
                        && globalVariable.PLAY_SONGS_LIST.size() > 0) {
                    queueOverlay(favourites, 0, globalVariable.CURRENT_PLAYLIST);
                } else {
                    Toast.makeText(PlayerActivity.this, "Songs list is empty", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // plays the song the user swiped to
        btnPlayCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlayCard.setVisibility(View.GONE);
                gotoSong.setVisibility(View.GONE);
                songnum.setVisibility(View.GONE);
                // swipesong was set by onPageSelected, and this button is visible only after such
                // a swipe, so it holds a real position here.
                globalVariable.SONG_NUMBER = swipesong;
                // The counter is updated right away, before the service reports back.
                currentSongCount.setText((globalVariable.SONG_NUMBER + 1) + "/"
                        + globalVariable.PLAY_SONGS_LIST.size());
                isServiceRunning = globalVariable.isServiceRunning(
                        MediaService.class.getName(), getApplicationContext());
                if (!isServiceRunning) {
                    Intent mediaServiceIntent = new Intent(getApplicationContext(),
                            MediaService.class);
                    startService(mediaServiceIntent);
                } else {
                    globalVariable.SONG_CHANGE_HANDLER
                            .sendMessage(globalVariable.SONG_CHANGE_HANDLER
                                    .obtainMessage());
                }
                globalVariable.SONG_PAUSED = false;
                changeButton();
            }
        });

    }

    /**
     * Finds the main views and ends with setViewDetails, which needs repeat, sharedPreference and
     * globalVariable set; onCreate sets the last two before init.
     */
    private void getViews() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        more = (ImageButton) findViewById(R.id.more);
        queue = (ImageButton) findViewById(R.id.queue);
        linearLayout1 = (RelativeLayout) findViewById(R.id.title);
        btnPlayCard = (ImageButton) findViewById(R.id.btnPlayCard);
        songnum = (TextView) findViewById(R.id.songnum);

        // These two appear only after the user swipes away from the playing card.
        btnPlayCard.setVisibility(View.GONE);
        songnum.setVisibility(View.GONE);

        btnPause = (ImageButton) findViewById(R.id.btnPause);
        Like = (ImageView) findViewById(R.id.like);
        shuffle = (ImageButton) findViewById(R.id.shuffle);
        repeat = (ImageButton) findViewById(R.id.repeat);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentSongCount = (TextView) findViewById(R.id.currentSongCount);
        titlePlaylist = (TextView) findViewById(R.id.titlePlaylist);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
        textDuration = (TextView) findViewById(R.id.textDuration);
        setViewDetails();
    }

    /**
     * Shows songLists in a centered dialog. A tap plays the song through onClickSong and then
     * labels the playlist with header and playingList; a long press opens detailOverlay.
     * queueAdapter is replaced with this dialog's adapter.
     */
    public void songOverlay(final List<FavoriteStore> songLists, final int type,
                            String songListValue, final String header,
                            final GlobalClass.currentPlayingSongList playingList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = inflater.inflate(R.layout.goto_overlay, null);
        builder.setView(layout);
        builder.setCancelable(true);
        songDialog = builder.create();
        songDialog.show();
        Window window = songDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView SongsList = (ListView) layout.findViewById(R.id.Allsongs);
        TextView song = (TextView) layout.findViewById(R.id.song);
        ImageButton remove = (ImageButton) layout.findViewById(R.id.remove);
        LinearLayout titleLay = (LinearLayout) layout
                .findViewById(R.id.titleLay);
        ColorModel mColorOrder = globalVariable.getColorModel();

        titleLay.setBackgroundColor(ContextCompat.getColor(
                this,
                mColorOrder.scolor));

        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                songDialog.dismiss();
            }
        });
        // Type 0 shows the play list's size; types 1 and 2 show the size of the list passed in;
        // any other type leaves the header text as it is.
        if (type == 0) {
            song.setText(songListValue + " (" + globalVariable.PLAY_SONGS_LIST.size()
                    + ")");
        } else if (type == 1) {
            song.setText(songListValue + " (" + songLists.size() + ")");
        } else if (type == 2) {
            song.setText(songListValue + " (" + songLists.size() + ")");
        }

        queueAdapter = new QueueSongsAdapter(activity, songLists);
        SongsList.setAdapter(queueAdapter);
        SongsList.setFastScrollEnabled(true);
        SongsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // onClickSong sets the playlist to "All songs", so the two lines after it must
                // follow it to replace that with this dialog's header and list kind.
                onClickSong(position, type, songLists);
                globalVariable.currentPlayingSongListView = playingList;
                globalVariable.CURRENT_PLAYLIST = header;
                titlePlaylist.setText("  "
                        + globalVariable.CURRENT_PLAYLIST);
                songDialog.dismiss();
            }
        });
        SongsList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View arg1, int position, long arg3) {
                        detailOverlay(position, type, songLists, header,
                                playingList);
                        return true;
                    }
                });

    }

    /**
     * Shows the live play list with multi-select. While rows are checked, ModeCallback reveals an
     * action bar whose down, up, next and delete buttons edit PLAY_SONGS_LIST in place; each edit
     * ends with setCouresel so the cards and SONG_NUMBER follow.
     */
    public void queueOverlay(List<FavoriteStore> songLists, int type,
                             String songListValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = inflater.inflate(R.layout.playsongs_list_overlay, null);

        builder.setView(view);
        builder.setCancelable(true);
        songDialog = builder.create();
        songDialog.show();
        Window window = songDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        if (globalVariable.PLAY_SONGS_LIST.size() > 4) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        queueSongs = (ListView) view.findViewById(R.id.Allsongs);
        final TextView song = (TextView) view.findViewById(R.id.song);
        actionBar = (LinearLayout) view.findViewById(R.id.actionBar);
        actionBar.setVisibility(View.GONE);
        RelativeLayout titleLay1 = (RelativeLayout) view
                .findViewById(R.id.titleLay);
        ColorModel mColorOrder = globalVariable.getColorModel();
        titleLay1.setBackgroundColor(ContextCompat.getColor(
                this,
                mColorOrder.scolor));
        actionBar.setBackgroundColor(ContextCompat.getColor(
                this,
                mColorOrder.scolor));
        ImageButton addbtn = (ImageButton) view.findViewById(R.id.addBtn);
        addbtn.setVisibility(View.GONE);
        final ImageButton remove = (ImageButton) view.findViewById(R.id.remove);
        final ImageButton down = (ImageButton) view.findViewById(R.id.down);
        final ImageButton up = (ImageButton) view.findViewById(R.id.up);
        final ImageButton next = (ImageButton) view.findViewById(R.id.next);
        final ImageButton delete = (ImageButton) view.findViewById(R.id.delete);

        // The count header is set only for type 0.
        if (type == 0) {
            song.setText(songListValue + " ("
                    + globalVariable.PLAY_SONGS_LIST.size() + ")");
        }

        // The adapter wraps the shared list itself, so changes to PLAY_SONGS_LIST appear once it
        // is notified.
        PlaylistAdapter = new QueueSongsAdapter(activity,
                globalVariable.PLAY_SONGS_LIST);
        queueSongs.setAdapter(PlaylistAdapter);
        queueSongs.setVisibility(View.VISIBLE);
        // In this mode a long press starts selection, and the choice mode listener gets every
        // check change.
        queueSongs.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // Scrolls so the playing song is in view when the dialog opens.
        queueSongs.setSelection(globalVariable.SONG_NUMBER);
        queueSongs.setFastScrollEnabled(true);
        queueSongs.setMultiChoiceModeListener(new ModeCallback());
        queueSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                globalVariable.SONG_PAUSED = false;
                globalVariable.SONG_NUMBER = position;
                // The song is read from the adapter's own products list, so the tap maps to the
                // row actually shown.
                mySongId = PlaylistAdapter.products.get(position).getIndexVal();
                globalVariable.songId = PlaylistAdapter.products.get(position).getId();
                if (!globalVariable.isServiceRunning(
                        MediaService.class.getName(), context)) {
                    System.out.println("Obtained message service starts here");
                    Intent mediaServiceIntent = new Intent(context,
                            MediaService.class);
                    startService(mediaServiceIntent);

                } else {

                    globalVariable.SONG_CHANGE_HANDLER
                            .sendMessage(globalVariable.SONG_CHANGE_HANDLER
                                    .obtainMessage());

                }
                PlaylistAdapter.notifyDataSetChanged();
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                songDialog.dismiss();
            }
        });
        // moves the checked songs one step down, the last one wraps to the top
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the checked positions as they were before any move; the moves below uncheck
                // old rows and re-check new ones.
                int count = queueSongs.getCount();
                SparseBooleanArray check = queueSongs.getCheckedItemPositions();
                SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
                // Songs are taken from a copy, as the wrap shifts the rows after it.
                List<FavoriteStore> songs = new ArrayList<FavoriteStore>(PlaylistAdapter.products);
                // Going from the bottom up moves a checked row below first, so checked neighbours
                // move as a block: A B C D with B and C checked becomes A D B C.
                for (int i = count - 1; i >= 0; i--) {

                    if (check.get(i)) {
                        if (i != count - 1) {
                            FavoriteStore selecteditems = songs.get(i);
                            queueSongs.setItemChecked(i, false);
                            globalVariable.PLAY_SONGS_LIST
                                    .remove(selecteditems);
                            globalVariable.PLAY_SONGS_LIST.add(i + 1,
                                    selecteditems);
                            sparseBooleanArray.put(i + 1, true);

                        } else {
                            FavoriteStore selecteditems = songs.get(i);
                            queueSongs.setItemChecked(i, false);
                            globalVariable.PLAY_SONGS_LIST
                                    .remove(selecteditems);
                            globalVariable.PLAY_SONGS_LIST.add(0,
                                    selecteditems);
                            sparseBooleanArray.put(0, true);
                        }
                    }
                }
                // Checks are put back only after all moves, so a newly checked row is not mistaken
                // for an original check during the loop.
                for (int i = 0; i < count; i++) {
                    if (sparseBooleanArray.get(i)) {
                        queueSongs.setItemChecked(i, true);
                        PlaylistAdapter.notifyDataSetChanged();
                    }
                }

                // Rebuilds the cards and, through mySongId, puts SONG_NUMBER back on the playing
                // song wherever the move left it.
                setCouresel();
            }
        });
        // moves the checked songs one step up, the first one wraps to the bottom
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = queueSongs.getCount();
                SparseBooleanArray check = queueSongs.getCheckedItemPositions();
                SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
                // Songs are taken from a copy, as the wrap shifts the rows after it.
                List<FavoriteStore> songs = new ArrayList<FavoriteStore>(PlaylistAdapter.products);
                // Going from the top down lets checked neighbours move up as a block: A B C D with
                // B and C checked becomes B C A D.
                for (int i = 0; i < count; i++) {
                    if (check.get(i)) {
                        if (i != 0) {
                            FavoriteStore selecteditems = songs.get(i);
                            queueSongs.setItemChecked(i, false);
                            globalVariable.PLAY_SONGS_LIST
                                    .remove(selecteditems);
                            globalVariable.PLAY_SONGS_LIST.add(i - 1,
                                    selecteditems);
                            sparseBooleanArray.put(i - 1, true);

                        } else {
                            FavoriteStore selecteditems = songs.get(i);
                            queueSongs.setItemChecked(i, false);
                            globalVariable.PLAY_SONGS_LIST
                                    .remove(selecteditems);
                            // After the removal the list has count - 1 songs, so inserting at
                            // count - 1 appends the first song at the end: A B C D with A checked
                            // becomes B C D A.
                            globalVariable.PLAY_SONGS_LIST.add(count - 1,
                                    selecteditems);
                            sparseBooleanArray.put(count - 1, true);
                        }

                    }
                }
                for (int i = 0; i < count; i++) {
                    if (sparseBooleanArray.get(i)) {
                        queueSongs.setItemChecked(i, true);
                        PlaylistAdapter.notifyDataSetChanged();
                    }
                }
                setCouresel();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves every checked song other than the playing one to the slot just after the
                // playing song; a checked playing song is skipped.
                int count = queueSongs.getCount();
                SparseBooleanArray check = queueSongs.getCheckedItemPositions();
                for (int i = count - 1; i >= 0; i--) {

                    if (check.get(i) && (i != globalVariable.SONG_NUMBER)) {

                        FavoriteStore selecteditems = PlaylistAdapter.products
                                .get(i);
                        queueSongs.setItemChecked(i, false);
                        // When the playing song is last, SONG_NUMBER drops by one with the
                        // removal and the song is appended right behind the playing one.
                        if (globalVariable.PLAY_SONGS_LIST.size() - 1 == globalVariable.SONG_NUMBER) {
                            globalVariable.PLAY_SONGS_LIST
                                    .remove(selecteditems);
                            // Example: A B C playing C (SONG_NUMBER 2) with A checked. Removing A
                            // gives B C and SONG_NUMBER 1; inserting at 2 gives B C A.
                            globalVariable.SONG_NUMBER = globalVariable.SONG_NUMBER - 1;
                            globalVariable.PLAY_SONGS_LIST.add(
                                    globalVariable.SONG_NUMBER + 1, selecteditems);
                            queueSongs
                                    .setItemChecked(
                                            globalVariable.SONG_NUMBER + 1, true);

                            Toast.makeText(activity,
                                    "Changed to next position",
                                    Toast.LENGTH_SHORT).show();
                            PlaylistAdapter.notifyDataSetChanged();

                        } else {
                            globalVariable.PLAY_SONGS_LIST
                                    .remove(selecteditems);
                            // Removing a song that sits before the playing one shifts the playing
                            // song up one. For example, A B C D playing C (2) with A checked
                            // becomes B C A D with SONG_NUMBER 1.
                            if (i < globalVariable.SONG_NUMBER) {
                                globalVariable.SONG_NUMBER = globalVariable.SONG_NUMBER - 1;
                            }
                            // Going bottom-up with several checks, each later song is inserted
                            // right after the playing one, ahead of those moved before it; so A B
                            // C D playing A with C and D checked becomes A C D B.
                            globalVariable.PLAY_SONGS_LIST.add(
                                    globalVariable.SONG_NUMBER + 1,
                                    selecteditems);
                            queueSongs
                                    .setItemChecked(
                                            globalVariable.SONG_NUMBER + 1,
                                            true);
                            Toast.makeText(activity,
                                    "Changed to next position",
                                    Toast.LENGTH_SHORT).show();
                            PlaylistAdapter.notifyDataSetChanged();
                        }
                    }

                }

                setCouresel();
            }
        });

        // Removes checked songs other than the playing one, whose removal is refused with a toast;
        // bottom-up order keeps the positions still to visit valid.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int count = queueSongs.getCount();
                SparseBooleanArray check = queueSongs.getCheckedItemPositions();
                for (int i = count - 1; i >= 0; i--) {

                    if (check.get(i)) {
                        if (i == globalVariable.SONG_NUMBER) {
                            Toast.makeText(activity,
                                    "Can't delete current song",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            queueSongs.setItemChecked(i, false);
                            // Removal is by position in the shared list; SONG_NUMBER is not
                            // adjusted here. setCouresel afterwards moves it to the row whose
                            // index value equals mySongId.
                            globalVariable.PLAY_SONGS_LIST.remove(i);
                            Toast.makeText(activity,
                                    "Sng removed from Queue list",
                                    Toast.LENGTH_SHORT).show();
                            PlaylistAdapter.notifyDataSetChanged();
                        }

                    }

                }

                setCouresel();
            }
        });

    }

    /**
     * Shows the action menu for songLists at postion and makes songLists the shared SONGS_LIST as
     * soon as it opens. The ringtone and favourite actions read the song back from SONGS_LIST at
     * postion.
     */
    public void detailOverlay(final int postion, final int type,
                              final List<FavoriteStore> songLists, final String title,
                              final GlobalClass.currentPlayingSongList currentPlayingSongList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = inflater.inflate(R.layout.song_action_overlay, null);
        builder.setView(view);

        myDialogs = builder.create();
        myDialogs.show();
        builder.setCancelable(false);

        final ImageButton play = (ImageButton) view.findViewById(R.id.play);
        final Button addplay = (Button) view.findViewById(R.id.addplay);
        final Button addfav = (Button) view.findViewById(R.id.addfav);
        final ImageButton detail = (ImageButton) view.findViewById(R.id.details);
        final Button search = (Button) view.findViewById(R.id.search);
        final Button ringtone = (Button) view.findViewById(R.id.ringtone);
        final ImageButton delete = (ImageButton) view.findViewById(R.id.delete);

        final ImageButton Share = (ImageButton) view.findViewById(R.id.share);

        final ImageButton remove = (ImageButton) view.findViewById(R.id.remove);

        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
            }
        });

        final TextView titleName = (TextView) view
                .findViewById(R.id.titleName);
        final TextView folders = (TextView) view.findViewById(R.id.folder);

        // Set before any button is pressed, so actions read the same list even if they run later.
        globalVariable.SONGS_LIST = songLists;
        RelativeLayout title1 = (RelativeLayout) view
                .findViewById(R.id.titleLay);
        LinearLayout titleLay11 = (LinearLayout) view
                .findViewById(R.id.titleLay1);

        ColorModel mColorOrder = globalVariable.getColorModel();
        title1.setBackgroundColor(ContextCompat.getColor(
                this,
                mColorOrder.scolor));
        titleLay11.setBackgroundColor(ContextCompat.getColor(
                this,
                mColorOrder.scolor));

        final FavoriteStore CD = globalVariable.SONGS_LIST.get(postion);
        String header = CD.getTitle();
        String subheader = CD.getAlbum();
        titleName.setText(header);
        folders.setText(subheader);
        final ImageButton Like = (ImageButton) view.findViewById(R.id.icon3);

        // The heart and the button text follow the song's current like flag.
        if (!CD.getLike()) {
            Like.setImageResource(R.drawable.addlike);
            addfav.setText("Add to favourites");
        } else {
            Like.setImageResource(R.drawable.removelike);
            addfav.setText("Remove from favourites");
        }

        LinearLayout addqu = (LinearLayout) view.findViewById(R.id.addquLay);
        addqu.setVisibility(View.GONE);

        final Button playNext = (Button) view.findViewById(R.id.playNext);

        // Deletes the file at the song's path and closes the menu; the result of delete is not
        // checked.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File file = new File(CD.getPath());
                file.delete();
                myDialogs.dismiss();
            }
        });

        Share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                Uri uri = Uri.fromFile(new File(CD.getPath()));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share Sound File"));

            }
        });
        // playNext
        playNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A song not yet in the play list is inserted right after the playing one: A B C
                // playing A, adding X, gives A X B C.
                if (!globalVariable.PLAY_SONGS_LIST.contains(CD)) {
                    globalVariable.PLAY_SONGS_LIST.add(globalVariable.SONG_NUMBER + 1, CD);
                    Toast.makeText(activity, "Succesfully added to Next", Toast.LENGTH_SHORT).show();
                    queueAdapter.notifyDataSetChanged();

                } else if (globalVariable.PLAY_SONGS_LIST.indexOf(CD) != globalVariable.SONG_NUMBER) {
                    // The playing song itself stays where it is.
                    if (globalVariable.PLAY_SONGS_LIST.size() - 1 == globalVariable.SONG_NUMBER) {
                        // Example: A B C playing C (2) with the song A. Removing A gives B C,
                        // inserting at 2 gives B C A, and SONG_NUMBER becomes 1, which is C again.
                        globalVariable.PLAY_SONGS_LIST.remove(CD);
                        globalVariable.PLAY_SONGS_LIST.add(globalVariable.SONG_NUMBER, CD);
                        globalVariable.SONG_NUMBER = globalVariable.SONG_NUMBER - 1;
                        Toast.makeText(activity, "Changed to next position", Toast.LENGTH_SHORT).show();
                        queueAdapter.notifyDataSetChanged();
                    } else {
                        // A song before the playing one: removing it shifts the playing song down.
                        if (globalVariable.PLAY_SONGS_LIST.indexOf(CD) < globalVariable.SONG_NUMBER)
                            globalVariable.SONG_NUMBER = globalVariable.SONG_NUMBER - 1;
                        // Example: A B C D playing B (1) with the song D. Removing D gives A B C
                        // and inserting at 2 gives A B D C; SONG_NUMBER is unchanged.
                        globalVariable.PLAY_SONGS_LIST.remove(CD);
                        globalVariable.PLAY_SONGS_LIST.add(globalVariable.SONG_NUMBER + 1, CD);
                        Toast.makeText(activity, "Changed to next position", Toast.LENGTH_SHORT).show();
                        queueAdapter.notifyDataSetChanged();
                    }

                }
                myDialogs.dismiss();
            }
        });

        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Replaces the play list with the list this menu came from, numbered afresh as a
                // tap does, then starts or signals playback at postion.
                globalVariable.SONG_NUMBER = postion;
                globalVariable.SONG_PAUSED = false;
                globalVariable.SONGS_LIST = songLists;
                globalVariable.setPlaySong();
                // The song id can be read only after setPlaySong has run, because it is taken from
                // PLAY_SONGS_LIST at the new SONG_NUMBER.
                globalVariable.songId=globalVariable.PLAY_SONGS_LIST.get(globalVariable.SONG_NUMBER).getId();
                globalVariable.currentPlayingSongListView = currentPlayingSongList;
                globalVariable.CURRENT_PLAYLIST = title;
                titlePlaylist.setText("  "
                        + globalVariable.CURRENT_PLAYLIST);

                // As elsewhere, the service is started when it is absent and signalled when it
                // already runs.
                if (!globalVariable.isServiceRunning(MediaService.class.getName(), getApplicationContext())) {
                    Intent mediaServiceIntent = new Intent(
                            getApplicationContext(), MediaService.class);
                    startService(mediaServiceIntent);
                } else {
                    globalVariable.SONG_CHANGE_HANDLER
                            .sendMessage(globalVariable.SONG_CHANGE_HANDLER
                                    .obtainMessage());

                }

                queueAdapter.notifyDataSetChanged();
                myDialogs.dismiss();
            }
        });

        // Inserts a MediaStore row for the file marked as ringtone, notification, alarm and music,
        // titled "ring", with the app name as artist. It then makes that row the default ringtone;
        // a failure there is swallowed, and the toast shows in any case.
        ringtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                FavoriteStore CD = globalVariable.SONGS_LIST.get(postion);
                String Path = CD.getPath();
                String Title = CD.getTitle();

                File file = new File(Path);
                if (Path != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "ring");
                    values.put(MediaStore.MediaColumns.MIME_TYPE,
                            "audio/mp3");
                    // File.length is 0 for a file that does not exist, so the stored size is 0 in
                    // that case.
                    values.put(MediaStore.Audio.Media.SIZE, file.length());
                    values.put(MediaStore.Audio.Media.ARTIST,
                            getString(R.string.app_name));
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(file
                            .getAbsolutePath());
                    // The content URI is chosen from the path, so files on internal and external
                    // storage go to their matching MediaStore table.
                    Uri newUri = getContentResolver().insert(uri, values);
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(
                                PlayerActivity.this,
                                RingtoneManager.TYPE_RINGTONE, newUri);
                    } catch (Throwable th) {

                    }
                }

                Toast.makeText(activity, Title + " set as ringtone", Toast.LENGTH_SHORT)
                        .show();
            }
        });

        // playlist adding
        addplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes this menu first and then opens the playlist picker for the same song and
                // list.
                myDialogs.dismiss();
                playlistOverlay(postion, songLists);
            }
        });

        // add favourite
        addfav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // SONGS_LIST is the songLists set when the menu opened, so this toggles the same
                // song the menu shows.
                FavoriteStore cd = globalVariable.SONGS_LIST.get(postion);
                if (!cd.getLike()) {
                    cd.setLike(true);
                    globalVariable.addFavorite(globalVariable.SONGS_LIST
                            .get(postion));
                    Toast.makeText(activity, "Added to favourites",
                            Toast.LENGTH_SHORT).show();
                    queueAdapter.notifyDataSetChanged();

                } else {
                    cd.setLike(false);
                    globalVariable.removeFavorite(globalVariable.SONGS_LIST
                            .get(postion));
                    Toast.makeText(activity, "Removed from favourites",
                            Toast.LENGTH_SHORT).show();
                    queueAdapter.notifyDataSetChanged();

                }
                myDialogs.dismiss();
            }
        });

        detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the menu and shows the read-only detail dialog for the same song.
                myDialogs.dismiss();
                songDetailOverlay(postion, songLists);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the menu and offers artist, lyrics and album web searches for the same
                // song.
                myDialogs.dismiss();
                searchOverlay(postion, songLists);

            }
        });

    }

    /**
     * Plays the tapped song of the songOverlay list. It maps the adapter row to an index in the
     * adapter's original values by title, so a filtered list still starts the right song; with
     * repeated titles the last match is used.
     */
    public void onClickSong(int position, int type, List<FavoriteStore> songLists) {
        System.out.println("Obtained message on click song");
        globalVariable.SONGS_LIST = songLists;
        String values = queueAdapter.products.get(position).getTitle();
        globalVariable.songId = queueAdapter.products.get(position).getId();
        for (int i = 0; i < queueAdapter.mOriginalValues.size(); i++) {
            FavoriteStore song = queueAdapter.mOriginalValues.get(i);
            if (song.getTitle().equals(values)) {
                position = i;
            }
        }
        // These defaults are overwritten by songOverlay's item click, which runs right after this
        // method.
        globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
        globalVariable.CURRENT_PLAYLIST = "All songs";
        globalVariable.setPlaySong();
        // SONG_NUMBER is set after setPlaySong and indexes the original list order found above.
        globalVariable.SONG_NUMBER = position;
        globalVariable.SONG_PAUSED = false;
        if (!globalVariable.isServiceRunning(MediaService.class.getName(),
                getApplicationContext())) {
            System.out.println("Obtained message on click song");
            Intent mediaServiceIntent = new Intent(getApplicationContext(),
                    MediaService.class);
            startService(mediaServiceIntent);

        } else {
            globalVariable.SONG_CHANGE_HANDLER
                    .sendMessage(globalVariable.SONG_CHANGE_HANDLER
                            .obtainMessage());
        }
        // Taking mySongId from the new play list lets setCouresel put the pager on the song just
        // started.
        mySongId = globalVariable.PLAY_SONGS_LIST.get(position).getIndexVal();
        setCouresel();
        adapter.notifyDataSetChanged();
    }

    /**
     * Each button starts a web search through a chooser, with " Artist", " Lyrics" or " Album"
     * appended to the song's field; exceptions are swallowed.
     */
    public void searchOverlay(final int postion, final List<FavoriteStore> songs) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = inflater.inflate(R.layout.search_overlay, null);
        builder.setView(layout);

        myDialogs = builder.create();
        myDialogs.show();

        Window window = myDialogs.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The dialog is 550 pixels wide regardless of screen density, and as tall as its content.
        window.setLayout(550, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        builder.setCancelable(false);

        final Button artist = (Button) layout.findViewById(R.id.artist);
        final Button lyrics = (Button) layout.findViewById(R.id.lyrics);
        final Button album = (Button) layout.findViewById(R.id.album);
        ImageButton remove = (ImageButton) layout.findViewById(R.id.remove);

        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
            }
        });

        RelativeLayout titleLay = (RelativeLayout) layout
                .findViewById(R.id.titleLay);
        TextView titleName = (TextView) layout.findViewById(R.id.titleName);
        ColorModel mColorOrder = globalVariable.getColorModel();

        titleLay.setBackgroundColor(ContextCompat.getColor(
                this,
                mColorOrder.scolor));
        // artist
        artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The artist button closes the dialog before searching; lyrics and album close it
                // after.
                myDialogs.dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY,
                            songs.get(postion)
                                    .getArtist() + " Artist");
                    startActivity(Intent.createChooser(intent, "Search via"));
                } catch (Exception e) {

                }

            }
        });
        lyrics.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY,
                            songs.get(postion)
                                    .getTitle() + " Lyrics");
                    startActivity(Intent.createChooser(intent, "Search via"));
                } catch (Exception e) {

                }
                myDialogs.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY,
                            songs.get(postion)
                                    .getAlbum() + " Album");
                    startActivity(Intent.createChooser(intent, "Search via"));

                } catch (Exception e) {

                }
                myDialogs.dismiss();
            }
        });
    }

    /**
     * Shows the action menu for PLAY_SONGS_LIST at postion, anchored top-right. Each button
     * re-reads the song at postion when clicked, so a list change while the menu is open changes
     * which song the button acts on.
     */
    public void moreOverlay(final int postion) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = inflater.inflate(R.layout.more_overlay, null);
        builder.setView(layout);

        myDialogs = builder.create();
        myDialogs.show();
        Window window = myDialogs.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Top and right gravity together pin the menu to the top-right corner of the screen.
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);

        final ImageButton remove = (ImageButton) layout.findViewById(R.id.remove);

        final Button addplay = (Button) layout.findViewById(R.id.addplay);

        final Button addfav = (Button) layout.findViewById(R.id.addfav);
        final Button details = (Button) layout.findViewById(R.id.details);
        final Button album = (Button) layout.findViewById(R.id.albumBtn);
        final Button artist = (Button) layout.findViewById(R.id.artistBtn);
        final Button composer = (Button) layout.findViewById(R.id.composerBtn);

        RelativeLayout titlelay = (RelativeLayout) layout
                .findViewById(R.id.titleLay);

        ColorModel mColorOrder = globalVariable.getColorModel();
        titlelay.setBackgroundColor(ContextCompat.getColor(
                this,
                mColorOrder.scolor));

        final Button search = (Button) layout.findViewById(R.id.search);

        final TextView titleName = (TextView) layout.findViewById(R.id.titleName);
        final TextView folders = (TextView) layout.findViewById(R.id.folder);

        FavoriteStore songs = globalVariable.PLAY_SONGS_LIST.get(postion);
        String headers = songs.getTitle();
        String subheaders = songs.getAlbum();
        titleName.setText(headers);
        folders.setText(subheaders);

        // The favourite button's icon and text follow the song's current like flag; the leading
        // spaces leave room for the icon.
        if (!songs.getLike()) {
            addfav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.addlike, 0, 0, 0);
            addfav.setText("      Add to favourites");
        } else {
            addfav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.removelike, 0, 0, 0);
            addfav.setText("      Remove from favourites");
        }

        final Button ringtone = (Button) layout.findViewById(R.id.ringtone);

        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                myDialogs.dismiss();

            }
        });

        // Loads every song of the same album and shows it as a type 1 song list headed "Album
        // (name)".
        album.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                FavoriteStore songs = globalVariable.PLAY_SONGS_LIST.get(postion);
                ArrayList<FavoriteStore> alblumSong = globalVariable.getAlbumSong(context, songs.getAlbum());
                songOverlay(alblumSong, 1, songs.getAlbum(), "Album (" + songs.getAlbum()
                        + ")", GlobalClass.currentPlayingSongList.albumSongs);

            }
        });
        // Loads every song by the same composer and shows it as a type 2 song list headed
        // "Composer (name)".
        composer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                FavoriteStore songs = globalVariable.PLAY_SONGS_LIST
                        .get(postion);
                ArrayList<FavoriteStore> composerSong = globalVariable.getComposerSong(context, songs
                        .getComposer());
                songOverlay(composerSong, 2, songs.getComposer(), "Composer ("
                        + songs.getComposer() + ")", GlobalClass.currentPlayingSongList.composerSongs);
            }
        });

        // Loads every song by the same artist and shows it as a type 2 song list headed "Artist
        // (name)".
        artist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                myDialogs.dismiss();
                FavoriteStore songs = globalVariable.PLAY_SONGS_LIST
                        .get(postion);
                ArrayList<FavoriteStore> artistSong = globalVariable.getArtistSong(context, songs.getArtist());
                songOverlay(artistSong, 2, songs.getArtist(), "Artist ("
                        + songs.getArtist() + ")", GlobalClass.currentPlayingSongList.artistSongs);

            }
        });
        // Works like the ringtone action in detailOverlay, but takes the song from the play list.
        ringtone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                FavoriteStore song = globalVariable.PLAY_SONGS_LIST.get(postion);
                String path = song.getPath();
                String Title = song.getTitle();
                File file = new File(path);
                if (path != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "ring");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.SIZE, file.length());
                    values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                    Uri newUri = getContentResolver().insert(uri, values);
                    try {
                        RingtoneManager.setActualDefaultRingtoneUri(PlayerActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
                    } catch (Throwable th) {

                    }

                }
                Toast.makeText(activity, Title + " set as ringtone", Toast.LENGTH_SHORT)
                        .show();

            }
        });

        // Offers the playlist picker for this play-list song.
        addplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                myDialogs.dismiss();
                playlistOverlay(postion, globalVariable.PLAY_SONGS_LIST);

            }
        });
        // The more button passes SONG_NUMBER, so this song is the playing one, and the main heart
        // icon is updated along with the flag and the stored favourites.
        addfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FavoriteStore cd = globalVariable.PLAY_SONGS_LIST
                        .get(postion);
                favourites = globalVariable.PLAY_SONGS_LIST;
                if (cd.getLike()) {
                    Like.setImageResource(R.drawable.unlike);
                    cd.setLike(false);
                    globalVariable.removeFavorite(favourites.get(postion));
                    Toast.makeText(activity, "removed from favourites",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Like.setImageResource(R.drawable.like_32x32);
                    cd.setLike(true);
                    globalVariable.addFavorite(favourites.get(postion));
                    Toast.makeText(activity, "Added to favourites",
                            Toast.LENGTH_SHORT).show();
                }

                myDialogs.dismiss();
            }
        });

        // Shows the read-only details of this play-list song.
        details.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                songDetailOverlay(postion, globalVariable.PLAY_SONGS_LIST);

            }
        });

        // Offers web searches for this play-list song.
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                searchOverlay(postion, globalVariable.PLAY_SONGS_LIST);

            }
        });

    }

    /**
     * Fills a read-only dialog with the song's fields, each prefixed with its label, including the
     * like status and the duration formatted by getDuration of this class.
     */
    public void songDetailOverlay(int postion, List<FavoriteStore> songs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = inflater.inflate(R.layout.song_detail_overlay, null);
        builder.setView(layout);

        myDialogs = builder.create();
        myDialogs.show();

        TextView title = (TextView) layout.findViewById(R.id.song);
        TextView album = (TextView) layout.findViewById(R.id.album);
        TextView artist = (TextView) layout.findViewById(R.id.artist);
        TextView composer = (TextView) layout.findViewById(R.id.composer);
        TextView likeStatus = (TextView) layout.findViewById(R.id.liked);
        TextView duration = (TextView) layout.findViewById(R.id.duration);
        TextView path = (TextView) layout.findViewById(R.id.path);

        ColorModel mColorOrder = globalVariable.getColorModel();
        RelativeLayout titlelay = (RelativeLayout) layout.findViewById(R.id.titleLay);

        ImageButton remove = (ImageButton) layout.findViewById(R.id.remove);
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                myDialogs.dismiss();
            }
        });
        titlelay.setBackgroundColor(ContextCompat.getColor(
                context,
                mColorOrder.scolor));
        FavoriteStore Song = songs.get(postion);
        if (Song.getLike()) {
            likeStatus.setText("Like status: Liked");
        } else {
            likeStatus.setText("Like status: Unliked");
        }
        title.setText("Song: " + Song.getTitle());
        album.setText("Album: " + Song.getAlbum());
        artist.setText("Artist: " + Song.getArtist());
        composer.setText("Composer: " + Song.getComposer());
        long Duration = Song.getDuration();
        duration.setText("Duration: " + getDuration(Duration));
        path.setText("Path: " + Song.getPath());

    }

    /**
     * Formats milliseconds as "mm:ss", with "h:" in front once an hour is reached; hours are
     * neither padded nor wrapped. For example, 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    public String getDuration(long milliSeconds) {
        long secondsLong = milliSeconds / 1000;
        long minutesLong = milliSeconds / (1000 * 60);
        long hoursLong = milliSeconds / (1000 * 60 * 60);
        String secondString = "";
        String minString = "";
        String hoursString = "";

        long second = (secondsLong) % 60;
        long minutes = minutesLong % 60;
        long hours = hoursLong;

        if (second < 10) {
            secondString = "0" + second;
        } else {
            secondString = "" + second;
        }

        if (minutes < 10) {

            minString = "0" + minutes;

        } else {
            minString = "" + minutes;
        }

        if (hours > 0) {
            hoursString = hours + ":";
        } else {
            hoursString = "";
        }

        return hoursString + minString + ":" + secondString;
    }

    /**
     * lets the user pick or create a playlist for the song
     ***/
    public void playlistOverlay(final int postion, final List<FavoriteStore> songs) {

        // Shows the playlist picker. It lists existing playlists with their song counts; picking
        // one adds songs at postion to it, and the header button switches to a form for a new
        // name.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View PlaylistOverlay = inflater.inflate(R.layout.play_overlay, null);

        builder.setView(PlaylistOverlay);
        myDialogs = builder.create();
        myDialogs.show();

        RelativeLayout linearLayout1 = (RelativeLayout) PlaylistOverlay
                .findViewById(R.id.titleLay);
        ColorModel mColorOrder = globalVariable.getColorModel();

        linearLayout1.setBackgroundColor(ContextCompat.getColor(this,
                mColorOrder.scolor));
        final ListView FolderName = (ListView) PlaylistOverlay
                .findViewById(R.id.Allsongs);
        final ImageButton remove1 = (ImageButton) PlaylistOverlay
                .findViewById(R.id.volume);
        final ImageButton remove = (ImageButton) PlaylistOverlay
                .findViewById(R.id.remove);

        final ImageButton createPlay = (ImageButton) PlaylistOverlay
                .findViewById(R.id.createPlay);

        final TextView title_pl = (TextView) PlaylistOverlay
                .findViewById(R.id.titleName);

        final EditText PlayListName = (EditText) PlaylistOverlay
                .findViewById(R.id.playlistName);

        final LinearLayout createLay = (LinearLayout) PlaylistOverlay
                .findViewById(R.id.createLay);
        createLay.setVisibility(View.GONE);
        createPlay.setVisibility(View.GONE);
        FavoriteStore song = songs.get(postion);

        // Reloaded every time the picker opens, so playlists created elsewhere appear.
        SelectedItemss = globalVariable.getPlayListFolders(activity);

        // With no playlists the dialog opens straight in create mode, and newFile makes the first
        // create build the list.
        if (SelectedItemss == null || SelectedItemss.size() <= 0) {
            newFile = true;
            Toast.makeText(activity, "No Playlist found", Toast.LENGTH_SHORT)
                    .show();
            createLay.setVisibility(View.VISIBLE);
            FolderName.setVisibility(View.GONE);
            title_pl.setText("Create Playlist");
            remove1.setImageResource(R.drawable.back);
        } else {
            try {
                MFolderAdapter = new PlayFolderAdapter(activity,
                        R.layout.folders_list, SelectedItemss);

                FolderName.setVisibility(View.VISIBLE);
                FolderName.setAdapter(MFolderAdapter);
                FolderName.setFastScrollEnabled(true);
                FolderName
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {

                                String selectedFromList = (SelectedItemss
                                        .get(position)).toString();
                                // addPlaySongList returns false when the playlist already holds
                                // the song, which produces the "already exists" toast.
                                if (globalVariable.addPlaySongList(
                                        songs
                                                .get(postion), selectedFromList)) {
                                    Toast.makeText(activity,
                                            "Added to " + selectedFromList + " Playlist succesfully",
                                            Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(activity, "Song Already exists", Toast.LENGTH_SHORT).show();
                                }
                                // The picker closes after one choice, whether or not the song was
                                // added.
                                myDialogs.cancel();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                myDialogs.dismiss();
            }
        });

        // Toggles between the playlist list and the create form, switching the title and the icon
        // between back and add.
        remove1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (createLay.getVisibility() == View.GONE) {
                    createLay.setVisibility(View.VISIBLE);
                    FolderName.setVisibility(View.GONE);
                    title_pl.setText("Add Playlist");
                    remove1.setImageResource(R.drawable.back);
                } else {
                    createLay.setVisibility(View.GONE);
                    FolderName.setVisibility(View.VISIBLE);
                    title_pl.setText("Select Playlist");
                    remove1.setImageResource(R.drawable.add_white_small);

                }
            }
        });

        /***
         * shows the create button only while a name is typed
         ***/

        PlayListName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The create button shows only while the name field holds at least one character,
                // so an empty name cannot be submitted.
                if (s.length() > 0) {
                    createPlay.setVisibility(View.VISIBLE);
                } else {
                    createPlay.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        createPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is cleared before the name is used, so the form is empty if it is
                // opened again.
                String Playfolder = PlayListName.getText().toString();
                PlayListName.setText("");
                if (newFile) {
                    newFile = false;
                    SelectedItemss.add(Playfolder);
                    globalVariable.addPlayListFolders(Playfolder);

                    createLay.setVisibility(View.GONE);
                    FolderName.setVisibility(View.VISIBLE);
                    title_pl.setText("Select Playlist");
                    remove1.setImageResource(R.drawable.add_white_small);
                    // For the first playlist the names are re-read and a new adapter and click
                    // handler are built, since there was no list to notify.
                    SelectedItemss = globalVariable.getPlayListFolders(activity);
                    try {
                        MFolderAdapter = new PlayFolderAdapter(activity,
                                R.layout.folders_list, SelectedItemss);

                        FolderName.setVisibility(View.VISIBLE);
                        FolderName.setAdapter(MFolderAdapter);
                        FolderName.setFastScrollEnabled(true);
                        FolderName
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String selectedFromList = (SelectedItemss
                                                .get(position)).toString();
                                        if (globalVariable.addPlaySongList(
                                                songs
                                                        .get(postion),
                                                selectedFromList)) {
                                            Toast.makeText(
                                                    activity,
                                                    "Added to "
                                                            + selectedFromList
                                                            + " Playlist succesfully",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(activity,
                                                    "Song Already exists", Toast.LENGTH_SHORT).show();
                                        }
                                        myDialogs.cancel();
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Later names go through checkFromStore, which rejects an exact duplicate of
                    // an existing name.
                    if (checkFromStore(Playfolder)) {

                        // SelectedItemss is the list object the adapter was built on, so adding to
                        // it and notifying below shows the new name.
                        SelectedItemss.add(Playfolder);
                        globalVariable.addPlayListFolders(Playfolder);

                        createLay.setVisibility(View.GONE);
                        FolderName.setVisibility(View.VISIBLE);
                        title_pl.setText("Select Playlist");
                        remove1.setImageResource(R.drawable.add_white_small);
                    } else {
                        Toast.makeText(activity, "Name already exist", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                MFolderAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows each playlist name in black with its song count, looked up every time a row binds.
     */
    public class PlayFolderAdapter extends ArrayAdapter<String> {
        ArrayList<String> folders;

        Context context;
        PlayFolderAdapter.ViewHolder holder;
        LayoutInflater inflator;

        public PlayFolderAdapter(Context context, int textViewResourceId,
                                 ArrayList<String> folders1) {
            super(context, textViewResourceId, folders1);
            folders = folders1;
            this.context = context;
            inflator = LayoutInflater.from(context);
        }

        private class ViewHolder {
            TextView folders;
            TextView totalCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated once and keep their two text views in a tag; recycled rows
            // reuse them.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.mediafolders_list,
                        parent, false);
                holder = new ViewHolder();
                holder.folders = (TextView) convertView
                        .findViewById(R.id.textViewSongName);
                holder.totalCount = (TextView) convertView
                        .findViewById(R.id.totalCount);
                holder.folders.setTextColor(Color.parseColor("#000000"));
                holder.totalCount.setTextColor(Color.parseColor("#000000"));

                convertView.setTag(holder);
            } else {
                holder = (PlayFolderAdapter.ViewHolder) convertView.getTag();
            }

            String songItem = folders.get(position);
            // getPlayList is called for each bound row; a null or empty result shows 0.
            folderLength = globalVariable.getPlayList(songItem);
            int value = 0;
            if (folderLength != null && folderLength.size() > 0) {
                value = folderLength.size();
            } else {
                value = 0;
            }
            holder.totalCount.setText(value + "");
            holder.folders.setText(songItem);
            return convertView;
        }

    }

    /**
     * Returns false only when a non-empty name exactly equals an existing one; matching is
     * case-sensitive, so "Rock" and "rock" are both accepted, and an empty name returns true.
     */
    private boolean checkFromStore(String songName) {
        boolean flag = true;
        if (!songName.isEmpty()) {
            for (int i = 0; i < SelectedItemss.size(); i++) {
                if ((SelectedItemss.get(i)).toString().equals(songName)) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * Handles the queue's modal selection without any menu actions: it closes the menu and only
     * shows or hides the custom action bar and the selection count.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.close();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position,
                                              long id, boolean checked) {
            mode.getMenu().close();
            // With 0 checked the action bar hides and the subtitle clears; with 1 the subtitle
            // reads "1 selected"; with 3 it reads "3 selected".
            int count = queueSongs.getCheckedItemCount();
            mode.setTitle("Selected Items");
            switch (count) {
                case 0:
                    actionBar.setVisibility(View.GONE);
                    mode.setSubtitle(null);
                    break;
                case 1:
                    actionBar.setVisibility(View.VISIBLE);
                    mode.setSubtitle("1 selected");
                    break;
                default:
                    actionBar.setVisibility(View.VISIBLE);
                    mode.setSubtitle("" + count + " selected");
                    break;
            }
        }

    }

    /**
     * Loads the stored shuffle value into suffleDeteils for onCreate to apply and records the
     * playing song's index value. It also applies the stored repeat mode to the button and to both
     * flag sets; a null repeat value leaves them as they are.
     */
    public void setViewDetails() {

        suffleDeteils = sharedPreference.getShuffle(this.getApplicationContext());

        String repeatDeteils = sharedPreference.getRepeat(this.getApplicationContext());

        if ((globalVariable.PLAY_SONGS_LIST != null) && ((globalVariable.PLAY_SONGS_LIST.size() > 0))) {
            mySongId = globalVariable.PLAY_SONGS_LIST.get(
                    globalVariable.SONG_NUMBER).getIndexVal();

        }
        if (repeatDeteils != null) {
            if (repeatDeteils.equals("allsongs")) {
                repeat.setImageResource(R.drawable.repeatallb);
                repeat.setTag("allsongs");
                globalVariable.repeatAll = true;
                globalVariable.repeatOne = false;
                MediaService.repeatAll = true;
                MediaService.repeatone = false;
            } else if (repeatDeteils.equals("single")) {
                repeat.setImageResource(R.drawable.repeat1b);
                repeat.setTag("single");
                globalVariable.repeatAll = false;
                globalVariable.repeatOne = true;
                MediaService.repeatAll = false;
                MediaService.repeatone = true;
            } else {
                repeat.setImageResource(R.drawable.repeatall);
                repeat.setTag("empty");
                globalVariable.repeatAll = false;
                globalVariable.repeatOne = false;
                MediaService.repeatAll = false;
                MediaService.repeatone = false;
            }

        }
    }

    /**
     * Sorts the given list in place by ascending getIndexVal and returns the same list. A null
     * entry compares lower than any song, so nulls come first.
     */
    public List<FavoriteStore> sortListOrder(List<FavoriteStore> songList) {

        Collections.sort(songList, new Comparator<FavoriteStore>() {
            @Override
            public int compare(FavoriteStore lhs, FavoriteStore rhs) {

                if (lhs != null && rhs != null)

                {
                    if (lhs.getIndexVal() < rhs.getIndexVal()) {
                        return -1;
                    } else if (lhs.getIndexVal() > rhs.getIndexVal()) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (lhs != null) {
                    return 1;
                } else if (rhs != null) {
                    return -1;
                }
                return 0;

            }
        });
        return songList;
    }

    /**
     * Shuffles in place and returns the same list object, so assigning the result back leaves
     * PLAY_SONGS_LIST pointing at the list it already had.
     */
    public List<FavoriteStore> sortListShuffle(List<FavoriteStore> songList) {

        Collections.shuffle(songList);

        return songList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a slide animation.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        globalVariable.CURRENT_VIEW = "Player Activity";
    }

    @Override
    protected void onDestroy() {
        System.out.println("On destroy called in player activity");
        super.onDestroy();
    }

    /**
     * Returns a square bitmap whose side is the smaller source dimension, with a circle of radius
     * side/2 kept and everything outside it transparent. The source is drawn at full size from the
     * top-left, so a 300x200 image yields a 200x200 circle of its left 200 pixels.
     */
    public Bitmap getCircularBitmap(Bitmap bitmap) {
        Bitmap output = null;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float roundPx = 0;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // Integer division: an odd side such as 201 gives a radius of 100.
            roundPx = (bitmap.getHeight()) / 2;
        } else {
            roundPx = (bitmap.getWidth()) / 2;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        // With SRC_IN, the album art is kept only where the grey circle was drawn, which is what
        // makes the output round.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Rounds to Rpl decimal places in float: Round(5.123456f, 4) scales to 51234.56, rounds to
     * 51235 and returns about 5.1235.
     */
    public float Round(float Rval, int Rpl) {
        float p = (float) Math.pow(10, Rpl);
        Rval = Rval * p;
        float tmp = Math.round(Rval);
        return tmp / p;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    /**
     * Handles at most one accelerometer sample per second and compares it with the previous
     * handled sample. When the X change beats the Y change, an X reading above 5 plays the
     * previous song and one below -5 plays the next.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            long curTime = System.currentTimeMillis();
            // lastUpdate starts at 0, so the first sample is handled at once and compared against
            // the zero-initialised last values.
            if (((curTime - lastUpdate) > 1000)) {

                lastUpdate = curTime;
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                float deltaX = Math.abs(last_x - x);
                float deltaY = Math.abs(last_y - y);
                float deltaZ = Math.abs(last_z - z);
                int type = 0;
                if (deltaZ < NOISE)
                    type = -1;
                else if (deltaZ == NOISE)
                    type = 0;
                else
                    type = 1;

                // X and Y changes below NOISE are zeroed, so if both are small neither beats the
                // other and no song change happens.
                if (deltaX < NOISE)
                    deltaX = (float) 0.0;
                if (deltaY < NOISE)
                    deltaY = (float) 0.0;
                // a sideways tilt changes the song
                if (deltaX > deltaY) {
                    // Example: previous x 0 and new x 7 with little Y change gives deltaX 7 and
                    // deltaY 0, so the previous song plays; a new x of -7 would play the next one.
                    if (Round(x, 4) > 5.0) {

                        btnPlayCard.setVisibility(View.GONE);
                        songnum.setVisibility(View.GONE);
                        globalVariable.previousControl(getApplicationContext());
                    } else if (Round(x, 4) < -5.0) {
                        btnPlayCard.setVisibility(View.GONE);
                        songnum.setVisibility(View.GONE);
                        globalVariable.nextControl(getApplicationContext());

                    }
                }

                // The previous values are updated only on handled samples, so each comparison
                // spans about one second.
                last_x = x;
                last_y = y;
                last_z = z;
            }

        }

    }

}
