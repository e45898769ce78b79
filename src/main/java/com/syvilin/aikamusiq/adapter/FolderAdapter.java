/*
 * Binds a list of folder entries to rows that show each folder's name and its count, reusing
 * recycled rows through a view holder stored as the row's tag. The list given to the constructor
 * is kept as filenames, and both the count and each row read from it.
 */
package com.syvilin.aikamusiq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.store.FolderListStore;

import java.util.ArrayList;

public class FolderAdapter extends ArrayAdapter<FolderListStore> {

    public ArrayList<FolderListStore> filenames;
    ViewHolder holder;
    Context context;
    LayoutInflater inflator;
    int FolderPosition = -1;

    public FolderAdapter(Context context, int resource,
                         ArrayList<FolderListStore> files) {
        // The resource id goes only to the superclass; getView inflates its own folder layout.
        super(context, resource, files);

        filenames = files;
        this.context = context;
        inflator = LayoutInflater.from(context);

    }

    public void setPosition(int i) {
        FolderPosition = i;
    }

    @Override
    public int getCount() {
        return filenames.size();
    }

    private class ViewHolder {
        TextView folders;
        TextView count;
        ImageView folder_icon;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // Inflated against the parent without attaching, so the root layout parameters apply
            // and the list view adds the row itself.
            convertView = inflator.inflate(R.layout.mediafolders_list, parent,
                    false);

            holder = new ViewHolder();

            holder.folders = (TextView) convertView
                    .findViewById(R.id.textViewSongName);
            holder.count = (TextView) convertView.findViewById(R.id.totalCount);
            holder.folder_icon = (ImageView) convertView.findViewById(R.id.folder_icon);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        FolderListStore folderListStore = filenames.get(position);
        // Concatenating with an empty string turns the count into a CharSequence, so setText shows
        // it as text whatever its numeric type.
        holder.count.setText("" + filenames.get(position).count);
        holder.folders.setText(folderListStore.getFolders());

        return convertView;
    }

}
