/*
 * Shows the list of media folders and hands a tapped folder on to MainActivity, which opens its
 * songs. onCreateView fills globalVariable.MY_FOLDER_NAMES from filenames(context) and builds one
 * FolderAdapter on that list, and setFolderItems binds it to the list view with the click
 * handlers. Each resume reloads the favourite songs into ALL_SONGS and SONGS_LIST, and re-reads
 * the folder names only when the shared list is null or empty. A tap stores the folder name in
 * globalVariable.folderName and in the preference before switchFolderSongs runs, and
 * FragmentFolderSongs reads globalVariable.folderName when it resumes.
 */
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
import com.syvilin.aikamusiq.adapter.FolderAdapter;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.store.FolderListStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import java.util.List;

public class FragmentFolder extends Fragment {
    Context context;
    MFavoritePreference sharedPreference;
    public AikaSongAdapter mAllSongAdap;
    public FolderAdapter FolderAdap;
    MainActivity MainActivity;
    ListView FolderNameList;
    List<FavoriteStore> favourites;
    int id = 0;
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_two,
                container, false);
        context = container.getContext();
        MainActivity = (MainActivity) getActivity();
        sharedPreference = new MFavoritePreference();
        FolderNameList = (ListView) rootView.findViewById(R.id.folderNameList);
        MainActivity.globalVariable.MY_FOLDER_NAMES = MainActivity.globalVariable.filenames(context);
        // The adapter must exist before setFolderItems, which binds it. It is built on the shared
        // MY_FOLDER_NAMES list, the same list the click handler indexes.
        FolderAdap = new FolderAdapter(context, R.layout.mediafolders_list, MainActivity.globalVariable.MY_FOLDER_NAMES);
        setFolderItems();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If listOfFavSongs returns null or an empty list, SONGS_LIST, favourites and mAllSongAdap
        // keep whatever they held before.
        MainActivity.globalVariable.ALL_SONGS = MainActivity.globalVariable.listOfFavSongs(context);
        if(MainActivity.globalVariable.ALL_SONGS != null && MainActivity.globalVariable.ALL_SONGS.size() > 0 ) {
            MainActivity.globalVariable.SONGS_LIST = MainActivity.globalVariable.ALL_SONGS;
            favourites = MainActivity.globalVariable.ALL_SONGS;
            mAllSongAdap = new AikaSongAdapter(context, favourites);
        }
        // A non-empty folder list is kept as it is. Only a null or empty one is read again from
        // the device.
        if(MainActivity.globalVariable.MY_FOLDER_NAMES != null && MainActivity.globalVariable.MY_FOLDER_NAMES.size() > 0 ) {

        }else{
            MainActivity.globalVariable.MY_FOLDER_NAMES = MainActivity.globalVariable.filenames(context);
            // The adapter's filenames field is pointed at the new list object, because the old
            // reference would still show the stale names. notifyDataSetChanged then redraws the
            // rows.
            FolderAdap.filenames = MainActivity.globalVariable.MY_FOLDER_NAMES;
            FolderAdap.notifyDataSetChanged();
        }
    }
    public void setFolderItems(){

        FolderNameList.setAdapter(FolderAdap);
        FolderNameList.setFastScrollEnabled(true);
        FolderNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Row i indexes MY_FOLDER_NAMES directly, because the adapter shows that same list
                // in the same order.
                FolderListStore folderList = MainActivity.globalVariable.MY_FOLDER_NAMES.get(i);
                MainActivity.globalVariable.folderName = folderList.getFolders();
                MainActivity.sharedPreference.setFolderName(MainActivity.getApplicationContext(),folderList.getFolders());
                MainActivity.switchFolderSongs();
            }
        });

        FolderNameList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int i, long id) {
                // The raw row index goes to longOverlay unchanged. No remapping is done here.
                MainActivity.longOverlay(i);
                return true;
            }
        });
    }

}
