/*
 * Backs a song-selection list where each row shows a FavoriteStore's title and album with a
 * checkbox. Unticking a row records its title in removedItems, a list shared by reference with the
 * SongFilterActivity that built the adapter. A text filter narrows the shown songs by title plus
 * album, while mOriginalValues keeps the full list so clearing the text restores it. The row whose
 * id equals globalVariable.songId is highlighted and shows a play/pause button, whose click runs
 * playFunc to pause, resume or start MediaService through shared GlobalClass state.
 */
package com.syvilin.aikamusiq.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.servicemodule.ProVersion;
import com.syvilin.aikamusiq.controller.settingsmodule.SongFilterActivity;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;

import java.util.ArrayList;
import java.util.List;

public class SongFiltAdapter extends ArrayAdapter<FavoriteStore> {
    /**
     * Rows currently displayed; starts as the same list object as mOriginalValues and is replaced
     * by each non-empty filter result.
     */
    public List<FavoriteStore> songs;
    /**
     * Unfiltered source that every search runs over; it is the caller's list itself, not a copy.
     */
    public List<FavoriteStore> mOriginalValues;
    public GlobalClass globalVariable;
    /**
     * The constructor replaces this empty list with the activity's own list, so titles added or
     * removed here are seen by the activity.
     */
    public ArrayList<String> removedItems =new ArrayList<String>();

    Context context;
    /**
     * Row widgets are reassigned on every getView call, so they point only at the most recently
     * built row.
     */
    TextView title, album;
    ImageView myImage;
    CheckBox checkBox;
    ImageButton btnPlay;
    SongFilterActivity activity;
    /**
     * Lets the "No results found" toast show once per run of empty results; only a search that
     * finds something rearms it.
     */
    Boolean toast=true;
    LinearLayout listItem;

    public SongFiltAdapter(SongFilterActivity context, int resource, List<FavoriteStore> items,ArrayList<String> unCheckedItems) {
        super(context, resource, items);
        this.globalVariable=context.globalVariable;
        this.songs = items;
        this.context=context.context;
        this.activity=context;
        this.mOriginalValues=items;
        this.removedItems =unCheckedItems;
    }
    @Override
    public int getCount() {
        return songs.size();
    }
    @Override
    public FavoriteStore getItem(int position) {
        return songs.get(position);
    }
    public void notifyMyList(){
        notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults result) {
                // An empty result leaves songs and the visible rows as they were instead of
                // showing an empty list.
                if (result.count > 0) {
                    toast=true;
                    songs = (ArrayList<FavoriteStore>) result.values;
                    notifyDataSetChanged();
                }else if(toast){
                    toast=false;
                    Toast.makeText(SongFiltAdapter.this.context,"No results found",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                List<FavoriteStore> filteredArrayNames = new ArrayList<FavoriteStore>();
                // mOriginalValues is set in the constructor, so this copy of songs is made only if
                // it was later set to null.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<FavoriteStore>(songs);
                }
                // A null or empty query returns the full list; if that list is itself empty,
                // publishResults treats it as no match.
                if (constraint == null || constraint.length() == 0) {
                    result.count = mOriginalValues.size();
                    result.values = mOriginalValues;
                } else {
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        // Title and album are joined with no separator and both sides are
                        // lowercased, so a query can match across the join: "Blue" plus "Sky"
                        // gives "bluesky", which contains "esk".
                        String dataNames = mOriginalValues.get(i).getTitle()+mOriginalValues.get(i).getAlbum();
                        if (dataNames.toLowerCase().contains(constraint.toString())) {
                            filteredArrayNames.add(mOriginalValues.get(i));
                        }
                    }
                    result.count = filteredArrayNames.size();
                    result.values = filteredArrayNames;
                }
                return result;
            }
        };
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so all row state below
        // is set from scratch.
        LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.song_checkbox, null);

        title = (TextView)view.findViewById(R.id.textViewSongName);
        album = (TextView)view.findViewById(R.id.textViewArtist);
        myImage = (ImageView)view.findViewById(R.id.myImage);
        listItem = (LinearLayout) view.findViewById(R.id.listItem);
        btnPlay=(ImageButton)view.findViewById(R.id.playBtn);
        checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
        title.setText(songs.get(position).getTitle());
        album.setText(songs.get(position).getAlbum());

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playFunc();
            }
        });
        FavoriteStore store = songs.get(position);
        // Only the playing song's row gets the highlight and a visible button, showing the pause
        // icon while playing and the play icon while paused.
        if (globalVariable.songId==store.getId()){
                view.setBackgroundResource(R.drawable.glass_box);
                myImage.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            if(globalVariable.SONG_PAUSED==false){
                btnPlay.setImageResource(R.drawable.pausemm);
            }else
            if(globalVariable.SONG_PAUSED==true){
                btnPlay.setImageResource(R.drawable.playmm);
            }
        }else {
                myImage.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
                view.setBackgroundResource(R.color.trans);
        }

            // A song starts ticked unless its exact title is in removedItems, so songs sharing a
            // title share one tick state.
            boolean flag=true;
            if(removedItems.size()>0){
                for (int i=0;i<removedItems.size();i++){
                    if(removedItems.get(i).equals(store.getTitle())){
                        flag= false;
                        break;
                    }else flag=true;
                }
            }
            checkBox.setChecked(flag);


        // Attached after setChecked, so setting the initial state adds or removes nothing; either
        // direction reveals the activity's done button and marks the selection as changed.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    removedItems.remove(songs.get(position).getTitle());
                    activity.doneBtn.setVisibility(View.VISIBLE);
                    activity.checked=true;
                } else {
                    removedItems.add(songs.get(position).getTitle());
                    activity.doneBtn.setVisibility(View.VISIBLE);
                    activity.checked=true;
                }
            }
        });


        return view;
    }
//Proversion check
    public void showProAlert(String message) {

        // Positive button opens the ProVersion activity; negative button only dismisses the
        // dialog.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle("Subscribe Pro version");

        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton("Go to Proversion", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent openProVersion=new Intent(activity.getApplicationContext(), ProVersion.class);
                        activity.startActivity(openProVersion);

                    }
                })
                .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Toggles on globalVariable.SONG_PAUSED: while playing it pauses, while paused it resumes, but
     * only when PLAY_SONGS_LIST has songs; otherwise it shows a toast.
     */
    public void playFunc(){
        if(globalVariable.SONG_PAUSED==false){
            if (globalVariable.PLAY_SONGS_LIST!=null&&globalVariable.PLAY_SONGS_LIST.size()>0){
                globalVariable.pauseControl(activity.getApplicationContext());
            }else
                Toast.makeText(context, "No songs to play", Toast.LENGTH_SHORT).show();
        }else
        if (globalVariable.PLAY_SONGS_LIST!=null&&globalVariable.PLAY_SONGS_LIST.size()>0){

            // When MediaService is not running it is started rather than sent a play command; both
            // branches clear SONG_PAUSED so the next row render shows the pause icon.
            boolean isServiceRunning = globalVariable.isServiceRunning(MediaService.class.getName(), context.getApplicationContext());
            if(isServiceRunning==false){
                Intent intent = new Intent(context.getApplicationContext(), MediaService.class);
                context.startService(intent);
                globalVariable.SONG_PAUSED=false;
            }
            else{
                globalVariable.playControl(context.getApplicationContext());
                globalVariable.SONG_PAUSED=false;
            }
        }else
            Toast.makeText(context, "No songs to play", Toast.LENGTH_SHORT).show();
    }

}
