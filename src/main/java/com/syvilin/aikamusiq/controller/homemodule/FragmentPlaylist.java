/*
 * Shows the host activity's playlist names in a list, each row giving the name and how many songs
 * that playlist holds. onCreateView inflates the layout, takes the name list from
 * MainActivity.globalVariable.getPlayListFolders and passes it to adapterset, which builds
 * PlayFolderAdapter and attaches the tap and long-press handlers. A tap records the chosen name in
 * the global state and the activity's preference helper, then asks MainActivity to switch to that
 * playlist's songs. A long press records the name and opens MainActivity.myPlayOption for the row.
 * onResume uses MFolderAdapter, so it depends on onCreateView having built it first.
 */
package com.syvilin.aikamusiq.controller.homemodule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import java.util.ArrayList;
import java.util.List;

public class FragmentPlaylist extends Fragment {


    public PlayFolderAdapter MFolderAdapter;
    Context context;
    ListView FolderName;
    MFavoritePreference sharedPreference;
    int myPosition = 0;
    String curView = "";
    ArrayList<String> SelectedItemss;
    List<FavoriteStore> SongListItems = new ArrayList<>();
    int length4 = 0;
    View empty;
    MainActivity MainActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_four, container, false);
        // The parent container supplies the context that the adapter later uses to inflate rows.
        this.context = container.getContext();
        MainActivity = (MainActivity) getActivity();
        sharedPreference = new MFavoritePreference();
        FolderName = (ListView) v.findViewById(R.id.Allsongs);
        curView = "playlist";
        empty = v.findViewById(R.id.empty);

        curView = "playlist";
        FolderName.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        // The fetched list is kept in SelectedItemss and also handed to adapterset, so the adapter
        // and the click handlers index the same list.
        adapterset(SelectedItemss = MainActivity.globalVariable.getPlayListFolders(MainActivity));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws rows, which re-reads each playlist's song count in getView; the list of
        // playlist names itself is not fetched again here.
        MFolderAdapter.notifyDataSetChanged();


    }

    /**
     * This  method use to set the adapter on List View
     *
     * @param SelectedItemss
     */

    public void adapterset(final ArrayList<String> SelectedItemss) {
        MFolderAdapter = new PlayFolderAdapter(
                context, R.layout.folders_list,
                SelectedItemss);

        FolderName.setVisibility(View.VISIBLE);
        FolderName.setAdapter(MFolderAdapter);
        FolderName.setFastScrollEnabled(true);
        FolderName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the same list the adapter displays, so row n always
                // resolves to name n.
                MainActivity.globalVariable.playListName = SelectedItemss.get(position).toString();
                MainActivity.sharedPreference.setPlayListName(MainActivity.getApplicationContext(), SelectedItemss.get(position).toString());
                MainActivity.switchPlaysongsList();
            }
        });
        FolderName.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String folderNam = (SelectedItemss.get(position).toString());
                MainActivity.globalVariable.playListName = folderNam;
                // Returning true consumes the long press, so the ordinary tap handler does not
                // also fire for it.
                MainActivity.myPlayOption(position);
                return true;
            }
        });
    }


    /**
     * This class is the adapter class to show list
     */

    public class PlayFolderAdapter extends ArrayAdapter<String> {

        /**
         * Kept alongside the ArrayAdapter's own copy of the reference so getView can read names by
         * position.
         */
        ArrayList<String> folders;
        /**
         * A single holder field is reassigned on every getView call, from either the new row or
         * the recycled row's tag.
         */
        ViewHolder holder;
        Context context;
        LayoutInflater inflator;


        public PlayFolderAdapter(Context context, int resource, ArrayList<String> FolderList) {


            super(context, resource, FolderList);
            this.folders = FolderList;
            this.context = context;
            inflator = LayoutInflater.from(context);


        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int totalListCount;
            // Rows are inflated only when the list has no recycled view to offer; recycled rows
            // reuse the views cached in their tag.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.folders_list, parent, false);
                holder = new ViewHolder();
                holder.folders = (TextView) convertView.findViewById(R.id.textViewSongName);
                holder.count = (TextView) convertView.findViewById(R.id.totalCount);
                holder.folder_icon = (ImageView) convertView.findViewById(R.id.folder_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String current_folder = folders.get(position);
            // The count is computed at bind time by fetching the whole playlist and is stored in
            // the outer SongListItems field; a null or empty result shows 0.
            SongListItems = MainActivity.globalVariable.getPlayList(current_folder);

            if (SongListItems != null && SongListItems.size() > 0) {

                totalListCount = SongListItems.size();
            } else {

                totalListCount = 0;
            }
            // Concatenating with "" turns the number into text, since setText with a plain int
            // would be taken as a string resource id.
            holder.count.setText("" + totalListCount);


            holder.folders.setText(current_folder);

            return convertView;
        }


        private class ViewHolder {

            TextView folders;
            TextView count;
            ImageView folder_icon;

        }
    }

}
