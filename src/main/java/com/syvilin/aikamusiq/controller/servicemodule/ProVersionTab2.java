/*
 * Shows the paid plan with a buy control above a one-group expandable list that states the plan's
 * limit. onCreateView casts the activity to ProVersion and hands it this tab's six-month text view
 * and list view. It places the list's group indicator at the right edge. It also wires the buy
 * image to cancel or start a subscription, depending on the activity's
 * globalVariable.addFreeDetails flag. If that flag is already set when the view is built, the buy
 * image is hidden and a subscribed message replaces the value text. The adapter works like the
 * free-plan tab's: it reads titles, limitArr and iconsArr by group position and keeps its group
 * expanded.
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

public class ProVersionTab2 extends Fragment {


    ExpandableAdapterClass adapter;
    ProVersion proVersion;
    TextView value;
    ImageView Buy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pro_version_2, container, false);
        proVersion = (ProVersion) getActivity();
        // These activity fields now point at this tab's views, replacing any set by an earlier
        // view or by another tab.
        proVersion.proSixMonthDataData = (TextView) rootView.findViewById(R.id.sixMonth);
        proVersion.Allsongs = (ExpandableListView) rootView.findViewById(R.id.Allsongs);

        Buy = (ImageView) rootView.findViewById(R.id.buy);
        // Raw pixel width of the default display, combined with the converted offsets on the next
        // line.
        int width = proVersion.getWindowManager().getDefaultDisplay().getWidth();

        // Places the indicator between 35 and 5 density units from the right edge. For a
        // 1080-pixel display at density 2.0, that gives left 1010 and right 1070.
        proVersion.Allsongs.setIndicatorBounds(width - GetDipsFromPixel(35), width - GetDipsFromPixel(5));
        Buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read when the click happens, not when the listener is set, so the
                // click follows the flag's current value.
                if (proVersion.globalVariable.addFreeDetails) {
                    proVersion.cancelSubscription();
                } else {
                    proVersion.onSixMonthButtonClicked();
                }

            }
        });


        value = (TextView) rootView.findViewById(R.id.sixMonth1);
        // Checked only once while the view is built; a later change to the flag does not hide the
        // buy image or change the text until the view is recreated.
        if (proVersion.globalVariable.addFreeDetails) {
            Buy.setVisibility(View.GONE);
            value.setText("Alredy Subscribed");
        }
        setFolderListItems();

        return rootView;
    }


    /**
     * Multiplies the given value by the display density and rounds to the nearest integer, so the
     * result is in pixels. For example, 35 at density 1.5 gives 52.5 plus 0.5, truncated to 53.
     */
    public int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }


    private void setFolderListItems() {
        adapter = new ExpandableAdapterClass(proVersion);
        proVersion.Allsongs.setVisibility(View.VISIBLE);
        proVersion.Allsongs.setAdapter(adapter);
        proVersion.Allsongs.setFastScrollEnabled(true);
    }

    /**
     * Single group, so only position 0 is used; its child reads: Limit: All features enabled
     * without Advertisement.
     */
    public class ExpandableAdapterClass extends BaseExpandableListAdapter {


        TextView titText, limit, timep;
        ImageButton arrowBtn;
        ImageView iconButton;

        String[] titles = {"Aika Musiq Player pro"};
        String[] limitArr = {"All features enabled without Advertisement"};

        public Integer[] iconsArr = {R.drawable.subscribe};


        private android.app.Activity context;

        public ExpandableAdapterClass(android.app.Activity context) {
            this.context = context;
        }

        @Override
        public Object getChild(int i, int i2) {


            // The child index is ignored because the group has one child, so the text is chosen by
            // group alone.
            return limitArr[i];
        }


        @Override
        public long getChildId(int i, int i2) {
            return i2;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean
                isLastChild, View convertView, ViewGroup parent) {
            // A new row is inflated on every call with no parent and without reusing convertView.
            View rowView = context.getLayoutInflater().inflate(R.layout.proversion_child, null);

            titText = (TextView) rowView.findViewById(R.id.childText);
            limit = (TextView) rowView.findViewById(R.id.facility);
            // The description text is hidden, so only the limit line shows.
            titText.setVisibility(View.GONE);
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
