/*
 * Builds a grid of share options, one cell per icon with the label at the same index; getCount
 * follows the icon array, so the label array must be at least as long. Cells carry no item object
 * and no id, and each call inflates a fresh cell rather than reusing convertView.
 */
package com.syvilin.aikamusiq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;

public class ShareAdapter extends BaseAdapter {
    public Integer iconsArr[];
    public String settingItems[];
    public GlobalClass globalVariable;
    private Context context;

    public ShareAdapter(Context c, Integer icons[], String txt[]) {

        // The application object must be a GlobalClass or this cast throws.
        globalVariable = (GlobalClass) c.getApplicationContext();

        this.iconsArr = icons;
        this.settingItems = txt;
        context = c;
    }

    public int getCount() {
        return iconsArr.length;
    }

    public Object getItem(int position) {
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
        gridView = dInflater.inflate(R.layout.share_grid_item, null);
        ImageView smallIcons = (ImageView) gridView
                .findViewById(R.id.grid_item_image);

        TextView tv = (TextView) gridView.findViewById(R.id.name);
        tv.setText(settingItems[position]);
        // Entries are drawable resource ids, so each must name an existing drawable or
        // setImageResource fails for that cell.
        smallIcons.setImageResource(iconsArr[position]);

        return gridView;
    }
}
