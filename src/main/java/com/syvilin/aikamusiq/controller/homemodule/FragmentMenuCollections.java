/*
 * Shows the song library in one of six views chosen by the shared dropdown value: all, recent and
 * frequent songs in a ListView, and artist, album and composer groups in an ExpandableListView.
 * OnDataChanged picks the visible view, then checkList either binds a list already cached in the
 * global object or starts CreateSongList to load it on a worker thread and bind it afterward.
 * Grouped data lives in LinkedHashMaps from group entries to their songs, and
 * ExpandableListAdapter maps sorted or filtered rows back to those keys by title. Clicks write the
 * chosen list, index and song id into global state before calling the activity.
 */
package com.syvilin.aikamusiq.controller.homemodule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.AikaSongAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.EqualizerAnimateView;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentMenuCollections extends Fragment {

    ExpandableListView expandableListView;
    /**
     * Host activity, cast in onCreateView; every method reaches the shared song lists and playback
     * state through its globalVariable.
     */
    MainActivity MainActivity;
    ListView normalListView;
    /**
     * Adapter for the flat list, replaced each time a flat list is bound; the click handlers read
     * its products and mOriginalValues when they fire, so they always follow the current adapter.
     */
    public AikaSongAdapter mAllSongAdap;
    /**
     * Displayed group index of the last long-clicked row in the expandable list; the adapter's
     * remove uses it to pick which song list to shrink.
     */
    public int selectedGroup;
    /**
     * One adapter per grouped view; each stays null until that view is first bound, which is why
     * songChangeNotify and the click handlers check them for null.
     */
    public ExpandableListAdapter composerAdapter;
    public ExpandableListAdapter artistAdapter;
    public ExpandableListAdapter albumAdapter;

    Context context;
    /**
     * Scratch holder for the song list of the group being added while a collection is built; after
     * a build it holds the last group's list.
     */
    List<FavoriteStore> childList;
    /**
     * Set only by the background task when it builds a flat list; setListItems restores the
     * playing position only when it is non-empty.
     */
    List<FavoriteStore> favourites;
    CreateSongList createSongList;
    MFavoritePreference sharedPreference;

    /**
     * Song data for the frequent view, replaced by a new list on each load.
     */
    public List<FavoriteStore> FREQUENTLY_PLAYED = new ArrayList<FavoriteStore>();
    boolean SServerSyncThDone = false;
    /**
     * Index of the group left expanded, or -1 before any group has been expanded; the expand
     * listener reads it to collapse the previous group.
     */
    int lastExpandedPosition = -1;
    /**
     * Lets the no-results toast show once per run of empty searches; cleared when it shows and set
     * again by a non-empty result.
     */
    boolean toast = true;
    int id = 0;
    /**
     * Set when checkList starts a load for the frequent view and cleared in onPostExecute once the
     * flat list is bound.
     */
    boolean frequent = false;

    /**
     * Inflates the layout holding both list views, of which only one is shown at a time. The host
     * activity is cast to MainActivity, so this fragment must be attached to that activity. No
     * data is bound here; binding waits for onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.allsong_layout, container, false);
        // The context comes from the parent container and is later passed to the song adapters and
        // loaders.
        context = container.getContext();
        MainActivity = (MainActivity) getActivity();
        sharedPreference = new MFavoritePreference();

        normalListView = (ListView) view.findViewById(R.id.Allsongs);
        expandableListView = (ExpandableListView) view.findViewById(R.id.albumList);
        return view;
    }

    /**
     * Rebinds on every resume, so the selected view is reloaded or rebound from the cache each
     * time the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        OnDataChanged();
    }


    public void OnDataChanged() {
        // The three flat views use the ListView and every other value the ExpandableListView; the
        // other view is hidden so the two never show together.
        if (MainActivity.globalVariable.selectedListInDropDown.equals("allsongs")
                || MainActivity.globalVariable.selectedListInDropDown.equals("recent")
                || MainActivity.globalVariable.selectedListInDropDown.equals("frequent")) {
            expandableListView.setVisibility(View.GONE);
            normalListView.setVisibility(View.VISIBLE);
        } else {
            normalListView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
        }
        checkList();
    }


    /**
     * Each view other than frequent is loaded in the background only when its cached global list
     * is empty; a non-empty cache is rebound without reloading. The frequent view takes no cached
     * path and is rebuilt from preferences on every call. A dropdown value matching none of the
     * branches does nothing.
     */
    public void checkList() {
        if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
            if (MainActivity.globalVariable.ARTIST_LIST.size() <= 0) {
                executeTask();
            } else {
                setAlbumItems("artist");
            }
        } else if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
            if (MainActivity.globalVariable.ALBUM_LIST.size() <= 0) {
                executeTask();
            } else {
                setAlbumItems("album");
            }
        } else if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
            if (MainActivity.globalVariable.COMPOSER_LIST.size() <= 0) {
                executeTask();
            } else {
                setAlbumItems("composer");
            }
        } else if (MainActivity.globalVariable.selectedListInDropDown.equals("recent")) {
            if (MainActivity.globalVariable.RECENTLY_ADDED.size() <= 0) {
                executeTask();
            } else {
                // SONGS_LIST is pointed at the same list object as the cache, so playback and the
                // shown view share one list.
                MainActivity.globalVariable.SONGS_LIST = MainActivity.globalVariable.RECENTLY_ADDED;

                normalListView.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
                // A new adapter is built over the cached list on every rebind, replacing the one
                // the click handlers read.
                mAllSongAdap = new AikaSongAdapter(context, MainActivity.globalVariable.RECENTLY_ADDED);
                setListItems();
            }
        } else if (MainActivity.globalVariable.selectedListInDropDown.equals("frequent")) {
            // The flag is cleared again in onPostExecute after the list is bound.
            frequent = true;
            executeTask();
        } else if (MainActivity.globalVariable.selectedListInDropDown.equals("allsongs")) {
            if (MainActivity.globalVariable.ALL_SONGS.size() <= 0) {
                executeTask();
            } else {
                MainActivity.globalVariable.SONGS_LIST = MainActivity.globalVariable.ALL_SONGS;

                normalListView.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
                mAllSongAdap = new AikaSongAdapter(context, MainActivity.globalVariable.ALL_SONGS);
                setListItems();
            }
        }
    }


    /**
     * Binds mAllSongAdap to the ListView and installs the click handlers. If mAllSongAdap is still
     * null, as when a first background load found no songs, the ListView gets a null adapter and
     * shows no rows.
     */
    private void setListItems() {
        normalListView.setAdapter(mAllSongAdap);
        normalListView.setFastScrollEnabled(true);

        // favourites is set only by the background task, so a rebind from the cache before any
        // load has run restores no position. SONG_NUMBER indexes the unfiltered list while
        // setSelection takes a row of the shown list; the two agree when no filter is active.
        if (favourites != null) {
            if (favourites.size() > 0) {
                normalListView.setSelection(MainActivity.globalVariable.SONG_NUMBER);
            }
        }

        normalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long muskID) {
                onClickSong(position);
            }
        });

        normalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // Pointing SONGS_LIST at the unfiltered list first makes the remapped index below
                // valid for the overlay.
                MainActivity.globalVariable.SONGS_LIST = mAllSongAdap.mOriginalValues;
                // Same remapping as onClickSong, so the overlay receives an index into the
                // unfiltered list.
                FavoriteStore song = mAllSongAdap.products.get(index);

                // References are compared, not titles; if no object in mOriginalValues is the same
                // reference, index keeps its filtered value.
                for (int i = 0; i < mAllSongAdap.mOriginalValues.size(); i++) {
                    if (mAllSongAdap.mOriginalValues.get(i) == song) {
                        index = i;
                    }
                }

                MainActivity.detailOverlay(index);
                return true;
            }
        });
        MainActivity.checkSelectedView(false);
    }


    /**
     * The position is relative to products, which can be filtered. It is mapped back to the
     * clicked song's index in mOriginalValues, which holds the same objects, so SONG_NUMBER
     * indexes the unfiltered list even when titles repeat. songId is read from the clicked row.
     */
    public void onClickSong(int index) {
        // Worked example: with a filter showing rows [C, F] out of an unfiltered [A, B, C, D, E,
        // F], a click on row 1 takes F, and the loop below sets index to 5.
        FavoriteStore song = mAllSongAdap.products.get(index);
        MainActivity.globalVariable.songId = mAllSongAdap.products.get(index).getId();

        for (int i = 0; i < mAllSongAdap.mOriginalValues.size(); i++) {
            if (mAllSongAdap.mOriginalValues.get(i) == song) {
                index = i;
            }
        }

        // The list shown, so SONG_NUMBER indexes the list that plays.
        MainActivity.globalVariable.SONGS_LIST = mAllSongAdap.mOriginalValues;
        // Only the three flat views set a position and playlist label here; for any other dropdown
        // value the previous label stays.
        if (MainActivity.globalVariable.selectedListInDropDown.equals("recent")) {
            MainActivity.setPosition(GlobalClass.currentPlayingSongList.recentSongs);
            MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
            MainActivity.globalVariable.CURRENT_PLAYLIST = "Recently Added";
        } else if (MainActivity.globalVariable.selectedListInDropDown.equals("frequent")) {
            MainActivity.setPosition(GlobalClass.currentPlayingSongList.frequentSongs);
            MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
            MainActivity.globalVariable.CURRENT_PLAYLIST = "Frequently Played";
        } else if (MainActivity.globalVariable.selectedListInDropDown.equals("allsongs")) {
            MainActivity.setPosition(GlobalClass.currentPlayingSongList.allSongs);
            MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
            MainActivity.globalVariable.CURRENT_PLAYLIST = "All Songs";
        }


        // SONG_NUMBER and SONG_PAUSED are written after setPlaySong and before checkService, so
        // checkService sees the new index and the unpaused state.
        MainActivity.globalVariable.setPlaySong();
        MainActivity.globalVariable.SONG_NUMBER = index;
        MainActivity.globalVariable.SONG_PAUSED = false;
        MainActivity.checkService();
        // Redraws the rows so the highlight follows the new songId.
        mAllSongAdap.notifyDataSetChanged();
    }


    // Loads the selected list in a background task
    private void executeTask() {
        // An AsyncTask instance can be executed only once, so every call builds and starts a fresh
        // task.
        if (createSongList != null) {
            createSongList = null;
        }
        createSongList = new CreateSongList();
        createSongList.execute("");
    }

    /**
     * Rebuilds the album map from ALBUM_LIST, fetching each album's songs by its album name; it
     * runs inside doInBackground, off the UI thread. The LinkedHashMap keeps groups in ALBUM_LIST
     * order, and its keys are the group objects from that list, which is what
     * ExpandableListAdapter looks up after mapping a row to mOriginalValues.
     */
    private void createAlbumCollection() {
        MainActivity.globalVariable.albumCollections = new LinkedHashMap<FavoriteStore, List<FavoriteStore>>();

        for (FavoriteStore album : MainActivity.globalVariable.ALBUM_LIST) {
            childList = MainActivity.globalVariable.getAlbumSong(context, album.getAlbum());
            MainActivity.globalVariable.albumCollections.put(album, childList);
        }
    }

    /**
     * Redraws each adapter that has been created, so highlighted rows and the play or pause icon
     * follow the current songId and SONG_PAUSED; adapters never bound are skipped.
     */
    public void songChangeNotify() {
        if (mAllSongAdap != null) {
            mAllSongAdap.notifyDataSetChanged();
        }

        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
        if (artistAdapter != null) {
            artistAdapter.notifyDataSetChanged();
        }
        if (composerAdapter != null) {
            composerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same build as createAlbumCollection, over COMPOSER_LIST and keyed by each entry, with songs
     * fetched by composer name.
     */
    private void createComposerCollection() {
        MainActivity.globalVariable.composerCollections = new LinkedHashMap<FavoriteStore, List<FavoriteStore>>();

        for (FavoriteStore album : MainActivity.globalVariable.COMPOSER_LIST) {
            childList = MainActivity.globalVariable.getComposerSong(context, album.getComposer());
            MainActivity.globalVariable.composerCollections.put(album, childList);
        }
    }

    /**
     * Same build as createAlbumCollection, over ARTIST_LIST and keyed by each entry, with songs
     * fetched by artist name.
     */
    private void createArtistCollection() {
        MainActivity.globalVariable.artistCollections = new LinkedHashMap<FavoriteStore, List<FavoriteStore>>();

        for (FavoriteStore album : MainActivity.globalVariable.ARTIST_LIST) {
            childList = MainActivity.globalVariable.getArtistSong(context, album.getArtist());
            MainActivity.globalVariable.artistCollections.put(album, childList);
        }
    }


    /**
     * doInBackground fills the global caches on a worker thread and, for flat views, builds a new
     * adapter; onPostExecute runs on the UI thread and reads the dropdown value again to decide
     * which view to bind.
     */
    private class CreateSongList extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            if (MainActivity.globalVariable.selectedListInDropDown.equals("allsongs")) {
                // The adapter is replaced only when songs were found. An empty result leaves
                // mAllSongAdap as it was, and because ALL_SONGS is still empty, checkList starts
                // another load on its next call.
                MainActivity.globalVariable.ALL_SONGS = MainActivity.globalVariable.listOfFavSongs(context);
                if (MainActivity.globalVariable.ALL_SONGS != null && MainActivity.globalVariable.ALL_SONGS.size() > 0) {
                    MainActivity.globalVariable.SONGS_LIST = MainActivity.globalVariable.ALL_SONGS;
                    favourites = MainActivity.globalVariable.ALL_SONGS;
                    mAllSongAdap = new AikaSongAdapter(context, favourites);
                }
            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
                // Each list is stored before its collection is built, because the create method
                // walks the list just stored.
                MainActivity.globalVariable.ARTIST_LIST = MainActivity.globalVariable.compresedArtistList(context);
                createArtistCollection();

            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
                MainActivity.globalVariable.ALBUM_LIST = MainActivity.globalVariable.compresedAlbumList(context);
                createAlbumCollection();

            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
                MainActivity.globalVariable.COMPOSER_LIST = MainActivity.globalVariable.compresedComposerList(context);
                createComposerCollection();

            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("recent")) {
                MainActivity.globalVariable.RECENTLY_ADDED = MainActivity.globalVariable.getRecentList(context);

                if (MainActivity.globalVariable.RECENTLY_ADDED != null && MainActivity.globalVariable.RECENTLY_ADDED.size() > 0) {
                    MainActivity.globalVariable.SONGS_LIST = MainActivity.globalVariable.RECENTLY_ADDED;
                    favourites = MainActivity.globalVariable.SONGS_LIST;
                    mAllSongAdap = new AikaSongAdapter(context, favourites);
                }

            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("frequent")) {

                // The frequent list is rebuilt from preferences on each load, into a new list so
                // the one the shown adapter and playback hold is left alone. Each entry's count
                // is copied onto its song data so count sorting can use it.
                FREQUENTLY_PLAYED = new ArrayList<FavoriteStore>();
                // A null preference list leaves FREQUENTLY_PLAYED empty, and that empty list is
                // still bound, unlike the all and recent cases, which keep the earlier adapter.
                MainActivity.globalVariable.FREQUENTLY_PLAYED_LIST = sharedPreference.getfrequentList(MainActivity.getApplicationContext());

                if (MainActivity.globalVariable.FREQUENTLY_PLAYED_LIST != null) {
                    for (int i = 0; i < MainActivity.globalVariable.FREQUENTLY_PLAYED_LIST.size(); i++) {
                        // Each pass adds exactly one entry, so get(i) is the entry just added and
                        // the count goes onto the matching song. Example: stored entries [x with
                        // count 7, y with count 2] give [x's data with count 7, y's data with
                        // count 2].
                        FREQUENTLY_PLAYED.add(MainActivity.globalVariable.FREQUENTLY_PLAYED_LIST.get(i).getDatas());
                        FREQUENTLY_PLAYED.get(i).setCount(MainActivity.globalVariable.FREQUENTLY_PLAYED_LIST.get(i).getcount());
                    }
                }
                MainActivity.globalVariable.SONGS_LIST = FREQUENTLY_PLAYED;
                favourites = MainActivity.globalVariable.SONGS_LIST;
                mAllSongAdap = new AikaSongAdapter(context, favourites);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            SServerSyncThDone = false;
            // The grouped branches only make the expandable view visible; OnDataChanged has
            // already hidden the normal list.
            if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
                expandableListView.setVisibility(View.VISIBLE);
                setAlbumItems("album");

            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
                expandableListView.setVisibility(View.VISIBLE);
                setAlbumItems("artist");

            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
                expandableListView.setVisibility(View.VISIBLE);
                setAlbumItems("composer");

            } else {
                // This branch covers all, recent and frequent, and any dropdown value outside the
                // three grouped ones.
                normalListView.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
                setListItems();
                // Clearing the flag after binding leaves it false until checkList starts the next
                // frequent load.
                if (frequent) {
                    frequent = false;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }


    /**
     * Builds a new adapter for the given view from its cached list and map, then expands and
     * scrolls to the playing song; the adapter applies the saved sort order in its constructor.
     * The listeners are set again on every call, replacing the earlier ones, and read the artist,
     * album and composer adapter fields only when they fire.
     */
    private void setAlbumItems(String flag) {
        if (flag.equals("artist")) {
            artistAdapter = new ExpandableListAdapter(MainActivity, MainActivity.globalVariable.ARTIST_LIST, MainActivity.globalVariable.artistCollections);
            expandableListView.setAdapter(artistAdapter);
        } else if (flag.equals("album")) {
            albumAdapter = new ExpandableListAdapter(MainActivity, MainActivity.globalVariable.ALBUM_LIST, MainActivity.globalVariable.albumCollections);
            expandableListView.setAdapter(albumAdapter);
        } else if (flag.equals("composer")) {
            composerAdapter = new ExpandableListAdapter(MainActivity, MainActivity.globalVariable.COMPOSER_LIST, MainActivity.globalVariable.composerCollections);
            expandableListView.setAdapter(composerAdapter);
        }

        expandableListView.setFastScrollEnabled(true);
        setSelectedListItem();


        // OnChild Click Listener
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // The group index stored here is the displayed one, taken before any mapping back
                // to the original groups.
                sharedPreference.setGroupPosition(MainActivity.getApplicationContext(), groupPosition);
                MainActivity.globalVariable.groupPosition = groupPosition;
                List<FavoriteStore> songLis = null;

                if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
                    MainActivity.setPosition(GlobalClass.currentPlayingSongList.artistSongs);
                    // getSongList maps the displayed group to its key by title, so songLis is the
                    // list held in the collection map itself.
                    songLis = artistAdapter.getSongList(groupPosition);
                } else if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
                    MainActivity.setPosition(GlobalClass.currentPlayingSongList.albumSongs);
                    songLis = albumAdapter.getSongList(groupPosition);
                } else if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
                    MainActivity.setPosition(GlobalClass.currentPlayingSongList.composerSongs);
                    songLis = composerAdapter.getSongList(groupPosition);
                }

                // childPosition indexes songLis directly, because children are served by position
                // from the mapped list and are never filtered or resorted.
                MainActivity.globalVariable.SONG_NUMBER = childPosition;
                MainActivity.globalVariable.SONGS_LIST = songLis;
                MainActivity.globalVariable.setPlaySong();
                MainActivity.globalVariable.SONG_PAUSED = false;


                if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
                    MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
                    MainActivity.globalVariable.CURRENT_PLAYLIST = "Album (" + MainActivity.globalVariable.ALBUM_LIST.get(groupPosition).getAlbum() + ")";
                } else if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
                    MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;

                    MainActivity.globalVariable.CURRENT_PLAYLIST = "Artist (" + MainActivity.globalVariable.ARTIST_LIST.get(groupPosition).getArtist() + ")";
                } else if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
                    MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
                    MainActivity.globalVariable.CURRENT_PLAYLIST = "Composer (" + MainActivity.globalVariable.COMPOSER_LIST.get(groupPosition).getComposer() + ")";
                }

                MainActivity.checkService();

                // songId is read from the same list and index that SONG_NUMBER now points to; the
                // notify calls then redraw rows with the new highlight.
                MainActivity.globalVariable.songId = songLis.get(MainActivity.globalVariable.SONG_NUMBER).getId();
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
                if (artistAdapter != null) {
                    artistAdapter.notifyDataSetChanged();
                }
                if (composerAdapter != null) {
                    composerAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });


        // Long click listener for groups and children
        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // getExpandableListPosition turns the flat row index into a packed value holding
                // the row type, group and child; for a group row the child part is -1.
                long pos = expandableListView.getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(pos);
                int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                // selectedGroup is set for both row types and later used by the adapter's remove.
                selectedGroup = groupPosition;

                int childPosition = ExpandableListView.getPackedPositionChild(pos);
                // a child opens the song detail overlay, a group opens the group overlay
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    List<FavoriteStore> songLis = null;

                    if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
                        MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
                        MainActivity.globalVariable.CURRENT_PLAYLIST = "Album (" + MainActivity.globalVariable.ALBUM_LIST.get(groupPosition).getAlbum() + ")";
                        songLis = albumAdapter.getSongList(groupPosition);
                    } else if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
                        MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
                        MainActivity.globalVariable.CURRENT_PLAYLIST = "Artist (" + MainActivity.globalVariable.ARTIST_LIST.get(groupPosition).getArtist() + ")";
                        songLis = artistAdapter.getSongList(groupPosition);
                    } else if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
                        MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
                        MainActivity.globalVariable.CURRENT_PLAYLIST = "Composer (" + MainActivity.globalVariable.COMPOSER_LIST.get(groupPosition).getComposer() + ")";
                        songLis = composerAdapter.getSongList(groupPosition);
                    }

                    // Unlike a child click, a long click sets the list and label but not
                    // SONG_NUMBER or songId; the overlay receives childPosition instead.
                    MainActivity.globalVariable.SONGS_LIST = songLis;
                    MainActivity.globalVariable.SONG_PAUSED = false;

                    MainActivity.detailOverlay(childPosition);
                    if (albumAdapter != null) {
                        albumAdapter.notifyDataSetChanged();
                    }
                    if (artistAdapter != null) {
                        artistAdapter.notifyDataSetChanged();
                    }
                    if (composerAdapter != null) {
                        composerAdapter.notifyDataSetChanged();
                    }
                    return true;
                } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    MainActivity.longOverlay(groupPosition);
                }
                // Group long clicks reach this return, so they are reported as not consumed even
                // after the overlay opens.
                return false;
            }
        });


        // OnGroup Expand Listener: keeps only one group expanded
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 2 open, expanding group 5 collapses 2 and records 5;
                // expanding 5 again collapses nothing.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
    }


    /**
     * Serves grouped rows from a list of group entries and a map from those entries to their
     * songs. groups is what the view shows and may be resorted or filtered, while mOriginalValues
     * keeps the entries the constructor received and is the route into the map. Group rows are
     * matched back by title, and children are served by position from the mapped list.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Activity context;
        private Map<FavoriteStore, List<FavoriteStore>> childCollections;
        /**
         * Album art cache keyed by album id narrowed to int; it is synchronized because worker
         * tasks write to it while getGroupView reads it on the UI thread.
         */
        Map<Integer, Bitmap> albumImgList;
        public List<FavoriteStore> groups;
        public List<FavoriteStore> mOriginalValues;

        /**
         * Groups are sorted by the stored sort choice before they are kept. mOriginalValues and
         * groups start as the same list, and only groups is replaced later by changesort or the
         * filter.
         */
        public ExpandableListAdapter(Activity context, List<FavoriteStore> groups, Map<FavoriteStore, List<FavoriteStore>> childCollections) {
            albumImgList = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());

            // A sort value other than name, date or count leaves the groups in the order received.
            if (MainActivity.globalVariable.getSort().equals("name")) {
                groups = MainActivity.globalVariable.sortListName(groups);
            } else if (MainActivity.globalVariable.getSort().equals("date")) {
                groups = MainActivity.globalVariable.sortListDate(groups);
            } else if (MainActivity.globalVariable.getSort().equals("count")) {
                groups = MainActivity.globalVariable.sortListCount(groups);
            }

            this.context = context;
            this.childCollections = childCollections;
            this.mOriginalValues = groups;
            this.groups = groups;
        }

        /**
         * Maps the displayed group back to its entry in mOriginalValues by title, because
         * childCollections is keyed by the group objects the map was built from, while groups may
         * be a re-sorted list or a list of filtered copies. The first title match wins, so groups
         * with equal titles resolve to the earliest one. With no match, the displayed index is
         * used as is.
         */
        public Object getChild(int groupPosition, int childPosition) {
            String name = groups.get(groupPosition).getTitle();
            for (int i = 0; i < mOriginalValues.size(); i++) {
                if (mOriginalValues.get(i).getTitle().equals(name)) {
                    groupPosition = i;
                    break;
                }
            }
            return childCollections.get(mOriginalValues.get(groupPosition)).get(childPosition);
        }

        /**
         * Ids are child positions, so children in different groups share ids.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Uses the same title lookup as getChild and returns the map's own list, so a caller that
         * changes it changes the map.
         */
        public List<FavoriteStore> getSongList(int groupPosition) {
            String name = groups.get(groupPosition).getTitle();
            for (int i = 0; i < mOriginalValues.size(); i++) {
                if (mOriginalValues.get(i).getTitle().equals(name)) {
                    groupPosition = i;
                    break;
                }
            }
            return (childCollections.get(mOriginalValues.get(groupPosition)));
        }

        /**
         * Removes by position from the list of the group last long-clicked in the fragment; since
         * getSongList returns the map's own list, the map and the child count change with it.
         */
        public void remove(int childPosition) {
            getSongList(selectedGroup).remove(childPosition);
            notifyDataSetChanged();
        }


        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            final FavoriteStore songDetails = (FavoriteStore) getChild(groupPosition, childPosition);
            LayoutInflater inflater = context.getLayoutInflater();


            // A row is inflated only when no recycled view is given, so every field below is set
            // on each call to overwrite what a recycled row showed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.albumsong_list, null);
            }


            LinearLayout listItem = (LinearLayout) convertView.findViewById(R.id.listItem);
            TextView songName = (TextView) convertView.findViewById(R.id.textViewSongName);
            TextView artistName = (TextView) convertView.findViewById(R.id.textViewArtist);
            TextView duration = (TextView) convertView.findViewById(R.id.textViewDuration);
            ImageView image = (ImageView) convertView.findViewById(R.id.myImage);
            EqualizerAnimateView equlizerView = (EqualizerAnimateView) convertView.findViewById(R.id.equalizer_view);
            ImageButton playBtn = (ImageButton) convertView.findViewById(R.id.playBtn);

            songName.setText(songDetails.getTitle());
            duration.setText(MainActivity.globalVariable.getDuration(songDetails.getDuration()) + "");

            if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
                artistName.setText(songDetails.getAlbum());
            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
                artistName.setText(songDetails.getArtist());
            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
                artistName.setText(songDetails.getComposer());
            }

            // The playing song is found by id, not by position; both branches set every toggled
            // view, since a recycled row may have been the highlighted one.
            if (MainActivity.globalVariable.songId == songDetails.getId()) {
                image.setVisibility(View.GONE);

                equlizerView.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.VISIBLE);

                if (!MainActivity.globalVariable.SONG_PAUSED) {
                    playBtn.setImageResource(R.drawable.pausemm);
                    equlizerView.animateBars();
                } else {
                    playBtn.setImageResource(R.drawable.playmm);
                    equlizerView.stopBars();
                }
                listItem.setBackgroundResource(R.drawable.glass_box);
            } else {
                image.setVisibility(View.VISIBLE);
                equlizerView.setVisibility(View.GONE);
                playBtn.setVisibility(View.GONE);
                listItem.setBackgroundResource(R.color.transparent);
            }

            // A new listener is attached on every bind, replacing the one from the row's earlier
            // use.
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.playFunc();
                }
            });

            return convertView;
        }


        /**
         * Resorts only groups; mOriginalValues and the map stay as they were, and child lookups
         * still work because they go by title. Applied to a filtered list it sorts the filtered
         * copies, and a later empty filter brings back mOriginalValues in its constructor order.
         */
        public void changesort(String cat) {
            if (cat.equals("name")) {
                groups = MainActivity.globalVariable.sortListName(groups);
            } else if (cat.equals("date")) {
                groups = MainActivity.globalVariable.sortListDate(groups);
            } else if (cat.equals("count")) {
                groups = MainActivity.globalVariable.sortListCount(groups);
            }
            notifyDataSetChanged();
        }


        /**
         * Same title lookup as getChild. Example: groups sorted to [B, A] over mOriginalValues [A,
         * B]; row 0 has title B, the loop finds index 1, and the count comes from B's list.
         */
        public int getChildrenCount(int groupPosition) {
            String name = groups.get(groupPosition).getTitle();
            for (int i = 0; i < mOriginalValues.size(); i++) {
                if (mOriginalValues.get(i).getTitle().equals(name)) {
                    groupPosition = i;
                    break;
                }
            }

            return childCollections.get(mOriginalValues.get(groupPosition)).size();
        }

        /**
         * Loads one album's art on a worker thread and sets it on the row's image if that view
         * still exists; the WeakReference lets the ImageView be collected if the row goes away
         * before the load ends.
         */
        class BitmapWorkerTaskAlbum extends AsyncTask<Integer, Void, Bitmap> {
            private int albumId = 0;
            private final WeakReference<ImageView> imageViewReference;

            public BitmapWorkerTaskAlbum(ImageView imageView) {
                imageViewReference = new WeakReference<ImageView>(imageView);
            }

            @Override
            protected Bitmap doInBackground(Integer... params) {
                // Only the first argument, the album id, is read here.
                albumId = params[0];
                Bitmap bmp = MainActivity.globalVariable.getAlbumartImage(context, (long) albumId);

                // Falls back to the default art, so every task returns a bitmap and keeps it in
                // albumImgList under its album id.
                if (bmp == null) {
                    bmp = MainActivity.globalVariable.getDefaultAlbumArt(context);
                }
                albumImgList.put(albumId, bmp);
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (imageViewReference != null && bitmap != null) {
                    final ImageView imageView = imageViewReference.get();
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Inflates a new row on each call and fills it by the dropdown value: composer and artist
         * rows get a fixed icon, while album rows get cached or loaded art. The second line shows
         * Unknown when its field is null. The child count at the end goes through the title
         * lookup, so it matches the group even when groups is sorted or filtered.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            int count = 0;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
                convertView = inflater.inflate(R.layout.album_list, null);
                TextView album = (TextView) convertView.findViewById(R.id.album);
                TextView cmp = (TextView) convertView.findViewById(R.id.composer);

                album.setText(groups.get(groupPosition).getComposer());

                ImageView imagee = (ImageView) convertView.findViewById(R.id.image);

                count = (groupPosition % 11);
                imagee.setImageResource(R.drawable.composser_36x36);


                if (groups.get(groupPosition).getAlbum() == null) {
                    cmp.setText("Unknown");
                } else {
                    cmp.setText(groups.get(groupPosition).getAlbum());
                }
            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
                convertView = inflater.inflate(R.layout.album_list, null);
                ImageView img = (ImageView) convertView.findViewById(R.id.image);

                TextView artistName = (TextView) convertView.findViewById(R.id.album);
                TextView album = (TextView) convertView.findViewById(R.id.composer);

                long artistId = groups.get(groupPosition).getArtistmId();

                count = (groupPosition % 12);
                img.setImageResource(R.drawable.artist_36x36);

                if (groups.get(groupPosition).getAlbum() == null) {
                    album.setText("Unknown");
                } else {
                    album.setText(groups.get(groupPosition).getAlbum());
                }

                artistName.setText(groups.get(groupPosition).getArtist());
            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
                convertView = inflater.inflate(R.layout.album_list, null);
                ImageView img = (ImageView) convertView.findViewById(R.id.image);

                TextView albumName = (TextView) convertView.findViewById(R.id.album);
                TextView album = (TextView) convertView.findViewById(R.id.composer);

                long albumId = groups.get(groupPosition).getAlbumId();

                // Reuses a bitmap when the cache already holds one for this album. Otherwise it
                // loads the art in the background, and the cache grows as tasks complete.
                if (albumImgList != null && albumImgList.containsKey((int) albumId)) {
                    img.setImageBitmap(albumImgList.get((int) albumId));
                } else {
                    // The album id is narrowed to int for both the cache key and the task
                    // argument.
                    new BitmapWorkerTaskAlbum(img).execute((int) albumId, groupPosition);
                }
                if (groups.get(groupPosition).getComposer() == null) {
                    album.setText("Unknown");
                } else {
                    album.setText(groups.get(groupPosition).getComposer());
                }
                albumName.setText(groups.get(groupPosition).getAlbum());
            }

            TextView item = (TextView) convertView.findViewById(R.id.totalCount);
            item.setText(getChildrenCount(groupPosition) + "");
            return convertView;
        }

        /**
         * Ids are positions, so they stay stable only while the order of groups does not change.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Returning true lets child rows be clicked, which the child click listener set in
         * setAlbumItems depends on.
         */
        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        /**
         * Returns a new Filter on each call; as with any Filter, performFiltering runs on a worker
         * thread and publishResults on the UI thread.
         */
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // With zero results, groups keeps its previous contents. The toast shows once
                    // until a non-empty result resets the flag, so repeated empty searches do not
                    // stack toasts.
                    if (results.count > 0) {
                        toast = true;
                        groups = (ArrayList<FavoriteStore>) results.values;
                        notifyDataSetChanged();
                    } else {
                        if (toast) {
                            toast = false;
                            Toast.makeText(context, "No results found", Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults oReturn = new FilterResults();
                    List<FavoriteStore> results = new ArrayList<FavoriteStore>();
                    // mOriginalValues is only rebuilt from groups when it is null, so repeated
                    // filtering always starts from the full list and not from the last result.
                    if (mOriginalValues == null)
                        mOriginalValues = new ArrayList<FavoriteStore>(groups);

                    if (constraint == null || constraint.length() == 0) {
                        // An empty constraint hands back mOriginalValues itself; if that list is
                        // empty, the count is zero and publishResults keeps the current groups.
                        oReturn.count = mOriginalValues.size();
                        oReturn.values = mOriginalValues;
                    } else {
                        // The constraint is lowercased with the default locale, and each entry is
                        // matched on its title joined directly to the field of the current view.
                        // Example: title Blue with album Sky gives bluesky, so esk matches across
                        // the join.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = "";
                            if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
                                data = mOriginalValues.get(i).getTitle() + mOriginalValues.get(i).getAlbum();
                            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
                                data = mOriginalValues.get(i).getTitle() + mOriginalValues.get(i).getArtist();
                            } else if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
                                data = mOriginalValues.get(i).getTitle() + mOriginalValues.get(i).getComposer();
                            }

                            if (data.toLowerCase().contains(constraint.toString())) {
                                // Matches are new entries holding only title, album, artist,
                                // composer and album id, so they are never keys in the map;
                                // getChild and the other lookups reach the map through the title
                                // match.
                                FavoriteStore ab = new FavoriteStore();
                                ab.setTitle((mOriginalValues.get(i).getTitle()));
                                ab.setAlbum((mOriginalValues.get(i).getAlbum()));
                                ab.setArtist((mOriginalValues.get(i).getArtist()));
                                ab.setComposer((mOriginalValues.get(i).getComposer()));
                                ab.setAlbumId(mOriginalValues.get(i).getAlbumId());

                                results.add(ab);
                            }
                        }
                        oReturn.count = results.size();
                        oReturn.values = results;
                    }
                    return oReturn;
                }
            };
        }
    }


    /**
     * Finds the playing song by id in the current grouped view's map, walking groups in
     * mOriginalValues order, then expands that group and scrolls to the child. If no child
     * matches, both positions stay -1 and the view is left unchanged.
     */
    public void setSelectedListItem() {
        int groupPosition = -1;
        int childPosition = -1;
        if (MainActivity.globalVariable.selectedListInDropDown.equals("artist")) {
            if (artistAdapter.childCollections.size() > 0) {
                for (int i = 0; i < artistAdapter.childCollections.size(); i++) {
                    FavoriteStore ab;
                    for (int j = 0; j < artistAdapter.childCollections.get(artistAdapter.mOriginalValues.get(i)).size(); j++) {
                        ab = artistAdapter.childCollections.get(artistAdapter.mOriginalValues.get(i)).get(j);
                        if (MainActivity.globalVariable.songId == ab.getId()) {
                            groupPosition = i;
                            childPosition = j;
                            break;
                        }
                    }
                }
            }
        } else if (MainActivity.globalVariable.selectedListInDropDown.equals("album")) {
            for (int i = 0; i < albumAdapter.childCollections.size(); i++) {
                FavoriteStore ab;
                for (int j = 0; j < albumAdapter.childCollections.get(albumAdapter.mOriginalValues.get(i)).size(); j++) {
                    ab = albumAdapter.childCollections.get(albumAdapter.mOriginalValues.get(i)).get(j);
                    if (MainActivity.globalVariable.songId == ab.getId()) {
                        groupPosition = i;
                        childPosition = j;
                        break;
                    }
                }
            }
        } else if (MainActivity.globalVariable.selectedListInDropDown.equals("composer")) {
            for (int i = 0; i < composerAdapter.childCollections.size(); i++) {
                FavoriteStore ab;
                for (int j = 0; j < composerAdapter.childCollections.get(composerAdapter.mOriginalValues.get(i)).size(); j++) {
                    ab = composerAdapter.childCollections.get(composerAdapter.mOriginalValues.get(i)).get(j);
                    if (MainActivity.globalVariable.songId == ab.getId()) {
                        groupPosition = i;
                        childPosition = j;
                        break;
                    }
                }
            }
        }
        if (groupPosition != -1) {
            // Expanding fires the expand listener, which collapses the previously open group; with
            // only this group open, the flat row is group + child + 1. Example: group 3, child 2
            // gives row 6, after three group rows, the header of group 3, and children 0 and 1.
            expandableListView.expandGroup(groupPosition);
            expandableListView.setSelection(groupPosition + childPosition + 1);
        }
    }

}
