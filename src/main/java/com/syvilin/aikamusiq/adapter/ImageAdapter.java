/*
 * Fills a grid with one cell per icon, each showing the icon, the label at the same index, and a
 * cancel button that only the cell at position 1 shows while the shared timer flag is on. Pressing
 * it turns the timer off, hides the main screen's timer text, cancels the shared counter and
 * redraws the grid so the button disappears. getCount follows the icon array, so the label array
 * must be at least as long.
 */
package com.syvilin.aikamusiq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.homemodule.MainActivity;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;

public class ImageAdapter extends BaseAdapter {
    public Integer iconsArr[];
    public String settingItems[];
    public GlobalClass globalVariable;
    private Context context;

    public ImageAdapter(Context c, Integer icons[], String txt[]) {

        globalVariable = (GlobalClass) c.getApplicationContext();
        this.iconsArr = icons;
        this.settingItems = txt;
        context = c;
    }

    public int getCount() {
        return iconsArr.length;
    }

    public Object getItem(int position) {
        // Items carry no data object and every id is 0; the grid is driven by position alone.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // inflates a new grid item view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;
        LayoutInflater dInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridView = dInflater.inflate(R.layout.grid_item, null);
        ImageView smallIcons = (ImageView) gridView
                .findViewById(R.id.grid_item_image);
        TextView tv = (TextView) gridView.findViewById(R.id.name);
        final Button btn = (Button) gridView.findViewById(R.id.button2);
        // Hidden by default so that only the timer cell, checked below, can show it.
        btn.setVisibility(View.GONE);
        // The cancel button appears only on the Sleep Timer cell (FragmentGrid's row 1), and only
        // while the timer flag is set.
        if (globalVariable.timer && position == 1)
            btn.setVisibility(View.VISIBLE);
        tv.setText(settingItems[position]);
        smallIcons.setImageResource(iconsArr[position]);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is cleared before the refresh so the rebuilt cell at position 1 hides
                // this button again.
                globalVariable.setTimer(false);

                MainActivity.timerText.setVisibility(View.GONE);

                globalVariable.aCounter.cancel();

                notifyDataSetChanged();

            }
        });

        return gridView;
    }
}
