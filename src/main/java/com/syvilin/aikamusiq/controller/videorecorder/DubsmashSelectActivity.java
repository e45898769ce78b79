/*
 * Shows the device's songs in a searchable, sortable list and, when one is picked, opens the video
 * recorder for it once camera permission is granted. onCreate checks external storage, binds an
 * adapter over the shared ALL_SONGS list and wires the search, sort and jump-to-song buttons. A
 * tap maps the visible row to its ALL_SONGS index, keeps it in selectedPos and runs the permission
 * flow; onRequestPermissionsResult or the return from the settings screen then resumes recording
 * with that index. A long press opens a menu to play, record or delete the song. Play writes the
 * index into the shared GlobalClass state and starts or signals MediaService, and onResume
 * installs the handler through which that state reports back.
 */
package com.syvilin.aikamusiq.controller.videorecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.AikaSongAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.servicemodule.ProVersion;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class DubsmashSelectActivity extends ListActivity {

    /**
     * Request code whose RESULT_OK is passed on to this activity's own caller in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 1;
    private AikaSongAdapter mAdapter;
    /**
     * Set in onCreate and reused to inflate the sort and long-press dialog layouts.
     */
    private LayoutInflater inflater = null;
    Context cont;
    public GlobalClass globalVariable;
    AdView myAdView;
    AdRequest adRequest;
    FrameLayout mainview;
    /**
     * Holds whichever dialog was created last, the sort dialog or the long-press menu; each
     * dialog's close and option handlers dismiss through this field.
     */
    AlertDialog myDialogs;
    ImageButton sort, gotoSong, search, removeSearch;
    RelativeLayout titlebar;
    LinearLayout searchLay;
    EditText inputSearch;
    LinearLayout mainlayout;
    TextView titlePlaylist;
    MFavoritePreference sharedPreference;
    /**
     * Single-entry array, so index 0 is the permission checked everywhere and the array is passed
     * as-is to requestPermissions.
     */
    String[] cameraPermission=new String[]{Manifest.permission.CAMERA};
    /**
     * Song chosen for recording, kept so permission callbacks that arrive later can start the
     * recorder; -1 until a song is picked.
     */
    public int selectedPos=-1;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        cont = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String status = Environment.getExternalStorageState();
        // The read-only and shared states are tested before the general not-mounted test, so each
        // gets its own message; for example MEDIA_SHARED shows sdcard_shared rather than
        // no_sdcard.
        if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            // Returning before setContentView leaves every view and globalVariable null; onResume
            // relies on that null, and the alert's OK button finishes the activity.
            showFinalAlert(getResources().getText(R.string.sdcard_readonly));
            return;
        }
        if (status.equals(Environment.MEDIA_SHARED)) {
            showFinalAlert(getResources().getText(R.string.sdcard_shared));
            return;
        }
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            showFinalAlert(getResources().getText(R.string.no_sdcard));
            return;
        }
        setContentView(R.layout.rgmedia_select);
        globalVariable = (GlobalClass) getApplicationContext();
        myAdView = (AdView) findViewById(R.id.adView);
        mainview = (FrameLayout) findViewById(R.id.mainlay);
        titlebar = (RelativeLayout) findViewById(R.id.title);
        search = (ImageButton) findViewById(R.id.search);
        sort = (ImageButton) findViewById(R.id.sort);
        gotoSong = (ImageButton) findViewById(R.id.gotoSong);
        removeSearch = (ImageButton) findViewById(R.id.icon6);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        searchLay = (LinearLayout) findViewById(R.id.searchLay);
        mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
        titlePlaylist = (TextView) findViewById(R.id.titlePlaylist);
        titlePlaylist.setText("Select Audio");
        // The adapter starts from ALL_SONGS; filtering and sorting change what it shows, so row
        // positions need not match ALL_SONGS indexes.
        mAdapter = new AikaSongAdapter(this, globalVariable.ALL_SONGS);
        setListAdapter(mAdapter);
        getListView().setItemsCanFocus(true);
        sharedPreference= new MFavoritePreference();
        // Ad-free status comes from preferences before any ad code runs; the search buttons and
        // onResume read this flag.
        globalVariable.addFreeDetails=sharedPreference.getAddetails(getApplicationContext());
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // products holds the rows currently shown, so a filtered position is turned back
                // into an ALL_SONGS index by equality; for example, with a search showing three
                // songs, tapping row 1 whose song sits at ALL_SONGS index 42 passes 42.
                startRingdroidEditor(globalVariable.ALL_SONGS.indexOf(mAdapter.products.get(position)));
            }
        });
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                String title = mAdapter.products.get(position).getTitle();
                // songId is taken from the visible row before the position is remapped, so it
                // names the pressed song even when an earlier title is a duplicate.
                globalVariable.songId = mAdapter.products.get(position).getId();
                // The loop does not break, so the last matching title wins: with one title at
                // indexes 4 and 9, position becomes 9.
                for (int i = 0; i < mAdapter.mOriginalValues.size(); i++) {
                    if (mAdapter.mOriginalValues.get(i).getTitle().equals(title)) position = i;
                }
                showLongClickAlert(position);
                return true;
            }
        });
        gotoSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = mAdapter.getCurrentSongPos();
                // The adapter reports -1 when it has no current song, and the list is left where
                // it is.
                if (pos != -1) getListView().setSelection(pos);
            }
        });
        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortOverlay();
            }
        });
        removeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlebar.setVisibility(View.VISIBLE);
                searchLay.setVisibility(View.GONE);
                // Clearing the text fires the TextWatcher, which filters with an empty string so
                // the full list comes back.
                inputSearch.setText("");
                inputSearch.clearFocus();
                InputMethodManager imm = (InputMethodManager) cont.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the token of the pressed button's window.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                mainlayout.setLayoutParams(lp);
                // The banner comes back only for users without the ad-free flag, and a fresh
                // request is loaded each time.
                if (!globalVariable.addFreeDetails) {
                    myAdView.setVisibility(View.VISIBLE);
                    adRequest = new AdRequest.Builder().build();
                    myAdView.loadAd(adRequest);
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlebar.setVisibility(View.GONE);
                searchLay.setVisibility(View.VISIBLE);
                inputSearch.requestFocus();
                // The banner is hidden while searching only for non-ad-free users; ad-free users
                // never show it.
                if(!globalVariable.addFreeDetails) {
                    myAdView.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 0, 0);
                    mainlayout.setLayoutParams(lp);
                }
                InputMethodManager imm = (InputMethodManager) cont.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
                // Resetting the text clears any filter left from an earlier search through the
                // TextWatcher.
                inputSearch.setText("");
            }
        });
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Runs on every keystroke; the adapter's filter narrows products, which later taps
                // map back to ALL_SONGS.
                mAdapter.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Builds a small dialog of three sort choices, each marking the current order with an icon
     * and, when picked, storing the new key in GlobalClass before re-sorting the adapter.
     */
    public void sortOverlay() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(cont);
        View v = inflater.inflate(R.layout.sort_overlay, null);
        alt_bld.setView(v);
        myDialogs = alt_bld.create();
        myDialogs.setCancelable(true);
        // The dialog is shown before its window is adjusted; the width and gravity below are
        // applied to the window that show() has set up.
        myDialogs.show();
        TextView name = (TextView) v.findViewById(R.id.name);
        TextView date = (TextView) v.findViewById(R.id.date);
        TextView count = (TextView) v.findViewById(R.id.count);
        RelativeLayout lay3=(RelativeLayout) v.findViewById(R.id.lay3);
        ImageButton remove = (ImageButton) v.findViewById(R.id.remove);
        ImageButton icon1 = (ImageButton) v.findViewById(R.id.icon1);
        ImageButton icon2 = (ImageButton) v.findViewById(R.id.icon2);
        ImageButton icon3 = (ImageButton) v.findViewById(R.id.icon3);
        // All three check icons start hidden so at most one, the one matching the current sort,
        // becomes visible; an unknown sort key leaves them all hidden.
        icon1.setVisibility(View.GONE);
        icon2.setVisibility(View.GONE);
        icon3.setVisibility(View.GONE);
        RelativeLayout titleLay=(RelativeLayout) v.findViewById(R.id.titleLay);
        int color = globalVariable.getColorModel().scolor;
        titleLay.setBackgroundColor(ContextCompat.getColor(this,color));
        Window window = myDialogs.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        // Fixed width of 550 pixels, height fitted to the content, anchored at the top-right
        // corner.
        window.setLayout(550, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
            }
        });
        // lay3 is hidden in this screen, so only the name, date and count rows remain.
        lay3.setVisibility(View.GONE);
        if (globalVariable.getSort().equals("name")) {
            icon1.setVisibility(View.VISIBLE);
        } else if (globalVariable.getSort().equals("date")) {
            icon2.setVisibility(View.VISIBLE);
        } else if (globalVariable.getSort().equals("count")) {
            icon3.setVisibility(View.VISIBLE);
        }
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is stored in GlobalClass as well as in the adapter, so the check icon
                // shown next time matches the choice.
                globalVariable.sort = "name";
                mAdapter.changesort("name");
                myDialogs.dismiss();
            }
        });
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalVariable.sort = "date";
                mAdapter.changesort("date");
                myDialogs.dismiss();
            }
        });
        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalVariable.sort = "count";
                mAdapter.changesort("count");
                myDialogs.dismiss();
            }
        });
    }

    /**
     * Offers the pro-version screen with the given message; the negative button only cancels the
     * dialog.
     */
    public void showProAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Subscribe Pro version");
        builder.setMessage(message);
        builder.setPositiveButton("Go to Proversion",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent in = new Intent(getApplicationContext(), ProVersion.class);
                        startActivity(in);
                    }
                });
        builder.setNegativeButton("No Thanks",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }


    /**
     * Starts playback of the song at an index of mOriginalValues, as the long click maps it. The
     * index is mapped again by title, with the same last-match rule as the long click.
     * SONG_NUMBER then stores that original-list index.
     */
    public void onItemClickPlay(int pos) {
        String title = mAdapter.mOriginalValues.get(pos).getTitle();
        globalVariable.songId = mAdapter.mOriginalValues.get(pos).getId();
        for (int i = 0; i < mAdapter.mOriginalValues.size(); i++) {
            if (mAdapter.mOriginalValues.get(i).getTitle().equals(title)) pos = i;
        }
        // The adapter is refreshed and scrolled to its current song before the new song is set,
        // and refreshed again after playback is triggered.
        mAdapter.notifyDataSetChanged();
        getListView().setSelection(mAdapter.getCurrentSongPos());
        // Playback uses the full song list, so SONG_NUMBER below must be an index into ALL_SONGS.
        globalVariable.SONGS_LIST = globalVariable.ALL_SONGS;
        globalVariable.setPlaySong();
        globalVariable.SONG_NUMBER = pos;
        // SONG_NUMBER and SONG_PAUSED are set before checkService, so the service start or the
        // change message sent there happen with the new song in place.
        globalVariable.SONG_PAUSED = false;
        checkService();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts MediaService when it is not running; otherwise posts an empty message to
     * SONG_CHANGE_HANDLER so the running service reacts to the new song.
     */
    public void checkService() {
        if (!globalVariable.isServiceRunning(MediaService.class.getName(), cont)) {
            Intent serviceIntent = new Intent(cont, MediaService.class);
            startService(serviceIntent);
        } else {
            globalVariable.SONG_CHANGE_HANDLER.sendMessage(globalVariable.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // storage not mounted: onCreate showed the alert and set nothing up
        if (globalVariable == null) return;
        Bitmap bitmap = globalVariable.getBackground();
        // Background and title colour come from GlobalClass on every resume, so theme changes made
        // elsewhere show when returning here.
        mainview.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        ColorModel model = globalVariable.getColorModel();
        titlebar.setBackgroundColor(ContextCompat.getColor(this,model.pcolor));
        sharedPreference= new MFavoritePreference();
        // The ad-free flag is reread here so a purchase made on another screen takes effect at
        // once.
        globalVariable.addFreeDetails=sharedPreference.getAddetails(getApplicationContext());
        if (myAdView != null) {
            if (globalVariable.addFreeDetails) {
                myAdView.setVisibility(View.GONE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                mainlayout.setLayoutParams(lp);
            } else {
                myAdView.setVisibility(View.VISIBLE);
                adRequest = new AdRequest.Builder().build();
                myAdView.loadAd(adRequest);
            }
        }
        // A new handler replaces any earlier one in GlobalClass each resume; it is created on the
        // main thread, so its messages update views there.
        globalVariable.NOTIFYHANDLER_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Senders must put an Integer ordinal of handlerActions in obj; changeUI and
                // changeButton get the same handling, and other values are ignored.
                int actionValue = (Integer) msg.obj;
                if (actionValue == GlobalClass.handlerActions.closeActivity.ordinal()) {
                    closeActivity();
                } else if (actionValue == GlobalClass.handlerActions.changeUI.ordinal()) {
                    checkNotify();
                    updateUI();
                } else if (actionValue == GlobalClass.handlerActions.changeButton.ordinal()) {
                    checkNotify();
                    updateUI();
                }
            }
        };
    }

    public void checkNotify() {
        mAdapter.notifyDataSetChanged();
    }

    public void closeActivity() {
        Activity act = (Activity) cont;
        act.finish();
    }

    public void updateUI() {
        // The ad is only touched while a play list exists and has at least one song.
        if (globalVariable.PLAY_SONGS_LIST != null && globalVariable.PLAY_SONGS_LIST.size() > 0) {
            if (globalVariable.addFreeDetails) {
                myAdView.setVisibility(View.GONE);
            } else {
                myAdView.setVisibility(View.VISIBLE);
                adRequest = new AdRequest.Builder().build();
                myAdView.loadAd(adRequest);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // Code 100 is shared by the permission request and the settings screen; here it means the
        // user came back from settings.
        if (requestCode == 100) {
            // Returning from the app settings screen
            if (ActivityCompat.checkSelfPermission(this,cameraPermission[0]) == PackageManager.PERMISSION_GRANTED) {
                startRecordingVideo(selectedPos);
            }
        } else if (requestCode == REQUEST_CODE_EDIT) {
            switch (resultCode) {
                case RESULT_OK:
                    // Forwards the edit result and its data to whoever started this activity.
                    setResult(RESULT_OK, dataIntent);
            }
        }
    }

    /**
     * Asks before deleting; only the OK button goes on to onDelete, while Cancel just closes the
     * dialog.
     */
    private void confirmDelete(final String path, final int pos) {
        CharSequence message = getResources().getText(R.string.confirm_delete_aikamusiq);
        CharSequence title = getResources().getText(R.string.delete_audio);
        new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onDelete(path, pos);
                    }
                })
                .setNegativeButton(R.string.delete_cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setCancelable(true)
                .show();
    }

    private void onDelete(final String path, final int position) {
        final File f = new File(path);
        boolean deleted = f.delete();
        // The failure alert is shown, but the MediaStore rows and list entry below are removed
        // whether or not the file delete succeeded.
        if (!deleted) showFinalAlert(getResources().getText(R.string.delete_failed));
        deleteFromMediaStore(cont, path);
        // position indexes mOriginalValues; a search may still show the song in products.
        FavoriteStore song = mAdapter.mOriginalValues.get(position);
        mAdapter.products.remove(song);
        // The song is removed from both the filtered products list and the adapter so the shown
        // list and the full list agree.
        mAdapter.remove(song);
    }

    /**
     * Removes every MediaStore audio row whose DATA path equals filePath, so duplicate rows for
     * one file all go; a null resolver or cursor leaves the store untouched.
     */
    public void deleteFromMediaStore(final Context context, final String filePath) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.DATA + " = ?", new String[]{filePath}, null);
            if (c != null) {
                // Each row is deleted by its _ID appended to the external audio content URI.
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    context.getContentResolver().delete(
                            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    c.getInt(c.getColumnIndex(BaseColumns._ID))), null, null);
                }
                c.close();
            }
        }
    }

    /**
     * Not cancellable, so the only way out is OK, which finishes the activity; used both when
     * storage is unusable and when a delete fails.
     */
    private void showFinalAlert(CharSequence message) {
        new AlertDialog.Builder(DubsmashSelectActivity.this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    private void startRingdroidEditor(final int pos) {
        // Stored first so the permission result or the return from settings can start recording
        // for this song.
        selectedPos=pos;
        if(ActivityCompat.checkSelfPermission(this,cameraPermission[0])!=PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears when Android reports the user has denied once without
            // choosing never ask; Grant then repeats the request with code 100.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, cameraPermission[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Needs Camera Permission");
                builder.setMessage("This app needs Video Record permission");
                builder.setPositiveButton("Grant",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(DubsmashSelectActivity.this, cameraPermission, 100);
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            } else if (sharedPreference.getCameraPermissions(cont)) {
                // Permission was asked before and permanently denied: send the user to the app settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Needs Camera Permission");
                builder.setMessage("This app needs Video Record permission");
                builder.setPositiveButton("Grant",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Code 100 brings onActivityResult back here, which rechecks the
                                // permission and records selectedPos if it was granted.
                                startActivityForResult(intent, 100);
                                Toast.makeText(getBaseContext(), "Go to Permissions to Grant Video Record permission", Toast.LENGTH_LONG).show();
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            } else {
                // First request: no rationale and no earlier request saved in preferences.
                ActivityCompat.requestPermissions(this, cameraPermission,100);
            }
            // Saved after any branch, so later calls with no rationale are treated as permanently
            // denied and go to settings.
            sharedPreference.setCameraPermissions(cont,true);
        }else{
            startRecordingVideo(pos);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // An empty permissions array is reported when the request was interrupted, and nothing is
        // decided then.
        if(permissions.length==0){
            return;
        }
        boolean allSuccess = true;
        if(grantResults.length>0) {
            for (int i = 0; i < grantResults.length; i++) {
                // One denied entry is enough to fail; the loop stops at the first one.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allSuccess = false;
                    break;
                }
            }
        }
        if (!allSuccess) {
            boolean somePermissionsForeverDenied = false;
            for (String permission : permissions) {
                // No rationale while still denied means the user chose never ask again, so only
                // the settings screen can grant it.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permission)&&ActivityCompat.checkSelfPermission(this,permission)!= PackageManager.PERMISSION_GRANTED) {
                    somePermissionsForeverDenied = true;
                }
            }
            if (somePermissionsForeverDenied) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permissions Required")
                        .setMessage("You have forcefully denied some of the required permissions " +
                                "for this action. Please open settings, go to permissions and allow them.")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                // Settings is opened with startActivity, not for a result, so
                                // nothing resumes recording on return from this dialog.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).create().show();
            }
        }else{
            // Only the camera request uses code 100, so its success starts recording for the saved
            // song.
            if(requestCode==100){
                startRecordingVideo(selectedPos);
            }
        }
    }
    /**
     * The recorder gets the position as the "songPosition" extra, which it reads as an index of
     * ALL_SONGS, so callers pass the song's index in the unfiltered list.
     */
    private void startRecordingVideo(int pos) {
        Intent intent = new Intent(this, DubsmashRecordActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("songPosition",pos);
        intent.putExtras(bundle);
        // Code 101 is not handled in onActivityResult, so the recorder's result is not acted on
        // here.
        startActivityForResult(intent, 101);
    }

    /**
     * Long-press menu for the song at an mOriginalValues index; Play, Edit and Delete each close
     * the dialog before acting on that index.
     */
    private void showLongClickAlert(final int position) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(cont);
        View v = inflater.inflate(R.layout.ringtone_overlay, null);
        alt_bld.setView(v);
        myDialogs = alt_bld.create();
        myDialogs.show();
        ImageButton remove = (ImageButton) v.findViewById(R.id.remove);
        LinearLayout titleLay = (LinearLayout) v.findViewById(R.id.titleLay);
        ColorModel model = globalVariable.getColorModel();
        titleLay.setBackgroundColor(ContextCompat.getColor(cont,model.scolor));
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
            }
        });
        Button play = (Button) v.findViewById(R.id.play);
        Button edit = (Button) v.findViewById(R.id.edit);
        Button delete = (Button) v.findViewById(R.id.delete);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                onItemClickPlay(position);
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                // The same index is passed to the permission and recording flow, which stores it
                // as selectedPos.
                startRingdroidEditor(position);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
                // The file path is read from mOriginalValues using the same index that onDelete
                // later uses to remove the song.
                confirmDelete(mAdapter.mOriginalValues.get(position).getPath(), position);
            }
        });
    }
}
