package com.syvilin.aikamusiq.controller.settingsmodule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import com.syvilin.aikamusiq.R;

/**
 * The colour tab. Each cell offers a title bar colour (ColorModel.pcolor) over its heading colour
 * (scolor); a pick keeps its position in titleCount, is saved with addColor, set on GlobalClass and
 * painted on the title bar and the tabs. titleCount -1 means no pick: the image themes' default.
 */
public class ThemesTab2 extends Fragment {

    ThemesActivity themes;
    GridView colorGrid;
    ColorAdapter adapter;
    /**
     * Position of the ticked cell, -1 for none.
     */
    int checkedPos = -1;
    /**
     * Read by position together; both hold colour resource ids.
     */
    public int[] primaryColors = {
            R.color.themes_p_red, R.color.themes_p_pink, R.color.themes_p_purple, R.color.themes_p_indigo,
            R.color.themes_p_teal, R.color.themes_p_green, R.color.themes_p_orange, R.color.themes_p_brown
    };
    public int[] secondaryColors = {
            R.color.themes_s_red, R.color.themes_s_pink, R.color.themes_s_purple, R.color.themes_s_indigo,
            R.color.themes_s_teal, R.color.themes_s_green, R.color.themes_s_orange, R.color.themes_s_brown
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.themesview2, parent, false);
        themes = (ThemesActivity) getActivity();
        checkedPos = themes.globalVariable.getColorModel().titleCount;
        colorGrid = (GridView) rootView.findViewById(R.id.colorGrid);
        adapter = new ColorAdapter(inflater);
        colorGrid.setAdapter(adapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
                themes.data = themes.globalVariable.getColorModel();
                themes.data.pcolor = primaryColors[position];
                themes.data.scolor = secondaryColors[position];
                themes.data.titleCount = position;
                themes.globalVariable.setColorModel(themes.data);
                themes.sharedPreference.addColor(themes.getApplicationContext(), themes.data);
                themes.title.setBackgroundColor(ContextCompat.getColor(themes, themes.data.pcolor));
                themes.tabLayout.setBackgroundColor(ContextCompat.getColor(themes, themes.data.pcolor));
                checkedPos = position;
                adapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    /**
     * Clears the tick; ThemesTab1 calls it when an image theme puts the default colours back.
     */
    public void checkCheckboxView() {
        checkedPos = -1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class ColorAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public ColorAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        public int getCount() {
            return primaryColors.length;
        }

        public Object getItem(int position) {
            return primaryColors[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.themes_color_item, parent, false);
            }
            convertView.findViewById(R.id.primaryColor).setBackgroundColor(ContextCompat.getColor(themes, primaryColors[position]));
            convertView.findViewById(R.id.secondaryColor).setBackgroundColor(ContextCompat.getColor(themes, secondaryColors[position]));
            ((CheckBox) convertView.findViewById(R.id.colorCheck)).setChecked(position == checkedPos);
            return convertView;
        }
    }
}
