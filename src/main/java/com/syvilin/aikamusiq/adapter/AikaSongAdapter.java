/*
 * Feeds a song list to an Android list view: each row shows title, album and formatted duration,
 * and the row whose id matches the app-wide current song id shows an equalizer and a play/pause
 * button in place of its image. Two list references are kept: products for what is shown and
 * mOriginalValues for the unfiltered set that searches run against. They start as the same list
 * object and part when the filter publishes a match or a sort returns a new list. The app-wide
 * GlobalClass supplies the sort order, favorite lookup, duration text, current song id, pause
 * state and play action.
 */
package com.syvilin.aikamusiq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.EqualizerAnimateView;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.store.FavoriteStore;

import java.util.ArrayList;
import java.util.List;

public class AikaSongAdapter extends ArrayAdapter<FavoriteStore> {
    /**
     * The list every row, the count and each position read; after a matching search it is the
     * filter's result list rather than the full list.
     */
    public List<FavoriteStore> products;
    /**
     * Unfiltered list that searches run against and that add() always grows; the filter copies
     * products into it only if it is null.
     */
    public List<FavoriteStore> mOriginalValues;// Original fetchList
    public GlobalClass globalVariable;
    /**
     * Written by getCurrentSongPos; -1 means the current song is not in products.
     */
    public int songPosition = -1;
    /**
     * Shared by every getView call and repointed each time at the holder of the row being bound,
     * so it only holds meaning during one call.
     */
    ViewHolder holder = null;
    Boolean songIsHere = true;
    /**
     * Set false after a no-match toast so repeated empty searches stay quiet; the next search that
     * matches sets it true again.
     */
    Boolean toast = true;
    private Context context;

    public AikaSongAdapter(Context context, List<FavoriteStore> products) {
        super(context, R.layout.mediasong_list, products);

        // The application object must be a GlobalClass or this cast throws ClassCastException.
        globalVariable = (GlobalClass) context.getApplicationContext();

        // The superclass was handed the list as passed in; only this adapter's own fields take the
        // sorted result. A sort value other than name, date or count keeps the given order.
        if (globalVariable.getSort().equals("name"))
            products = globalVariable.sortListName(products);
        else if (globalVariable.getSort().equals("date"))
            products = globalVariable.sortListDate(products);
        else if (globalVariable.getSort().equals("count"))
            products = globalVariable.sortListCount(products);
        
        this.context = context;
        this.products = products;
        // Both fields start as the same list object, which add() relies on so that a song is not
        // added twice.
        this.mOriginalValues = products;
    }

    /**
     * Reassigns only products, so during a search only the filtered rows are reordered; an unknown
     * sortType keeps the order and still refreshes the view.
     */
    public void changesort(String sortType) {

        if (sortType.equals("name"))
            products = globalVariable.sortListName(products);
        else if (sortType.equals("date"))
            products = globalVariable.sortListDate(products);
        else if (sortType.equals("count"))
            products = globalVariable.sortListCount(products);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.products.size();
    }


    /**
     * Returns the element in the list at the provided position
     */
    @Override
    public FavoriteStore getItem(int position) {
        return products.get(position);
    }

    /**
     * just calls notifyDataSetChanged
     */
    public void notifyMyList() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list view cannot tell rows apart by id.
        return 0;
    }

    /**
     * This method renders the list row view to be returned
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // A recycled row carries its holder as a tag, so the findViewById lookups run only when a
        // row is first inflated.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent, so the layout's root layout parameters are not applied.
            row = inflater.inflate(R.layout.mediasong_list, null);
            holder = new ViewHolder();

            holder.title = (TextView) row.findViewById(R.id.textViewSongName);
            holder.album = (TextView) row.findViewById(R.id.textViewArtist);
            holder.duration = (TextView) row.findViewById(R.id.textViewDuration);
            holder.myImage = (ImageView) row.findViewById(R.id.myImage);
            holder.listItem = (LinearLayout) row.findViewById(R.id.listItem);
            holder.equalizer = (EqualizerAnimateView) row.findViewById(R.id.equalizer_view);
            holder.btnPlay = (ImageButton) row.findViewById(R.id.playBtn);
            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();

        FavoriteStore temp = getItem(position);

        holder.title.setText(products.get(position).getTitle());
        holder.album.setText(products.get(position).getAlbum());
        long duration = products.get(position).getDuration();
        holder.duration.setText(globalVariable.getDuration(duration));

        // The like flag is refreshed from the favorites each time the row is bound, so it follows
        // changes made elsewhere.
        if (globalVariable.checkFavoriteItem(products.get(position)))
            products.get(position).setLike(true);
        else
            products.get(position).setLike(false);

        // Both branches set all three views and the background, because a recycled row may still
        // show another song's playing state.
        if (globalVariable.songId == temp.getId()) {

            holder.myImage.setVisibility(View.GONE);
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.btnPlay.setVisibility(View.VISIBLE);

            // While playing, the button shows pause and the bars animate; while paused, it shows
            // play and the bars stop.
            if (!globalVariable.SONG_PAUSED) {
                holder.btnPlay.setImageResource(R.drawable.pausemm);
                holder.equalizer.animateBars();
            } else {
                holder.btnPlay.setImageResource(R.drawable.playmm);
                holder.equalizer.stopBars();
            }
            row.setBackgroundResource(R.drawable.glass_box);
        } else {

            holder.myImage.setVisibility(View.VISIBLE);
            holder.equalizer.setVisibility(View.GONE);
            holder.btnPlay.setVisibility(View.GONE);

            row.setBackgroundResource(R.color.trans);

        }

        // A fresh listener is attached on every bind; it calls the shared play action without
        // using the position, since only the current song's row shows the button.
        holder.btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                globalVariable.playFunc();

            }
        });
        return row;

    }

    /**
     * class for view holder
     */
    public class ViewHolder {
        TextView title;
        TextView album;
        TextView duration;
        ImageView myImage;
        LinearLayout listItem;
        EqualizerAnimateView equalizer;
        ImageButton btnPlay;
    }

    /**
     * Adds to the unfiltered list, and to the shown list too while a search has replaced it.
     */
    @Override
    public void add(FavoriteStore object) {
        // The song goes into the unfiltered list first; when products is that same object the
        // second add is skipped. Example: before any search both fields hold one list of 10 songs,
        // so the count becomes 11, not 12.
        mOriginalValues.add(object);
        if (products != mOriginalValues)
            products.add(object);
        notifyDataSetChanged();
    }

    /**
     * Points both fields at updatedList, which drops any active search; the superclass's own list
     * is not changed.
     */
    public void removeItem(List<FavoriteStore> updatedList) {
        products = updatedList;
        mOriginalValues = updatedList;
        notifyDataSetChanged();
    }

    /**
     * Scans products from index 0 and returns the first row whose id matches the current song id,
     * or -1; during a search the index counts only the filtered rows.
     */
    public int getCurrentSongPos() {

        songPosition = -1;

        for (int i = 0; i < products.size(); i++) {
            FavoriteStore temp = getItem(i);
            if (globalVariable.songId == temp.getId()) {
                songPosition = i;
                break;
            }
        }
        return songPosition;

    }

    /**
     * Custom Filter implementation for custom fetchList custom filter
     */
    public Filter getFilter() {
        // A new Filter is returned on each call; performFiltering runs off the main thread and
        // publishResults on it, and both read and write this adapter's fields.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Replaces the list the adapter shows with the filtered list and
                // refreshes the view. When nothing matches, the "No results found"
                // toast is shown only once until a search matches again.
                if (results.count > 0) {
                    toast = true;
                    products = (ArrayList<FavoriteStore>) results.values;
                    notifyDataSetChanged();
                } else {
                    // products is left as is, so the rows of the last successful search stay
                    // listed; with an empty unfiltered list, even a cleared search ends up here.
                    if (toast) {
                        toast = false;
                        Toast.makeText(context, "No results found",
                                Toast.LENGTH_SHORT).show();
                    }

                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults returnFilterResults = new FilterResults();
                ArrayList<FavoriteStore> returnList = new ArrayList<FavoriteStore>();
                // Keeps a copy of the unfiltered fetchList so that an empty
                // constraint resets the view to the full fetchList.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<FavoriteStore>(products);
                }

                if (constraint == null || constraint.length() == 0) {

                    // The unfiltered list object itself is published, so after a search is cleared
                    // products and mOriginalValues are the same list again.
                    returnFilterResults.count = mOriginalValues.size();
                    returnFilterResults.values = mOriginalValues;
                } else {
                    // keeps every element whose title and album contain
                    // the input string, ignoring case
                    String filtString = constraint.toString().toLowerCase();

                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        // Title and album are joined with no separator, so a match can span both.
                        // Example: title "Blue", album "Sky" and search "eSk" give "bluesky",
                        // which contains "esk", so the song is kept.
                        String check = (mOriginalValues.get(i).getTitle() + mOriginalValues.get(i).getAlbum()).toLowerCase();

                        if (check.contains(filtString)) {
                            returnList.add(mOriginalValues.get(i));
                        }
                    }
                    // sets all the results in a FilterResults object
                    returnFilterResults.count = returnList.size();
                    returnFilterResults.values = returnList;

                }
                return returnFilterResults;

            }

        };
    }
}
