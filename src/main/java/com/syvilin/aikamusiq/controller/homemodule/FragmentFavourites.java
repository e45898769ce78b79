package com.syvilin.aikamusiq.controller.homemodule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.AikaSongAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;

/**
 * Shows the songs held in globalVariable.FAVOURITE_LIST. Tapping a row plays from that list, and
 * long-pressing a row opens the detail overlay.
 */
public class FragmentFavourites extends Fragment {
    Context context;
    MFavoritePreference sharedPreference;
    public AikaSongAdapter mAllSongAdap;
    MainActivity MainActivity;
    ListView Allsongs;
    View empty;
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_three,
                container, false);
        // container must be non-null because the context is taken from it, so this fragment has to
        // be added into a parent view.
        context = container.getContext();
        // The host activity must be a MainActivity, since every handler here goes through it.
        MainActivity = (MainActivity) getActivity();
        sharedPreference = new MFavoritePreference();
        empty = rootView.findViewById(R.id.empty);
        Allsongs = (ListView) rootView.findViewById(R.id.Allsongs);
        // Runs after both views are looked up, because it switches their visibility.
        seffavourites();
        return rootView;
    }

    /**
     * Does nothing while the adapter is null. That is the case while the list has been empty since
     * the view was built.
     */
    public void songChangeNotify(){
        if(mAllSongAdap != null){
            mAllSongAdap.removeItem(MainActivity.globalVariable.FAVOURITE_LIST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.checkSelectedView(false);
        // Favourites added elsewhere, for example in the player, are in FAVOURITE_LIST, which
        // a row draw may have replaced with a fresh read of the file.
        if(mAllSongAdap != null) {
            if (MainActivity.globalVariable.FAVOURITE_LIST.size() > 0) {//If any songs entertained in favorite doc
                //song adapter takes the current list
                mAllSongAdap.removeItem(MainActivity.globalVariable.FAVOURITE_LIST);
            }
        } else {
            seffavourites();
        }
    }

    //Saves the favourites list and re-renders the listview
    public void removeFav(int pos){
        MainActivity.globalVariable.createFavoriteFile(MainActivity.globalVariable.FAVOURITE_LIST);
        // mAllSongAdap is only set when the list was non-empty at view creation, so this must not
        // be called before then.
        mAllSongAdap.removeItem(MainActivity.globalVariable.FAVOURITE_LIST);
    }

    //to get the favorite song list
    public void seffavourites(){
        MainActivity.globalVariable.getFavorites();//Checking the favorites doc
        if (MainActivity.globalVariable.FAVOURITE_LIST != null) {
            // On an empty list no adapter or listeners are installed. The list and empty view keep
            // the visibility the layout gives them.
            if (MainActivity.globalVariable.FAVOURITE_LIST.size() > 0) {//If any songs entertained in favorite doc
                Allsongs.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                //song adapter setup
                mAllSongAdap = new AikaSongAdapter(context,MainActivity.globalVariable.FAVOURITE_LIST);
                Allsongs.setAdapter(mAllSongAdap);
                Allsongs.setFastScrollEnabled(true);
                //Android on item click listener install's here
                Allsongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                   public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                        MainActivity.setPosition(GlobalClass.currentPlayingSongList.favouriteSongs);
                        // The clicked row (of the adapter's sorted or filtered products) is
                        // remapped to the same song object in mOriginalValues, so a title shared
                        // by two favourites still plays the tapped one. FAVOURITE_LIST is re-read
                        // from the file on every row draw, so its order is not the one shown.
                        int originalPosition = i;
                        FavoriteStore song = mAllSongAdap.products.get(originalPosition);
                        for(int j = 0; j<mAllSongAdap.mOriginalValues.size(); j++){
                            if(mAllSongAdap.mOriginalValues.get(j) == song){
                                originalPosition = j;
                                MainActivity.globalVariable.songId = mAllSongAdap.mOriginalValues.get(j).getId();
                            }
                        }
                        MainActivity.globalVariable.SONGS_LIST = mAllSongAdap.mOriginalValues;
                        MainActivity.globalVariable.setPlaySong();
                        MainActivity.globalVariable.SONG_PAUSED = false;
                        MainActivity.globalVariable.SONG_NUMBER = originalPosition;
                        MainActivity.checkService();
                        MainActivity.globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.favouriteSongs;
                        MainActivity.globalVariable.CURRENT_PLAYLIST="Favourites";
                        mAllSongAdap.notifyDataSetChanged();
                    }
                });

                //Android on item long click listener install's here
                Allsongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> a, View v, int i, long id) {
                        MainActivity.globalVariable.SONGS_LIST = mAllSongAdap.mOriginalValues;
                        // Here the song is read from the adapter's products and found in
                        // mOriginalValues, so originalPos indexes mOriginalValues. With no match,
                        // the row index i is kept.
                        FavoriteStore song = mAllSongAdap.products.get(i);
                        int  originalPos = i;
                        for(int j = 0; j<mAllSongAdap.mOriginalValues.size(); j++){
                            if(mAllSongAdap.mOriginalValues.get(j) == song){
                                originalPos = j;
                            }
                        }
                        MainActivity.detailOverlay(originalPos);
                        return true;
                    }
                });
            }

        }
    }

}
