/*
 * Ties the home screen's toolbar, dialogs and song menus to the state shared in GlobalClass and to
 * whichever list is on screen. The visible list is decided first by shown, a folder or playlist
 * fragment that replaces the tabs, and otherwise by the tab page and selectedListInDropDown.
 * visibleGroupAdapter and visibleSongAdapter choose the adapter that gets search, sort, redraw and
 * deletion. Playing sets SONGS_LIST, calls setPlaySong, sets SONG_NUMBER and songId, and then
 * calls checkService to start or notify MediaService. Song changes come back through
 * NOTIFYHANDLER_HANDLER, which onResume installs, and go to the visible fragment.
 */
package com.syvilin.aikamusiq.controller.homemodule;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.AikaSongAdapter;
import com.syvilin.aikamusiq.controller.audiorecorder.AudioRecorderActivity;
import com.syvilin.aikamusiq.controller.equalizer.EqualizerActivity;
import com.syvilin.aikamusiq.controller.equalizer.EqualizerKitkatActivity;
import com.syvilin.aikamusiq.controller.ringtonemodule.RingtoneSelectActivity;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.servicemodule.ProVersion;
import com.syvilin.aikamusiq.controller.settingsmodule.FolderFilterActivity;
import com.syvilin.aikamusiq.controller.settingsmodule.KaraokeRecorderActivity;
import com.syvilin.aikamusiq.controller.settingsmodule.PlayerActivity;
import com.syvilin.aikamusiq.controller.settingsmodule.ScheduledPlayActivity;
import com.syvilin.aikamusiq.controller.settingsmodule.SongFilterActivity;
import com.syvilin.aikamusiq.controller.settingsmodule.ThemesActivity;
import com.syvilin.aikamusiq.controller.videorecorder.DubsmashSelectActivity;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.model.LastplayModel;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.store.FolderListStore;
import com.syvilin.aikamusiq.store.ProVersionStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen. It hosts TabFragment (Tools, Songs, Folders, Favourites, Playlist) under a
 * toolbar whose buttons the tabs show and hide, and shows a folder's or a playlist's songs in the
 * tabs' place until Back.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The values of selectedListInDropDown, in the order of the view picker's entries (song_views).
     * The picked index is what MFavoritePreference.setSelectedView keeps.
     */
    static final String[] VIEWS = {"allsongs", "album", "artist", "composer", "recent", "frequent"};

    /**
     * The application object, cast to GlobalClass. It holds the song lists, play position, sort
     * key and handlers that this screen reads and writes.
     */
    public GlobalClass globalVariable;
    public MFavoritePreference sharedPreference;
    /**
     * The sleep-timer countdown; GlobalClass.showSleepTimer writes it.
     */
    public static TextView timerText;
    public Toolbar toolbar;
    public ImageButton addplayslists, search, filter, sort, gotoSong;
    public LinearLayout searchLay;
    public EditText inputSearch;
    public Spinner sviewSelecter;
    public GlobalClass.currentShowingView currentlyShowingList;
    public GlobalClass.selectedTab currentTab;
    public int int_items = 5;
    /**
     * The five tab fragments are created once in onCreate and reached directly through these
     * fields. Pages 0 to 4 map to grid, collections, folder, favourites and playlist. Their views
     * or adapters may not exist yet, which is why callers test getView() or the adapter for null.
     */
    public FragmentGrid gridFrag;
    public FragmentMenuCollections fragmentMenuCollections;
    public FragmentFolder fragmentFolder;
    public FragmentFavourites fragmentFavourites;
    public FragmentPlaylist fragmentPlaylist;
    // Set by TabFragment and the song fragments.
    public TabLayout tabLayout;
    public AdView myAdView;
    public AdRequest adRequest;
    public FloatingActionButton next;
    public LinearLayout mainLayout, mainLayout2;

    /**
     * Hidden rather than removed while a folder or playlist fragment is shown, so its pager and
     * pages keep their state.
     */
    TabFragment tabFragment;
    /**
     * A fresh instance for each switch. shown points at whichever of the two is current.
     */
    FragmentFolderSongs folderSongs;
    FragmentPlayedList playedList;
    /**
     * The folder or playlist songs shown in the tabs' place, or null while the tabs show.
     */
    Fragment shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are this activity's own fields, so none is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        globalVariable = (GlobalClass) getApplicationContext();
        sharedPreference = new MFavoritePreference();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        timerText = (TextView) findViewById(R.id.timerText);
        sviewSelecter = (Spinner) findViewById(R.id.sviewSelecter);
        gotoSong = (ImageButton) findViewById(R.id.gotoSongMain);
        search = (ImageButton) findViewById(R.id.searchMain);
        sort = (ImageButton) findViewById(R.id.sortMain);
        filter = (ImageButton) findViewById(R.id.filterMain);
        addplayslists = (ImageButton) findViewById(R.id.addplayslists);
        searchLay = (LinearLayout) findViewById(R.id.searchLayMain);
        inputSearch = (EditText) findViewById(R.id.inputSearchMain);

        // loadSaved needs sviewSelecter, whose selection it restores. It runs before setToolbar
        // attaches the selection listener, and the listener also returns early if the spinner
        // later reports that restored position.
        loadSaved();
        setToolbar();

        gridFrag = new FragmentGrid();
        fragmentMenuCollections = new FragmentMenuCollections();
        fragmentFolder = new FragmentFolder();
        fragmentFavourites = new FragmentFavourites();
        fragmentPlaylist = new FragmentPlaylist();
        tabFragment = new TabFragment();
        // Only the tab host goes into the container. Folder and playlist songs are added beside it
        // later by showInstead.
        getSupportFragmentManager().beginTransaction().add(R.id.container, tabFragment).commit();
    }

    /**
     * The library, the theme, the usage counts, the Songs view and the last play (which MediaService
     * saves), so the player opens on the last song.
     */
    private void loadSaved() {
        // Loaded first because the restored play list below is matched against it.
        globalVariable.ALL_SONGS = globalVariable.listOfFavSongs(this);
        globalVariable.setSelectPos(sharedPreference.getTheme(this));
        ProVersionStore proStore = sharedPreference.getProDetails(this);
        if (proStore != null) {
            globalVariable.setProStore(proStore);
        }
        int view = sharedPreference.getSelectedView(this);
        // A saved index outside VIEWS falls back to 0, "allsongs". For example, a saved 7 gives
        // allsongs. The spinner is moved without animation.
        globalVariable.selectedListInDropDown = VIEWS[view < VIEWS.length ? view : 0];
        sviewSelecter.setSelection(view < VIEWS.length ? view : 0, false);

        LastplayModel last = sharedPreference.getLastplay(this);
        // Only when nothing is queued yet, so a running player keeps its list.
        if (last != null && last.Songslist != null && last.Songslist.size() > 0
                && globalVariable.PLAY_SONGS_LIST.isEmpty()) {
            // Saved songs still in the library become the library's own entries, whose ids the
            // lists compare (ids follow the library's order, which may have changed).
            for (int i = 0; i < last.Songslist.size(); i++) {
                // indexOf compares with FavoriteStore.equals, so which saved songs count as still
                // present depends on that method.
                int at = globalVariable.ALL_SONGS.indexOf(last.Songslist.get(i));
                if (at >= 0) {
                    last.Songslist.set(i, globalVariable.ALL_SONGS.get(at));
                }
            }
            globalVariable.SONGS_LIST = last.Songslist;
            globalVariable.setPlaySong();
            // Clamps a stale index into the list: a saved 12 with 10 songs gives 9, and -3 gives
            // 0.
            globalVariable.SONG_NUMBER = Math.min(Math.max(last.Songnumber, 0), last.Songslist.size() - 1);
            globalVariable.songId = globalVariable.PLAY_SONGS_LIST.get(globalVariable.SONG_NUMBER).getId();
            globalVariable.currentPlayingSongListView = last.SongFolders;
            globalVariable.CURRENT_PLAYLIST = last.SongFolder;
            // A null saved sort leaves the current sort key as it is.
            if (last.sort != null) {
                globalVariable.sort = last.sort;
            }
            globalVariable.lastDuration = sharedPreference.getDuration(this);
            globalVariable.lastPlayset = true;
        }
    }

    private void setToolbar() {
        sviewSelecter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reselecting the current view does nothing, so the preference is not rewritten
                // and the list is not reloaded.
                if (VIEWS[position].equals(globalVariable.selectedListInDropDown)) {
                    return;
                }
                globalVariable.selectedListInDropDown = VIEWS[position];
                sharedPreference.setSelectedView(getApplicationContext(), position);
                // Reloads only when the Songs tab has built its list. Otherwise only the global
                // value and the preference change.
                if (fragmentMenuCollections.normalListView != null) {
                    fragmentMenuCollections.OnDataChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gotoSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSelectedView(true);
            }
        });
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOverlay();
            }
        });
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(FolderFilterActivity.class);
            }
        });
        addplayslists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPlaylistName(null);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens with an empty field. The text watcher sends each change to the
                // visible list's filter.
                searchLay.setVisibility(View.VISIBLE);
                inputSearch.setText("");
                inputSearch.requestFocus();
            }
        });
        findViewById(R.id.closeSearchMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The target filter is chosen again on every change. When no visible list has one,
                // typing filters nothing.
                Filter songFilter = visibleFilter();
                if (songFilter != null) {
                    songFilter.filter(cs.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ColorModel colorModel = globalVariable.getColorModel();
        // pcolor and scolor are colour resource ids, resolved here against the current theme
        // selection.
        int primary = ContextCompat.getColor(this, colorModel.pcolor);
        toolbar.setBackgroundColor(primary);
        searchLay.setBackgroundColor(primary);
        tabLayout.setBackgroundColor(primary);
        next.setBackgroundTintList(ContextCompat.getColorStateList(this, colorModel.scolor));
        findViewById(R.id.container).setBackgroundDrawable(new BitmapDrawable(getResources(), globalVariable.getBackground()));
        // Replaced on every resume, like the other screens do, so the song changes reach this one.
        globalVariable.NOTIFYHANDLER_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                songChangeNotify();
            }
        };
        // Redraws without scrolling, so a song change made while another screen was open shows up.
        checkSelectedView(false);
    }

    @Override
    public void onBackPressed() {
        // The checks run in order: close search first, then let the playlist fragment step back
        // out of its song-selection view, then return from any replacement fragment to the tabs,
        // and only then leave the activity.
        if (searchLay.getVisibility() == View.VISIBLE) {
            closeSearch();
        } else if (shown != null && shown == playedList
                && globalVariable.playListCurView.equals("songselectlist")) {
            playedList.backfunc();
        } else if (shown != null) {
            showTabs();
        } else {
            super.onBackPressed();
        }
    }

    private void closeSearch() {
        inputSearch.setText("");
        searchLay.setVisibility(View.GONE);
    }

    /**
     * The page of the tabs (0 Tools ... 4 Playlist).
     */
    int currentPage() {
        // Before TabFragment builds its pager, this reports page 1, the Songs tab.
        return tabFragment.viewPager == null ? 1 : tabFragment.viewPager.getCurrentItem();
    }

    private boolean flatSongsView() {
        String view = globalVariable.selectedListInDropDown;
        // These three views show one flat song list. album, artist and composer show groups.
        return view.equals("allsongs") || view.equals("recent") || view.equals("frequent");
    }

    /**
     * The album, artist or composer adapter while the Songs tab shows one, else null.
     */
    FragmentMenuCollections.ExpandableListAdapter visibleGroupAdapter() {
        // When shown is set, the tabs are hidden, so no tab adapter counts as visible.
        if (shown != null || currentPage() != 1) {
            return null;
        }
        String view = globalVariable.selectedListInDropDown;
        if (view.equals("album")) {
            return fragmentMenuCollections.albumAdapter;
        } else if (view.equals("artist")) {
            return fragmentMenuCollections.artistAdapter;
        } else if (view.equals("composer")) {
            return fragmentMenuCollections.composerAdapter;
        }
        return null;
    }

    /**
     * The song adapter of the visible list, else null.
     */
    AikaSongAdapter visibleSongAdapter() {
        if (shown != null) {
            // Any shown fragment that is not folderSongs is taken to be playedList.
            return shown == folderSongs ? folderSongs.mAllSongAdap : playedList.mAllSongAdap;
        }
        int page = currentPage();
        // On page 1 this and visibleGroupAdapter cannot both be non-null, because flatSongsView
        // excludes the grouped views.
        if (page == 1 && flatSongsView()) {
            return fragmentMenuCollections.mAllSongAdap;
        } else if (page == 3) {
            return fragmentFavourites.mAllSongAdap;
        }
        return null;
    }

    private Filter visibleFilter() {
        FragmentMenuCollections.ExpandableListAdapter group = visibleGroupAdapter();
        // A grouped view takes precedence; otherwise the flat song adapter's filter is used, or
        // null.
        if (group != null) {
            return group.getFilter();
        }
        AikaSongAdapter songs = visibleSongAdapter();
        return songs == null ? null : songs.getFilter();
    }

    /**
     * Redraws the visible list; with scroll true it also scrolls to the playing song. Tabs without
     * a song list are only redrawn.
     */
    public void checkSelectedView(boolean scroll) {
        // Returns early if called before onCreate has created the tab host.
        if (tabFragment == null) {
            return;
        }
        // list stays null where there is no song ListView to scroll. Grouped views scroll through
        // setSelectedListItem below instead.
        ListView list = null;
        if (shown != null) {
            list = shown == folderSongs ? folderSongs.mySongs : playedList.songsList;
        } else {
            int page = currentPage();
            if (page == 0 && gridFrag.myAdapter != null) {
                gridFrag.myAdapter.notifyDataSetChanged();
            } else if (page == 1 && flatSongsView()) {
                list = fragmentMenuCollections.normalListView;
            } else if (page == 2 && fragmentFolder.FolderAdap != null) {
                fragmentFolder.FolderAdap.notifyDataSetChanged();
            } else if (page == 3) {
                list = fragmentFavourites.Allsongs;
            } else if (page == 4 && fragmentPlaylist.MFolderAdapter != null) {
                fragmentPlaylist.MFolderAdapter.notifyDataSetChanged();
            }
        }
        FragmentMenuCollections.ExpandableListAdapter group = visibleGroupAdapter();
        if (group != null) {
            group.notifyDataSetChanged();
            if (scroll) {
                fragmentMenuCollections.setSelectedListItem();
            }
        }
        AikaSongAdapter songs = visibleSongAdapter();
        if (songs != null) {
            songs.notifyDataSetChanged();
            // A negative position means the playing song is not in this list, so nothing scrolls.
            int position = songs.getCurrentSongPos();
            if (scroll && list != null && position >= 0) {
                list.setSelection(position);
            }
        }
    }

    /**
     * Called when a list starts playing; redraws the visible list so the playing row shows.
     */
    public void setPosition(GlobalClass.currentPlayingSongList listType) {
        checkSelectedView(false);
    }

    private void songChangeNotify() {
        // Fragments with their own songChangeNotify get the change. The other tabs are only
        // redrawn.
        if (shown != null) {
            if (shown == folderSongs) {
                folderSongs.songChangeNotify();
            } else {
                playedList.songChangeNotify();
            }
        } else if (currentPage() == 1) {
            fragmentMenuCollections.songChangeNotify();
        } else if (currentPage() == 3) {
            fragmentFavourites.songChangeNotify();
        } else {
            checkSelectedView(false);
        }
    }

    public void playerView() {
        startActivity(new Intent(this, PlayerActivity.class));
    }

    public void playFunc() {
        globalVariable.playFunc();
    }

    /**
     * Starts MediaService, which plays PLAY_SONGS_LIST at SONG_NUMBER, or tells the running one
     * that the song changed.
     */
    public void checkService() {
        if (!globalVariable.isServiceRunning(MediaService.class.getName(), getApplicationContext())) {
            startService(new Intent(getApplicationContext(), MediaService.class));
        } else {
            globalVariable.SONG_CHANGE_HANDLER.sendMessage(globalVariable.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }

    public void checkProVersionLimit() {
        // The home screen counts no usage, so no limit applies here.
    }

    public void switchFolderSongs() {
        folderSongs = new FragmentFolderSongs();
        showInstead(folderSongs);
    }

    public void switchPlaysongsList() {
        playedList = new FragmentPlayedList();
        showInstead(playedList);
    }

    private void showInstead(Fragment fragment) {
        // Search is closed first so a filter typed for the tabs does not carry over to the new
        // list.
        closeSearch();
        getSupportFragmentManager().beginTransaction().hide(tabFragment).add(R.id.container, fragment).commit();
        // Set at once, not when the transaction runs, so the visible... methods switch to the new
        // fragment straight away.
        shown = fragment;
    }

    private void showTabs() {
        // The replacement fragment is removed, not kept, and switchFolderSongs or
        // switchPlaysongsList build a new one next time.
        getSupportFragmentManager().beginTransaction().remove(shown).show(tabFragment).commit();
        shown = null;
        // The toolbar is made visible again on return to the tabs.
        toolbar.setVisibility(View.VISIBLE);
        checkSelectedView(false);
    }

    /**
     * The rows of FragmentGrid.settingItems, in order.
     */
    public void switchActivity(int position) {
        switch (position) {
            case 0:
                start(DubsmashSelectActivity.class);
                break;
            case 1:
                askSleepTimer();
                break;
            case 2:
                start(ThemesActivity.class);
                break;
            case 3:
                start(RingtoneSelectActivity.class);
                break;
            case 4:
                start(ScheduledPlayActivity.class);
                break;
            case 5:
                start(KaraokeRecorderActivity.class);
                break;
            case 6:
                start(AudioRecorderActivity.class);
                break;
            case 7:
                start(FolderFilterActivity.class);
                break;
            case 8:
                start(SongFilterActivity.class);
                break;
            case 9:
                // Lollipop and newer open EqualizerActivity, older versions the KitKat screen.
                // Positions outside 0..10 do nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    start(EqualizerActivity.class);
                } else {
                    start(EqualizerKitkatActivity.class);
                }
                break;
            case 10:
                start(ProVersion.class);
                break;
        }
    }

    private void start(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    private void askSleepTimer() {
        final EditText minutes = new EditText(this);
        minutes.setInputType(InputType.TYPE_CLASS_NUMBER);
        minutes.setHint("Minutes");
        new AlertDialog.Builder(this).setTitle("Sleep Timer").setView(minutes)
                .setPositiveButton("Start", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = minutes.getText().toString().trim();
                        // The length check runs before parseInt, so the number cannot overflow:
                        // 99999 minutes is 5,999,940 seconds, which fits in an int. The number
                        // input type keeps the field to digits, and "0" or "000" is refused by the
                        // <= 0 test.
                        if (text.isEmpty() || text.length() > 5 || Integer.parseInt(text) <= 0) {
                            Toast.makeText(MainActivity.this, "Enter the minutes", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Minutes become seconds: 15 gives 900.
                        globalVariable.showSleepTimer(Integer.parseInt(text) * 60, MainActivity.this);
                        checkSelectedView(false);
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Asks a name for a new playlist and creates it. With a song, the song is added to it.
     */
    private void askPlaylistName(final FavoriteStore song) {
        final EditText name = new EditText(this);
        name.setHint("Playlist name");
        new AlertDialog.Builder(this).setTitle("New playlist").setView(name)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String playName = name.getText().toString().trim();
                        if (!validPlaylistName(playName)) {
                            return;
                        }
                        // The playlist is created before the song is added to it.
                        globalVariable.addPlayListFolders(playName);
                        if (song != null) {
                            globalVariable.addPlaySongList(song, playName);
                            Toast.makeText(MainActivity.this, "Added to " + playName, Toast.LENGTH_SHORT).show();
                        }
                        refreshPlaylists();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    private boolean validPlaylistName(String playName) {
        // A name with a dot or a slash is refused.
        if (playName.isEmpty() || playName.contains(".") || playName.contains("/")) {
            Toast.makeText(this, "Enter a name without dots or slashes", Toast.LENGTH_SHORT).show();
            return false;
        }
        // ArrayList.contains uses String.equals, so the match is case-sensitive: "Road" and "road"
        // can both exist.
        if (globalVariable.getPlayListFolders(this).contains(playName)) {
            Toast.makeText(this, playName + " already exists", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void refreshPlaylists() {
        // Skipped when the Playlist tab has no view yet.
        if (fragmentPlaylist.getView() != null) {
            fragmentPlaylist.adapterset(globalVariable.getPlayListFolders(this));
        }
    }

    /**
     * Lets the user pick a playlist (or create one) and adds the songs to it.
     */
    private void choosePlaylist(final List<FavoriteStore> songs) {
        final ArrayList<String> names = globalVariable.getPlayListFolders(this);
        String[] items = new String[names.size() + 1];
        for (int i = 0; i < names.size(); i++) {
            items[i] = names.get(i);
        }
        // The last entry is "New playlist". With 3 playlists it sits at index 3, which is why
        // which == names.size() picks it.
        items[names.size()] = "New playlist";
        new AlertDialog.Builder(this).setTitle("Add to playlist")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == names.size()) {
                            if (songs.size() == 1) {
                                askPlaylistName(songs.get(0));
                            } else {
                                // With several songs, the new playlist is created empty.
                                askPlaylistName(null);
                            }
                            return;
                        }
                        int added = 0;
                        for (FavoriteStore song : songs) {
                            // Only songs that were actually added are counted. "Song already
                            // exists" shows only when none were: 5 songs with 2 new ones still
                            // gives "Added to ...".
                            if (globalVariable.addPlaySongList(song, names.get(which))) {
                                added++;
                            }
                        }
                        Toast.makeText(MainActivity.this, added > 0 ? "Added to " + names.get(which)
                                : "Song already exists", Toast.LENGTH_SHORT).show();
                        refreshPlaylists();
                    }
                }).show();
    }

    private void playList(List<FavoriteStore> songs, int number, String title,
                          GlobalClass.currentPlayingSongList listType) {
        // number must be a valid index into songs, since songId is read from songs at that index.
        // SONGS_LIST is set before setPlaySong is called.
        globalVariable.SONGS_LIST = songs;
        globalVariable.setPlaySong();
        globalVariable.SONG_NUMBER = number;
        globalVariable.SONG_PAUSED = false;
        globalVariable.songId = songs.get(number).getId();
        // A null title keeps CURRENT_PLAYLIST and currentPlayingSongListView as they were, as when
        // playing from the song menu.
        if (title != null) {
            globalVariable.CURRENT_PLAYLIST = title;
            globalVariable.currentPlayingSongListView = listType;
        }
        checkService();
        checkSelectedView(false);
    }

    /**
     * The song menu for SONGS_LIST[position].
     */
    public void detailOverlay(final int position) {
        final FavoriteStore song = globalVariable.SONGS_LIST.get(position);
        // Read when the menu opens. songAction toggles from this value, and the fourth entry's
        // label is chosen from it.
        final boolean liked = globalVariable.checkFavoriteItem(song);
        // The order of these entries must match the case numbers in songAction.
        String[] items = {"Play", "Play next", "Add to playlist",
                liked ? "Remove from favourites" : "Add to favourites", "Details", "Search",
                "Set as ringtone", "Share", "Delete"};
        new AlertDialog.Builder(this).setTitle(song.getTitle())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        songAction(which, position, song, liked);
                    }
                }).show();
    }

    private void songAction(int which, final int position, final FavoriteStore song, boolean liked) {
        switch (which) {
            case 0:
                playList(globalVariable.SONGS_LIST, position, null, null);
                break;
            case 1:
                playNext(song);
                break;
            case 2:
                List<FavoriteStore> one = new ArrayList<>();
                one.add(song);
                choosePlaylist(one);
                break;
            case 3:
                // The song object is updated before the global favourites list.
                song.setLike(!liked);
                if (!liked) {
                    globalVariable.addFavorite(song);
                    Toast.makeText(this, "Added to favourites", Toast.LENGTH_SHORT).show();
                } else {
                    globalVariable.removeFavorite(song);
                    // On the Favourites tab the row at position is also removed from that list.
                    if (shown == null && currentPage() == 3) {
                        fragmentFavourites.removeFav(position);
                    }
                    Toast.makeText(this, "Removed from favourites", Toast.LENGTH_SHORT).show();
                }
                refreshFavourites();
                break;
            case 4:
                new AlertDialog.Builder(this).setTitle(song.getTitle())
                        .setMessage("Artist: " + song.getArtist() + "\nAlbum: " + song.getAlbum()
                                + "\nComposer: " + song.getComposer() + "\nDuration: "
                                + globalVariable.getDuration(song.getDuration()) + "\nPath: "
                                + song.getPath())
                        .setPositiveButton("OK", null).show();
                break;
            case 5:
                // A failure to start the search chooser shows a toast instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, song.getTitle() + " " + song.getArtist());
                    startActivity(Intent.createChooser(intent, "Search via"));
                } catch (Exception e) {
                    Toast.makeText(this, "No app can search", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                setRingtone(song);
                break;
            case 7:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/*");
                // Shares the file itself as a file Uri with an audio type.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(song.getPath())));
                startActivity(Intent.createChooser(share, "Share Sound File"));
                break;
            case 8:
                new AlertDialog.Builder(this).setTitle("Delete " + song.getTitle() + "?")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSong(position, song);
                            }
                        })
                        .setNegativeButton("Cancel", null).show();
                break;
        }
    }

    /**
     * Puts the song right after the playing one in the play list (a copy, so the list it came
     * from keeps its order).
     */
    private void playNext(FavoriteStore song) {
        // With nothing queued, the song alone becomes the play list and starts.
        if (globalVariable.PLAY_SONGS_LIST.isEmpty()) {
            List<FavoriteStore> one = new ArrayList<>();
            one.add(song);
            playList(one, 0, null, null);
            return;
        }
        List<FavoriteStore> queue = new ArrayList<>(globalVariable.PLAY_SONGS_LIST);
        int at = queue.indexOf(song);
        // An index equal to SONG_NUMBER means the song is the one playing.
        if (at == globalVariable.SONG_NUMBER) {
            Toast.makeText(this, "This song is playing", Toast.LENGTH_SHORT).show();
            return;
        }
        if (at >= 0) {
            queue.remove(at);
            // Removing a song before the playing one shifts the playing index down. [A,B,C,D]
            // playing C (2), play next A: [B,C,D] with index 1, then A goes in at 2, giving
            // [B,C,A,D].
            if (at < globalVariable.SONG_NUMBER) {
                globalVariable.SONG_NUMBER--;
            }
        }
        queue.add(globalVariable.SONG_NUMBER + 1, song);
        // Only PLAY_SONGS_LIST changes. SONGS_LIST keeps its order.
        globalVariable.PLAY_SONGS_LIST = queue;
        Toast.makeText(this, "Plays next", Toast.LENGTH_SHORT).show();
    }

    private void setRingtone(FavoriteStore song) {
        File file = new File(song.getPath());
        ContentValues values = new ContentValues();
        // Inserts a new MediaStore row for the file, marked as ringtone and music, and makes that
        // row's Uri the default ringtone.
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        // Any failure while setting the default, such as a refused system settings permission,
        // shows the failure toast.
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(this, song.getTitle() + " set as ringtone", Toast.LENGTH_SHORT).show();
        } catch (Throwable th) {
            Toast.makeText(this, "The ringtone could not be set", Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteSong(int position, FavoriteStore song) {
        // The file is deleted first, then its MediaStore row, matched by path.
        new File(song.getPath()).delete();
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{song.getPath()});
        // Read before the removal below, so SONG_NUMBER can be shifted.
        int queued = globalVariable.PLAY_SONGS_LIST.indexOf(song);
        FragmentMenuCollections.ExpandableListAdapter group = visibleGroupAdapter();
        // A grouped view removes by position in the group adapter. Otherwise the song is taken out
        // of SONGS_LIST and the visible song adapter's own list.
        if (group != null) {
            group.remove(position);
        } else {
            globalVariable.SONGS_LIST.remove(song);
            AikaSongAdapter shownSongs = visibleSongAdapter();
            if (shownSongs != null) {
                shownSongs.products.remove(song);
            }
        }
        globalVariable.PLAY_SONGS_LIST.remove(song);
        // A song removed before the playing one shifts the index. [A,B,C] playing C (2), delete A:
        // [B,C] and index 1, still C.
        if (queued >= 0 && queued < globalVariable.SONG_NUMBER) {
            globalVariable.SONG_NUMBER--;
        }
        // The song is also removed from every library list and album, artist and composer
        // grouping, so no view still shows it.
        globalVariable.ALL_SONGS.remove(song);
        globalVariable.RECENTLY_ADDED.remove(song);
        globalVariable.ALL_FOLDER_SONGS.remove(song);
        for (List<FavoriteStore> songs : globalVariable.albumCollections.values()) songs.remove(song);
        for (List<FavoriteStore> songs : globalVariable.artistCollections.values()) songs.remove(song);
        for (List<FavoriteStore> songs : globalVariable.composerCollections.values()) songs.remove(song);
        if (globalVariable.checkFavoriteItem(song)) {
            globalVariable.removeFavorite(song);
            refreshFavourites();
        }
        // Folder names are recomputed, and the folder adapter gets the new list before the redraw
        // below.
        globalVariable.MY_FOLDER_NAMES = globalVariable.filenames(this);
        if (fragmentFolder.FolderAdap != null) {
            fragmentFolder.FolderAdap.filenames = globalVariable.MY_FOLDER_NAMES;
        }
        checkSelectedView(false);
        Toast.makeText(this, song.getTitle() + " deleted", Toast.LENGTH_SHORT).show();
    }

    private void refreshFavourites() {
        // Skipped when the Favourites tab has no view yet.
        if (fragmentFavourites.getView() != null) {
            fragmentFavourites.seffavourites();
            fragmentFavourites.songChangeNotify();
        }
    }

    /**
     * Options of a folder on the Folders tab, or of an album, artist or composer group on the
     * Songs tab.
     */
    public void longOverlay(int position) {
        final List<FavoriteStore> songs;
        final String title;
        final GlobalClass.currentPlayingSongList listType;
        FragmentMenuCollections.ExpandableListAdapter group = visibleGroupAdapter();
        // A group adapter means the Songs tab is showing groups. Otherwise position indexes the
        // folders in MY_FOLDER_NAMES.
        if (group != null) {
            songs = group.getSongList(position);
            // The title comes from the group's first song. The else branch covers composer,
            // because visibleGroupAdapter returns a group only for album, artist or composer.
            FavoriteStore first = group.groups.get(position);
            String view = globalVariable.selectedListInDropDown;
            if (view.equals("album")) {
                title = "Album (" + first.getAlbum() + ")";
                listType = GlobalClass.currentPlayingSongList.albumSongs;
            } else if (view.equals("artist")) {
                title = "Artist (" + first.getArtist() + ")";
                listType = GlobalClass.currentPlayingSongList.artistSongs;
            } else {
                title = "Composer (" + first.getComposer() + ")";
                listType = GlobalClass.currentPlayingSongList.composerSongs;
            }
        } else {
            FolderListStore folder = globalVariable.MY_FOLDER_NAMES.get(position);
            // The folder's songs are loaded when the menu opens, not when an option is picked.
            songs = globalVariable.listOfFolderSongs(this, folder.getFolders());
            title = "Folders (" + folder.getFolders() + ")";
            listType = GlobalClass.currentPlayingSongList.folderSongs;
        }
        new AlertDialog.Builder(this).setTitle(title)
                .setItems(new String[]{"Play", "Add to playlist"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty or null list is reported instead of played or added.
                        if (songs == null || songs.isEmpty()) {
                            Toast.makeText(MainActivity.this, "No songs", Toast.LENGTH_SHORT).show();
                        } else if (which == 0) {
                            playList(songs, 0, title, listType);
                        } else {
                            choosePlaylist(songs);
                        }
                    }
                }).show();
    }

    /**
     * Options of the playlist named globalVariable.playListName.
     */
    public void myPlayOption(int position) {
        // The name is read when the menu opens, and every option acts on that name.
        final String playName = globalVariable.playListName;
        new AlertDialog.Builder(this).setTitle(playName)
                .setItems(new String[]{"Play", "Rename", "Delete"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            List<FavoriteStore> songs = globalVariable.getPlayList(playName);
                            if (songs == null || songs.isEmpty()) {
                                Toast.makeText(MainActivity.this, "No songs in " + playName, Toast.LENGTH_SHORT).show();
                            } else {
                                playList(songs, 0, "Playlist (" + playName + ")",
                                        GlobalClass.currentPlayingSongList.playlistSongs);
                            }
                        } else if (which == 1) {
                            renamePlaylist(playName);
                        } else {
                            globalVariable.deletePlayList(playName);
                            refreshPlaylists();
                        }
                    }
                }).show();
    }

    private void renamePlaylist(final String oldName) {
        final EditText name = new EditText(this);
        name.setText(oldName);
        new AlertDialog.Builder(this).setTitle("Rename playlist").setView(name)
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = name.getText().toString().trim();
                        if (!validPlaylistName(newName)) {
                            return;
                        }
                        // Renaming copies and then deletes: a file with the old songs (or none) is
                        // written under the new name, then the old playlist is deleted. Renaming
                        // to the unchanged name fails the exists check in validPlaylistName.
                        List<FavoriteStore> songs = globalVariable.getPlayList(oldName);
                        globalVariable.createPlaylistFile(songs == null ? new ArrayList<FavoriteStore>() : songs, newName);
                        globalVariable.deletePlayList(oldName);
                        refreshPlaylists();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Sorts the visible list by name, date or play count.
     */
    public void sortOverlay() {
        final String[] keys = {"name", "date", "count"};
        // -1 leaves no option checked when the stored key is none of the three.
        int checked = -1;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(globalVariable.getSort())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this).setTitle("Sort by")
                .setSingleChoiceItems(new String[]{"Name", "Date", "Play count"}, checked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                sortVisible(keys[which]);
                            }
                        }).show();
    }

    private void sortVisible(String key) {
        // The key is stored before it is applied, so a list that is not visible can still pick it
        // up.
        globalVariable.setSort(key);
        FragmentMenuCollections.ExpandableListAdapter group = visibleGroupAdapter();
        if (group != null) {
            group.changesort(key);
        } else if (shown != null && shown == playedList
                && globalVariable.playListCurView.equals("songselectlist")) {
            playedList.PlaylistAdapter.changesort(key);
        } else if (visibleSongAdapter() != null) {
            visibleSongAdapter().changesort(key);
        }
    }
}
