/*
 * Shows a single plan entry, the free edition, as a one-group expandable list whose child row
 * states the plan's limit. onCreateView inflates the same layout the feature tab uses and stores
 * the list view in the hosting ProVersion activity's Allsongs field. It then attaches a new
 * adapter through setFolderListItems. The adapter reads titles, limitArr and iconsArr by group
 * position. It hides the description text, shows only the limit line, and expands its group
 * whenever the header is drawn.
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

public class ProVersionTab1 extends Fragment {


    ExpandableAdapterClass adapter;
    public Map<String, String> myCollections = new LinkedHashMap<String, String>();
    ProVersion proVersion;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pro_version_1, container, false);
        proVersion = (ProVersion) getActivity();
        // Overwrites the activity's shared Allsongs field, so after this tab's view is created the
        // activity refers to this list rather than another tab's.
        proVersion.Allsongs = (ExpandableListView) rootView.findViewById(R.id.Allsongs);

        setFolderListItems();

        return rootView;
    }

    private void setFolderListItems() {
        // A new adapter is created each time the view is built, so nothing from an earlier view is
        // reused.
        adapter = new ExpandableAdapterClass(proVersion);
        proVersion.Allsongs.setVisibility(View.VISIBLE);
        proVersion.Allsongs.setAdapter(adapter);
        proVersion.Allsongs.setFastScrollEnabled(true);


    }


    /**
     * Each array has one entry, so getGroupCount is 1 and only position 0 is used. The
     * odd-position gray shading applies only if more entries are added.
     */
    public class ExpandableAdapterClass extends BaseExpandableListAdapter {



        TextView titText, limit, timep;
        ImageButton  arrowBtn;
        ImageView iconButton;

        String[] titles = {"Aika Musiq Player free"};
        String[] limitArr = {"All features enabled with Advertisement"};


        public Integer[] iconsArr = {R.drawable.subscribe};


        private android.app.Activity context;

        public ExpandableAdapterClass(android.app.Activity context) {
            this.context = context;
        }

        @Override
        public Object getChild(int i, int i2) {


            // The child index is ignored; the group's single child shows that group's limit text.
            return limitArr[i];
        }


        @Override
        public long getChildId(int i, int i2) {
            return i2;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean
                isLastChild, View convertView, ViewGroup parent) {
            // A fresh row is inflated per call with no parent and without reusing convertView.
            View rowView = context.getLayoutInflater().inflate(R.layout.proversion_child, null);

            titText = (TextView) rowView.findViewById(R.id.childText);
            limit = (TextView) rowView.findViewById(R.id.facility);
            titText.setVisibility(View.GONE);
            // The label is joined to the text, so group 0 reads: Limit: All features enabled with
            // Advertisement.
            limit.setText("Limit: " + limitArr[groupPosition]);

            if (groupPosition % 2 == 1) {
                rowView.setBackgroundColor(getResources().getColor(R.color.transgray));
            }

            return rowView;

        }

        @Override
        public int getChildrenCount(int groupPosition) {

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

            // The group is expanded every time its header is drawn, so the toggle arrow is hidden.
            arrowBtn.setVisibility(View.GONE);
            return rowView;

        }

        @Override
        public boolean hasStableIds() {

            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }


}
