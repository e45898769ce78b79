/*
 * Shows a list of tools, each row an icon with a label, and passes a tapped row's position to
 * MainActivity.switchActivity. iconsArr and settingItems are parallel arrays of eleven entries
 * each, where the same index describes one row. The two must keep the same length and order,
 * because the position switchActivity receives is that shared index. The list is the ListView with
 * id Allsongs in the grid_view layout.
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
import com.syvilin.aikamusiq.adapter.ImageAdapter;

public class FragmentGrid extends Fragment {
    Context context;
    ImageAdapter myAdapter;
    public MainActivity MainActivity;
    /**
     * Index n here pairs with settingItems[n]. Adding or reordering an icon needs the same change
     * in the labels.
     */
    public Integer[] iconsArr = {
            R.drawable.videocam_white_48x48,
            R.drawable.clock_48x48_white,
            R.drawable.theme_48x48_white,
            R.drawable.ringtone_cutter_48x48_white,
            R.drawable.scheduled_48x48_white,
            R.drawable.karoke_48x48_white,
            R.drawable.audio_record_48x48_white,
            R.drawable.folder_filter_48x48_white,
            R.drawable.song_filter_48x48_white,
            R.drawable.eq_48x48_white,
            R.drawable.subscribe};

    public String[] settingItems = {
            "Dubsmash",
            "Sleep Timer",
            "Themes",
            "Ringtone Cutter",
            "Scheduled Play",
            "Karaoke Record",
            "Audio Record",
            "Folder Filter",
            "Song Filter",
            "Equalizer",
            "Subscribe PRO Version"
    };

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_view,
                container, false);

        ListView gridView = (ListView) rootView.findViewById(R.id.Allsongs);
        MainActivity = (MainActivity) getActivity();
        context = container.getContext();
        // Grid View Adapter Settings
        myAdapter = new ImageAdapter(context, iconsArr,settingItems);
        gridView.setAdapter(myAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The position is passed through as it stands. For example, row 2 is "Themes".
                MainActivity.switchActivity(position);
            }
        });

        return rootView;


    }
}
