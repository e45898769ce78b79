/*
 * Feeds the play queue to a list view: each row shows title, album and duration, and the row whose
 * id matches the app-wide current song id swaps its image for an equalizer and a play/pause
 * button. products is what the rows show and mOriginalValues the unfiltered queue. Both start as
 * the same list handed to the superclass, and a search that matches replaces products with its own
 * result list. add and remove go through the superclass and touch products as well only while a
 * separate search result is shown, and each change ends with a view refresh.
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
import com.syvilin.aikamusiq.util.MFavoritePreference;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the play queue. Unlike AikaSongAdapter, it does not sort at construction or
 * change the row background.
 */
public class QueueSongsAdapter extends ArrayAdapter<FavoriteStore> {

    /**
     * The list that rows, the count and positions read; it is replaced by the filter result when a
     * search matches, or by a sort result.
     */
    public List<FavoriteStore> products;
    /**
     * Unfiltered queue that searches run against and that an empty search restores.
     */
    public List<FavoriteStore> mOriginalValues;// Original Values
    public GlobalClass globalVariable;
    /**
     * Repointed at the holder of whichever row getView bound last.
     */
    ViewHolder holder = null;
    MFavoritePreference favoritePreference;
    private Context context;


    public QueueSongsAdapter(Context context, List<FavoriteStore> products) {
        super(context, R.layout.playselect_list, products);

        this.context = context;

        // Both fields and the superclass start with one shared list object, which add and remove
        // depend on.
        this.mOriginalValues = products;
        this.products = products;

        favoritePreference = new MFavoritePreference();
        // The application object must be a GlobalClass or this cast throws.
        globalVariable = (GlobalClass) context.getApplicationContext();

    }


    @Override
    public int getCount() {
        return this.products.size();
    }

    /**
     * Returns the holder of the row bound most recently, or null before any row is bound; it is
     * not tied to a position.
     */
    public ViewHolder getViewHolder() {
        return holder;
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
        // Every row reports id 0.
        return 0;
    }

    /**
     * Reassigns only products, so during a search only the filtered rows are reordered; an unknown
     * sortType keeps the order and still refreshes.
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

    /**
     * This method renders the list row view to be returned
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // Recycled rows bring their holder as a tag, so the view lookups run once per inflated
        // row.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates queuesong_lists rather than the playselect_list layout given to the
            // superclass, with a null parent.
            row = inflater.inflate(R.layout.queuesong_lists, null);
            holder = new ViewHolder();

            holder.title = (TextView) row.findViewById(R.id.textViewSongName);
            holder.album = (TextView) row.findViewById(R.id.textViewArtist);
            holder.duration = (TextView) row.findViewById(R.id.textViewDuration);
            holder.listItem = (LinearLayout) row.findViewById(R.id.listItem);
            holder.myImage = (ImageView) row.findViewById(R.id.myImage);
            holder.equalizer = (EqualizerAnimateView) row.findViewById(R.id.equalizer_view);
            holder.btnPlay = (ImageButton) row.findViewById(R.id.playBtn);
            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();


        holder.title.setText(products.get(position).getTitle());
        holder.album.setText(products.get(position).getAlbum());

        long duration = products.get(position).getDuration();
        holder.duration.setText(globalVariable.getDuration(duration));

        // Both branches set all three views' visibility, because a recycled row may still show
        // another song's state.
        if (globalVariable.songId == products.get(position).getId()) {

            holder.myImage.setVisibility(View.GONE);
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.btnPlay.setVisibility(View.VISIBLE);

            // The button shows pause while playing and play while paused, and the equalizer
            // animates only while playing.
            if (!globalVariable.SONG_PAUSED) {
                holder.btnPlay.setImageResource(R.drawable.pause_black_36x36);
                holder.equalizer.animateBars();
            } else {
                holder.btnPlay.setImageResource(R.drawable.play_arrow_black_36x36);
                holder.equalizer.stopBars();
            }
        } else {

            holder.myImage.setVisibility(View.VISIBLE);
            holder.equalizer.setVisibility(View.GONE);
            holder.btnPlay.setVisibility(View.GONE);

        }

        // Reattached on each bind; the tap runs the shared play action and does not use the row
        // position.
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
     * Custom Filter implementation for custom fetchList custom filter
     */
    public Filter getFilter() {
        // performFiltering runs off the main thread and publishResults on it; each call returns a
        // new Filter.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Replaces the list the adapter shows with the filtered list and
                // refreshes the view; when nothing matches, a toast is shown.
                if (results.count > 0) {
                    // On no match, products keeps the previous result, and the toast appears on
                    // every such search because there is no once-only flag.
                    products = (ArrayList<FavoriteStore>) results.values;
                    notifyDataSetChanged();
                } else
                    Toast.makeText(context, "No results found",
                            Toast.LENGTH_SHORT).show();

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

                    returnFilterResults.count = mOriginalValues.size();
                    // Publishing the unfiltered list itself makes products and mOriginalValues one
                    // object again, so add and remove stop touching products separately; if the
                    // queue is empty the count is 0 and publishResults shows the toast.
                    returnFilterResults.values = mOriginalValues;
                } else {
                    // keeps every element whose title and album contain
                    // the input string, ignoring case
                    String filtString = constraint.toString().toLowerCase();

                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        // Joined with no separator, so a search can match across the title and
                        // album. Example: title "Night", album "Owl" and search "tow" check
                        // "nightowl" and keep the song.
                        String check = (mOriginalValues.get(i).getTitle() + mOriginalValues.get(i).getAlbum()).toLowerCase();

                        if (check.contains(filtString)) {
                            // The original objects are kept, so the rows keep their real ids and
                            // every field.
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

    @Override
    public void add(FavoriteStore object) {
        // super.add appends to the list the superclass was built with, which mOriginalValues still
        // refers to; the second add reaches the shown list only while it is a separate search
        // result. Example: a 5-song queue filtered to 2 rows becomes 6 songs with 3 rows shown.
        super.add(object);
        // Until a search replaces it, products is the superclass list itself.
        if (products != mOriginalValues)
            products.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(FavoriteStore object) {
        // Mirrors add: the superclass removes from the shared queue list, and a separate search
        // list drops the song too; with duplicates, only the first equal entry leaves each list.
        super.remove(object);
        if (products != mOriginalValues)
            products.remove(object);
        notifyDataSetChanged();
    }
}
