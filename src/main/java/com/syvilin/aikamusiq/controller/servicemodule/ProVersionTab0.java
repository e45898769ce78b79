/*
 * Shows a fixed list of feature names, each with one description row, inside an expandable list
 * that the hosting ProVersion activity owns. onCreateView inflates the layout, casts the activity
 * to ProVersion and stores the found list view in that activity's Allsongs field.
 * setFolderListItems then attaches a new ExpandableAdapterClass to that list. The adapter reads
 * three parallel arrays by group position and builds a fresh row view on every call. Because each
 * group header expands its own group as it is drawn, every description stays open and the arrow
 * button is hidden.
 */
package com.syvilin.aikamusiq.controller.servicemodule;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProVersionTab0 extends Fragment {


    ExpandableAdapterClass adapter;
    public Map<String, String> myCollections = new LinkedHashMap<String, String>();
    ProVersion proVersion;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pro_version_1, container, false);
        // The cast requires the hosting activity to be ProVersion; the list view is kept in the
        // activity's Allsongs field, which the other tabs also overwrite when they create their
        // views.
        proVersion = (ProVersion) getActivity();
        proVersion.Allsongs = (ExpandableListView) rootView.findViewById(R.id.Allsongs);

        // Must run after Allsongs is assigned, because it configures that field.
        setFolderListItems();

        return rootView;
    }

    private void setFolderListItems() {
        adapter = new ExpandableAdapterClass(proVersion);
        proVersion.Allsongs.setVisibility(View.VISIBLE);
        proVersion.Allsongs.setAdapter(adapter);
        proVersion.Allsongs.setFastScrollEnabled(true);
    }


    /**
     * Each group is one feature: getGroupCount is titles.length, so positions 0 to 8 index titles,
     * descriptions and iconsArr together, and each group has exactly one child that shows that
     * group's description.
     */
    public class ExpandableAdapterClass extends BaseExpandableListAdapter {


        TextView titText, limit, timep;
        ImageButton arrowBtn;
        ImageView iconButton;

        String[] titles = {"Sleep Timer", "Themes", "Ringtone Cutter", "Scheduled Play", "Karaoke Record", "Audio Record", "Folder Filter", "Song Filter", "Equalizer"};

        String[] descriptions = {"Sleep Timer let you fall asleep to your favourite music. Set Sleep timer to stop the App after a defined time to save battery.",
                "You can use  our existing themes or you can add from your gallery. Also you can download different themes from our paid themes.",
                "It has inbuilt ringtone cutter.Make your own MP3 ringtone fast and easy with this app. You can edit and trim the best part of your audio.",
                "You can schedule a song or group of songs for a particular time,that will automatically play on that time. you can enable/disable,edit and you can set repeat for week days.",
                "start singing along with karaoke music to get a song with your own voice.",
                "Record voice and sound with superior sound recording and playback. Recording and saving audio files became significantly easier once all audio was recorded into sound files.",
                "You can filter the folder that has audio file based on need. This will not allow filtered folder and filtered folder songs to  appear in our application.",
                "You can filter the song based on need. This will not allow filtered songs to appear in our application.",
                "Aika Music Player allows you to adjust your sound volume with a five-band mini_equalizer. It provides 9 professional music genres presets for your choice, they are Hip-hop, Rock, Dance, Pop, Latin, Metal, Classical etc."};

        /**
         * Indexed by group position alongside titles; with nine groups only the first nine entries
         * are read.
         */
        public Integer[] iconsArr = {R.drawable.clock_48x48_white, R.drawable.theme_48x48_white, R.drawable.ringtone_cutter_48x48_white, R.drawable.scheduled_48x48_white, R.drawable.karoke_48x48_white, R.drawable.audio_record_48x48_white, R.drawable.folder_filter_48x48_white, R.drawable.song_filter_48x48_white, R.drawable.eq_48x48_white, R.drawable.subscribe};


        private android.app.Activity context;

        public ExpandableAdapterClass(android.app.Activity context) {
            this.context = context;
        }

        @Override
        public Object getChild(int i, int i2) {
            return descriptions[i];
        }


        @Override
        public long getChildId(int i, int i2) {
            // With one child per group this is 0 for every child; hasStableIds returning true
            // depends on these position-based ids matching the fixed arrays.
            return i2;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean
                isLastChild, View convertView, ViewGroup parent) {
            // A new row is inflated on each call with no parent and without reusing convertView,
            // so every call builds a fresh view.
            View rowView = context.getLayoutInflater().inflate(R.layout.proversion_child, null);

            titText = (TextView) rowView.findViewById(R.id.childText);
            limit = (TextView) rowView.findViewById(R.id.facility);
            titText.setText(descriptions[groupPosition]);
            // The facility line is hidden in this tab, so only the description shows.
            limit.setVisibility(View.GONE);

            // Odd groups are shaded on both the title row and its child. For example, group 3
            // (Scheduled Play) and its description share the gray, while group 2 stays plain. The
            // getResources call here is the fragment's.
            if (groupPosition % 2 == 1) {
                rowView.setBackgroundColor(getResources().getColor(R.color.transgray));
            }

            return rowView;

        }

        @Override
        public int getChildrenCount(int i) {

            return 1;
        }

        @Override
        public Object getGroup(int i) {

            return titles[i];
        }

        @Override
        public int getGroupCount() {

            return titles.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.proversion_parent, null);

            timep = (TextView) rowView.findViewById(R.id.parentText);
            arrowBtn = (ImageButton) rowView.findViewById(R.id.arrowButton);
            iconButton = (ImageView) rowView.findViewById(R.id.icon_button);
            iconButton.setImageResource(iconsArr[groupPosition]);
            timep.setText(titles[groupPosition]);


            if (groupPosition % 2 == 1) {
                rowView.setBackgroundColor(getResources().getColor(R.color.transgray));
            }


            ((ExpandableListView) parent).expandGroup(groupPosition);

            // The group is expanded each time its header is drawn, so every description stays open
            // and the toggle arrow is not needed.
            arrowBtn.setVisibility(View.GONE);
            return rowView;

        }

        @Override
        public boolean hasStableIds() {

            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows report as selectable, but this adapter attaches no click handling to
            // them.
            return true;
        }
    }


}
