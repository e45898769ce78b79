/*
 * Shows the songs of the folder named in globalVariable.folderName, with a search bar, a sort
 * button, an ad banner and a button that opens the player. onCreateView only finds views and wires
 * the fixed buttons. onResume re-reads ALL_FOLDER_SONGS for that folder, applies the colour model,
 * decides whether the banner shows, and calls setFolderListItems, which builds a new
 * AikaSongAdapter and rebinds the list, search and text listeners. A tapped or long-pressed row is
 * mapped from the adapter's products to its index in mOriginalValues, so SONG_NUMBER and the
 * detail overlay ignore any search filter. A tap fills songId, SONG_NUMBER, SONGS_LIST and
 * CURRENT_PLAYLIST in globalVariable before checkService is called.
 */
package com.syvilin.aikamusiq.controller.homemodule;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.AikaSongAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FragmentFolderSongs extends Fragment {
    Context context;
    MainActivity mainActivitys;
    MFavoritePreference sharedPreference;
    public AikaSongAdapter mAllSongAdap;
    ListView mySongs;
    int id = 0;
    FloatingActionButton next;
    LinearLayout searchLay, contentLay;
    String current_folders = "";
    EditText  inputSearch;
    RelativeLayout title;
    ImageButton search, removesearch, back, sort, gotoSong;
    AdView myAdView;
    TextView titlePlaylist;
    /**
     * Holds the watcher added on the last resume so that the next resume can remove it before
     * adding a new one.
     */
    TextWatcher searchWatcher;
    boolean SServerSyncThDone = false;
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.folder_songs,
                container, false);
        context = container.getContext();
        mainActivitys = (MainActivity) getActivity();
        sharedPreference = new MFavoritePreference();
        gotoSong = (ImageButton) rootView.findViewById(R.id.gotoSong);
        contentLay = (LinearLayout) rootView.findViewById(R.id.contentLay);

        gotoSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivitys.checkSelectedView(true);
            }
        });

        sort = (ImageButton) rootView.findViewById(R.id.sort);
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivitys.sortOverlay();
            }
        });

        // The activity toolbar is hidden. The fragment's own title row, with titlePlaylist, shows
        // the folder name instead.
        mainActivitys.toolbar.setVisibility(View.GONE);
        myAdView = (AdView) rootView.findViewById(R.id.adView);
        next = (FloatingActionButton) rootView.findViewById(R.id.next);
        mySongs = (ListView) rootView.findViewById(R.id.AllsongsList);
        search = (ImageButton) rootView.findViewById(R.id.mySearch);
        removesearch = (ImageButton) rootView.findViewById(R.id.icon6);
        inputSearch = (EditText) rootView.findViewById(R.id.inputSearch);
        title = (RelativeLayout) rootView.findViewById(R.id.title);
        titlePlaylist = (TextView) rootView.findViewById(R.id.titlePlaylist);
        searchLay = (LinearLayout) rootView.findViewById(R.id.searchLay);
        // The search bar starts hidden. Only the search button shows it, and that swaps it in
        // place of the title row.
        searchLay.setVisibility(View.GONE);

        ColorModel pc = mainActivitys.globalVariable.getColorModel();
        // The tint comes from the colour model's scolor. onResume sets it again, so a theme
        // changed in the meantime shows up.
        next.setBackgroundTintList(ContextCompat.getColorStateList(mainActivitys, pc.scolor));
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivitys.playerView();
            }
        });

        return rootView;
    }


    //To bring folder songs to the view
    @Override
    public void onResume() {
        super.onResume();
        ColorModel pc = mainActivitys.globalVariable.getColorModel();
        title.setBackgroundColor(ContextCompat.getColor(mainActivitys, pc.pcolor));
        searchLay.setBackgroundColor(ContextCompat.getColor(mainActivitys, pc.pcolor));
        searchLay.setVisibility(View.GONE);
        titlePlaylist.setText(mainActivitys.globalVariable.folderName);
        // The folder's songs are read again on every resume, so a folder picked in the folder list
        // since the last visit is loaded.
        mainActivitys.globalVariable.ALL_FOLDER_SONGS = mainActivitys.globalVariable.listOfFolderSongs(context,mainActivitys.globalVariable.folderName);//To get the songs of the selected folder
        // When the ad-free preference is set, the banner is hidden. The content is laid out with
        // zero margins and the player button is placed in the bottom-right corner. Otherwise a new
        // AdRequest is built and loaded.
        if(myAdView != null && mainActivitys.sharedPreference.getAddetails(mainActivitys.getApplicationContext())) {
            myAdView.setVisibility(View.GONE);
            FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rl.setMargins(0, 0, 0, 0);
            contentLay.setLayoutParams( rl );
            FrameLayout.LayoutParams r2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            r2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // Margins are in pixels, so the button sits 30 px from the right edge and 30 px from
            // the bottom.
            r2.setMargins(0, 0, 30, 30);
            next.setLayoutParams(r2);
        }else{
            myAdView.setVisibility(View.VISIBLE);
            // The request is stored on the activity because the close-search button reloads the
            // banner with this same adRequest.
            mainActivitys.adRequest = new AdRequest.Builder().build();
            myAdView.loadAd(mainActivitys.adRequest);
        }
        next.setBackgroundTintList(ContextCompat.getColorStateList(mainActivitys, pc.scolor));
        setFolderListItems();
        mainActivitys.checkSelectedView(false);
    }

    /**
     * Only redraws the rows; the list stays as it was loaded on resume. It does nothing before the
     * first resume, while the adapter is still null.
     */
    public void songChangeNotify(){
        if(mAllSongAdap != null){
            mAllSongAdap.notifyDataSetChanged();
        }
    }

    public void setFolderListItems() {
        // A fresh adapter is built on each resume, so it starts unfiltered, whatever search was
        // typed before.
        mAllSongAdap = new AikaSongAdapter(context,mainActivitys.globalVariable.ALL_FOLDER_SONGS);//Adapter loading the songs of the selected folder
        mySongs.setAdapter(mAllSongAdap);
        // The selection is skipped for an empty folder. SONG_NUMBER is the shared index of the
        // playing song and may come from another list.
        if(mainActivitys.globalVariable.ALL_FOLDER_SONGS.size() > 0) {
            mySongs.setSelection(mainActivitys.globalVariable.SONG_NUMBER);//Setting selected song at position
        }
        mySongs.setFastScrollEnabled(true);//allowing fast scroll view list
        //Seting on item click listener
        mySongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                mainActivitys.setPosition(GlobalClass.currentPlayingSongList.folderSongs);
                mainActivitys.globalVariable.SONGS_LIST = mainActivitys.globalVariable.ALL_FOLDER_SONGS;
                // Position i indexes the adapter's products. The same song object is found in
                // mOriginalValues, so of two songs titled A the tapped one plays.
                FavoriteStore song = mAllSongAdap.products.get(i);
                // Example: with the filter leaving products [A2], tapping row 0 finds A2 at index
                // 3 of mOriginalValues, so SONG_NUMBER becomes 3. With no identity match, i is
                // kept.
                int  originalPos = i;
                for(int j = 0; j<mAllSongAdap.mOriginalValues.size(); j++){
                    if(mAllSongAdap.mOriginalValues.get(j) == song){
                        originalPos = j;
                        mainActivitys.globalVariable.songId = mAllSongAdap.mOriginalValues.get(j).getId();
                    }
                }
                // songId has already been set in the loop above when setPlaySong runs. SONG_NUMBER
                // is set only afterwards.
                mainActivitys.globalVariable.setPlaySong();
                mainActivitys.globalVariable.SONG_PAUSED = false;
                mainActivitys.globalVariable.SONG_NUMBER = originalPos;
                mainActivitys.checkService();
                mainActivitys.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.folderSongs;
                // A folder named Music gives the label "Folders (Music)".
                mainActivitys.globalVariable.CURRENT_PLAYLIST="Folders (" + mainActivitys.globalVariable.folderName+")";
                mAllSongAdap.notifyDataSetChanged();
            }
        });

        mySongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int i, long id) {
                // SONGS_LIST is pointed at the folder songs before detailOverlay receives the
                // remapped index.
                mainActivitys.globalVariable.SONGS_LIST = mainActivitys.globalVariable.ALL_FOLDER_SONGS;
                // Uses the same remapping as a tap, but leaves songId and playback unchanged.
                FavoriteStore song = mAllSongAdap.products.get(i);
                int  originalPos = i;
                for(int j = 0; j<mAllSongAdap.mOriginalValues.size(); j++){
                    if(mAllSongAdap.mOriginalValues.get(j) == song){
                        originalPos = j;
                    }
                }

                mainActivitys.detailOverlay(originalPos);
                return true;
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher with an empty string, so the list filter is
                // reset as the search bar opens.
                title.setVisibility(View.GONE);
                searchLay.setVisibility(View.VISIBLE);
                inputSearch.requestFocus();
                next.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) mainActivitys.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputSearch,InputMethodManager.SHOW_IMPLICIT);
                inputSearch.setText("");
            }
        });

        removesearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title.setVisibility(View.VISIBLE);
                searchLay.setVisibility(View.GONE);
                // This also resets the filter through the watcher, so closing search brings back
                // the full folder list.
                inputSearch.setText("");
                next.setVisibility(View.VISIBLE);
                // Unlike onResume, this checks the addFreeDetails flag, and it reuses the
                // adRequest stored there.
                if(!mainActivitys.globalVariable.addFreeDetails) {
                    myAdView.setVisibility(View.VISIBLE);
                    myAdView.loadAd(mainActivitys.adRequest);
                }

                InputMethodManager imm = (InputMethodManager) mainActivitys.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        // Each resume comes here, so the watcher added on the previous one is taken off first.
        inputSearch.removeTextChangedListener(searchWatcher);
        inputSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                mAllSongAdap.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }
}
