/*
 * Lets the user create and edit scheduled-play entries and keeps AlarmManager alarms aimed at
 * AlarmReceiver in step with them. Each entry is a SheduleModel holding a time, an AM/PM marker,
 * repeat days, an enabled flag and a song list. LoadSchedules reads the saved schedules off the
 * main thread into folderItems, and setFolderListItems shows them in an ExpandableListView through
 * ExpandableAdapterClass, which gives each schedule one editor child. The create form (createLay),
 * the song picker (selectList) and the schedule list swap visibility; the flags selectlist,
 * selectlistItem, Createview and myListView record which screen is open, and onBackPressed steps
 * back through them. The create form and the adapter's handlers share the model field: each points
 * it at the schedule it changes, saves it with renameShedule and calls checkAlarm, which cancels
 * all of that schedule's alarms before setting the ones it still needs.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.adapter.AikaSongAdapter;
import com.syvilin.aikamusiq.adapter.QueueSongsAdapter;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.servicemodule.ProVersion;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.model.SheduleModel;
import com.syvilin.aikamusiq.receiver.AlarmReceiver;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for the seven day buttons of the create form, so the onClick
 * method of this class handles only those buttons.
 */
public class ScheduledPlayActivity extends FragmentActivity implements
        OnClickListener {
    /**
     * While true, the next changeTime treats the picked time as the first one for a new schedule:
     * it assigns created_at and stores the schedule with addSheduleFolders instead of
     * renameShedule.
     */
    boolean firstTime = true;
    public GlobalClass globalVariable;
    LinearLayout createLay;
    CheckBox repeat;
    public ExpandableAdapterClass ExpandableAdapter;
    public ArrayAdapter<String> adapter1;
    MenuItem mSpinnerItem1;
    List<FavoriteStore> retunList;
    TextView time, formate, username, repeatText;
    Menu menus;
    MenuItem doneBt, doneAll;
    ListView selectList, myList;
    MFavoritePreference sharedPreference;
    Switch createToggle;
    public AikaSongAdapter createlaySonglistAdapter;
    /**
     * The schedule being changed right now. It is shared by the create form and by
     * ExpandableAdapterClass, whose handlers reassign it to schedules.get(groupPosition) before
     * saving, so it holds whichever schedule was touched last.
     */
    SheduleModel model;
    /**
     * Each day button's tag is the string "true" or "false" and records whether that day is lit;
     * onClick reads the old tag to decide whether the day is added or removed.
     */
    Button once, weekdays, weekend, everyday, sun, mon, tues, wed, thurs, fri,
            sat;
    Spinner spinner;
    TextView emptyText, songs;
    ImageButton add;
    ImageButton addsongs, search, removesearch, sortBtn;
    FrameLayout bglay;
    LinearLayout titlebar, mainview, selectLay;
    RelativeLayout searchLay;
    EditText inputSearch;
    private LayoutInflater inflater = null;
    /**
     * Filled by LoadSchedules in the background and handed to ExpandableAdapterClass as its list,
     * so the adapter and this field refer to the same list object.
     */
    ArrayList<SheduleModel> folderItems;
    QueueSongsAdapter overlaySongAddAdapter, AlreadyAddedSongAdapter;
    Context context;
    Activity activity;
    /**
     * Group index of the schedule that an adapter action works on. It is set before the time
     * dialog, the song dialog or the add-songs button is used, and storeToPref reads it back when
     * myListView is true.
     */
    int selectedPosition = 0;
    /**
     * True while the picker adds songs to an existing schedule rather than to the create form's
     * model; onDestroyActionMode clears it.
     */
    boolean myListView = false;
    /**
     * Each new dialog overwrites these fields, and the dialog's own buttons dismiss it through
     * them.
     */
    AlertDialog myDialogs, myProgressDialogs;
    /**
     * Maps each loaded schedule to itself; getChild looks a group's schedule up here.
     */
    public Map<SheduleModel, SheduleModel> myCollections = new LinkedHashMap<SheduleModel, SheduleModel>();
    ExpandableListView Allsongs;
    private ArrayList<String> btnselected = new ArrayList<String>();
    /**
     * sheduleEnabled is declared here, but no shown method changes it.
     */
    boolean folderClicked = false, sheduleEnabled = false;
    /**
     * selectlist marks the picker opened from the create form, and selectlistItem marks the picker
     * opened from a schedule's song dialog; onBackPressed checks selectlistItem first.
     */
    boolean selectlist = false, selectlistItem = false;
    String playList = "";
    /**
     * True from the add button until createBackFunc, while the create form is the screen that back
     * returns from.
     */
    boolean Createview = false;
    /**
     * Kept by onActionItemClicked so that selectedItem can finish the action mode after the songs
     * are stored.
     */
    ActionMode myMode;

    int selectPos = -1;
    public String[] sort = new String[]{"Album", "Artist", "Composer"};
    /**
     * Backing list of the action-mode spinner. Row 0 is a label that onItemCheckedStateChanged
     * rewrites with the count of checked rows.
     */
    ArrayList<String> listItems1;
    AdRequest adRequest;
    AdView myAdview;
    /**
     * Group that is open in the schedule list, or -1 before any has been opened.
     */
    int lastExpandedPosition = -1;
    private PendingIntent pendingIntent;

    /**
     * Binds the create form's views and listeners, shows the current clock time as a default, and
     * starts LoadSchedules. The schedule list appears only when that task's onPostExecute builds
     * the adapter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.schedule_play);
        activity = this;
        context = this;
        globalVariable = (GlobalClass) getApplicationContext();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Allsongs = (ExpandableListView) findViewById(R.id.Allsongs);
        selectList = (ListView) findViewById(R.id.selectList);
        myList = (ListView) findViewById(R.id.myList);
        emptyText = (TextView) findViewById(R.id.emptyText);
        createLay = (LinearLayout) findViewById(R.id.createLay);
        selectLay = (LinearLayout) findViewById(R.id.selectLay);
        // The day-button row stays hidden until repeating is turned on; the repeat listener and
        // the weekdays and weekend buttons make it visible again.
        selectLay.setVisibility(View.GONE);
        myAdview = (AdView) findViewById(R.id.adView);
        mainview = (LinearLayout) findViewById(R.id.mainview);
        repeat = (CheckBox) findViewById(R.id.repeat);
        username = (TextView) findViewById(R.id.label);
        repeatText = (TextView) findViewById(R.id.days);
        add = (ImageButton) findViewById(R.id.add);
        addsongs = (ImageButton) findViewById(R.id.addsongs);
        time = (TextView) findViewById(R.id.times);
        formate = (TextView) findViewById(R.id.formate);
        sharedPreference = new MFavoritePreference();
        songs = (TextView) findViewById(R.id.song);
        search = (ImageButton) findViewById(R.id.search);
        removesearch = (ImageButton) findViewById(R.id.removeSearch);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        searchLay = (RelativeLayout) findViewById(R.id.searchLay);
        searchLay.setVisibility(View.GONE);
        bglay = (FrameLayout) findViewById(R.id.bglay);
        sun = (Button) findViewById(R.id.sunday);
        mon = (Button) findViewById(R.id.monday);
        tues = (Button) findViewById(R.id.tuesday);
        wed = (Button) findViewById(R.id.wednesday);
        thurs = (Button) findViewById(R.id.thursday);
        fri = (Button) findViewById(R.id.friday);
        sat = (Button) findViewById(R.id.saturday);
        once = (Button) findViewById(R.id.once);
        weekdays = (Button) findViewById(R.id.weekdays);
        weekend = (Button) findViewById(R.id.weekend);
        everyday = (Button) findViewById(R.id.everyday);
        // Unchecking repeat runs the repeat listener's off branch, which clears the days and
        // saves. If repeat is already off, setChecked changes nothing and no listener runs.
        once.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                repeat.setChecked(false);

            }
        });
        // A CompoundButton reports only changes, so unchecking first makes the following
        // setChecked(true) run the listener's on branch even when repeat was already on. That
        // branch then selects all seven days.
        everyday.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                repeat.setChecked(false);
                repeat.setChecked(true);
            }
        });
        // Checking repeat first may run its listener, which selects all seven days and sets alarms
        // for them. The lines after it replace that selection with Mon to Fri, and the final
        // checkAlarm rebuilds the alarms for those five days.
        weekdays.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                repeat.setChecked(true);
                changeBg();
                model.selected.clear();
                repeatText.setText("[Mon, Tue, Wed, Thu, Fri]");
                // changeBg has just cleared all seven buttons, and a count of 5 lights only Monday
                // to Friday.
                changeSelectedBg(5);
                model.repeat = true;
                model.selected = new ArrayList<String>();
                model.selected.add("Mon");
                model.selected.add("Tue");
                model.selected.add("Wed");
                model.selected.add("Thu");
                model.selected.add("Fri");
                selectLay.setVisibility(View.VISIBLE);
                globalVariable.renameShedule(model);
                checkAlarm(model);

            }
        });
        // Same steps as the weekdays button, but with count 2, which lights only Sun and Sat and
        // stores the days [Sun, Sat].
        weekend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                repeat.setChecked(true);
                changeBg();
                model.selected.clear();
                repeatText.setText("[Sun, Sat]");
                changeSelectedBg(2);
                model.repeat = true;
                model.selected = new ArrayList<String>();
                model.selected.add("Sun");
                model.selected.add("Sat");
                selectLay.setVisibility(View.VISIBLE);
                globalVariable.renameShedule(model);
                checkAlarm(model);
            }
        });
        // These seven buttons go to this activity's onClick, which turns one day on or off at a
        // time.
        sun.setOnClickListener(this);
        mon.setOnClickListener(this);
        tues.setOnClickListener(this);
        wed.setOnClickListener(this);
        thurs.setOnClickListener(this);
        fri.setOnClickListener(this);
        sat.setOnClickListener(this);

        // Read here and again in onResume. While it is true, no ad is shown and the search buttons
        // leave mainview's margins alone.
        globalVariable.addFreeDetails = sharedPreference.getAddetails(getApplicationContext());

        // Swaps the title bar for the search field and brings up the soft keyboard on it.
        search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                titlebar.setVisibility(View.GONE);
                inputSearch.setText("");
                searchLay.setVisibility(View.VISIBLE);
                inputSearch.requestFocus();
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
                // When ads are shown, the ad is hidden during a search and mainview's bottom
                // margin drops to 0 pixels; removesearch puts back a 60-pixel margin.
                if (!globalVariable.addFreeDetails) {
                    myAdview.setVisibility(View.GONE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 0);
                    mainview.setLayoutParams(params);
                }
            }
        });

        removesearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!globalVariable.addFreeDetails) {
                    myAdview.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 60);
                    mainview.setLayoutParams(params);
                }
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is hidden using the window token of the clicked button, which
                // shares a window with the search field.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                titlebar.setVisibility(View.VISIBLE);

                inputSearch.clearFocus();
                inputSearch.setText("");
                searchLay.setVisibility(View.GONE);

            }
        });

        // Each keystroke refilters the picker list through overlaySongAddAdapter's Filter, so that
        // adapter must already have been built by addSongsFunc.
        inputSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

                overlaySongAddAdapter.getFilter().filter(cs.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // Items of the selection spinner
        listItems1 = new ArrayList<String>();
        // Row 1 checks every picker row and row 2 unchecks them; row 0 only shows the count.
        listItems1.add("selected");
        listItems1.add("Select All");
        listItems1.add("Remove All");
        // Overrides getView so the closed spinner shows its text in black.
        adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listItems1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                return v;
            }

        };
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Shows the current time as a default and does not pad the minutes. At 14:05 it shows
        // "2:5" PM, and at 09:30 "9:30" AM; hour 12 stays AM because only hours above 12 are
        // shifted.
        Calendar cal = Calendar.getInstance();
        int mHour = cal.get(Calendar.HOUR_OF_DAY);
        int mMinute = cal.get(Calendar.MINUTE);

        if (mHour > 12) {
            time.setText((mHour - 12) + ":" + mMinute);
            formate.setText("PM");
        } else {
            time.setText(mHour + ":" + mMinute);
            formate.setText("AM");

        }

        createToggle = (Switch) findViewById(R.id.toggle);
        createToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches save the schedule and then call checkAlarm, which cancels every
                // alarm of the schedule and sets new ones only while enabled is true.
                if (isChecked) {
                    model.enabled = true;
                    globalVariable.renameShedule(model);
                    checkAlarm(model);
                } else {
                    model.enabled = false;
                    globalVariable.renameShedule(model);
                    checkAlarm(model);
                }

            }
        });
        //Day Repeat

        repeat.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Turning repeat on selects all seven days and lights every button, since count 0
                // matches neither exception in changeSelectedBg. Turning it off clears the days,
                // hides the day row and shows Once.
                if (isChecked) {
                    changeSelectedBg(0);
                    model.repeat = true;
                    model.selected = new ArrayList<String>();
                    model.selected.add("Sun");
                    model.selected.add("Mon");
                    model.selected.add("Tue");
                    model.selected.add("Wed");
                    model.selected.add("Thu");
                    model.selected.add("Fri");
                    model.selected.add("Sat");
                    selectLay.setVisibility(View.VISIBLE);
                    globalVariable.renameShedule(model);
                    repeatText.setText("Everyday");
                    checkAlarm(model);
                } else {
                    changeBg();
                    model.selected = new ArrayList<String>();
                    model.repeat = false;
                    selectLay.setVisibility(View.GONE);
                    globalVariable.renameShedule(model);
                    repeatText.setText("Once");
                    checkAlarm(model);
                }


            }
        });

        // Opens the picker with the create form's current time text.
        time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                showTimePickerDialog();
            }
        });


        // Passing null selects the create-form mode of addSongsFunc, which hides createLay and
        // sets selectlist.
        addsongs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                addSongsFunc(null);

            }
        });
        username.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The placeholder text "Label" counts as no name, so the dialog then opens with an
                // empty field.
                String name = username.getText().toString() ;
                if (!(username.getText().equals("Label"))) {
                    name = username.getText().toString() ;
                } else {
                    name  = "";
                }
                playlistOverlay(name);

            }
        });
        // Starts a new schedule: the clock time is shown again, a fresh model is made and the time
        // picker opens.
        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                globalVariable.proStore.getSchedule_count();

                Calendar cal = Calendar.getInstance();
                int mHour = cal.get(Calendar.HOUR_OF_DAY);
                int mMinute = cal.get(Calendar.MINUTE);
                if (mHour > 12) {
                    time.setText((mHour - 12) + ":" + mMinute);
                    formate.setText("PM");
                } else {
                    time.setText(mHour + ":" + mMinute);
                    formate.setText("AM");

                }
                // model is replaced before repeat is unchecked, so if the repeat listener fires,
                // it acts on this new schedule and not on the one shown before.
                model = new SheduleModel();
                repeat.setChecked(false);
                // The enabled flag is taken from the switch as it stands now, without changing the
                // switch.
                model.enabled = createToggle.isChecked();
                // Together with Createview, this makes the next changeTime store this schedule as
                // new, and it makes back go through the Createview check.
                firstTime = true;
                Createview = true;
                showTimePickerDialog();

            }
        });
        sortBtn = (ImageButton) findViewById(R.id.sortBtn);

        sortBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                sortOverlay();

            }
        });
        // The sort button becomes visible only in addSongsFunc, after which overlaySongAddAdapter
        // exists for sortOverlay to use.
        sortBtn.setVisibility(View.GONE);
        // Loads the saved schedules and builds the list once they arrive.
        new LoadSchedules().execute("");

    }

    /**
     * Two-button dialog: the positive button opens the ProVersion activity, and the negative one
     * only cancels.
     */
    public void showProAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Setting Dialog Title
        builder.setTitle("Subscribe Pro version");

        // Setting Dialog Message
        builder.setMessage(msg);

        // Opens the pro version screen
        builder.setPositiveButton("Go to Proversion",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), ProVersion.class);
                        startActivity(intent);
                    }
                });

        // on pressing cancel button
        builder.setNegativeButton("No Thanks",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        builder.show();
    }

    /**
     * Shows a sort menu for the song picker with three choices (name, date, count) and marks the
     * current choice with an icon. Picking a choice stores it on GlobalClass, re-sorts the picker
     * and closes the menu.
     */
    public void sortOverlay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View backdialog = inflater.inflate(R.layout.sort_overlay, null);
        builder.setView(backdialog);
        myDialogs = builder.create();
        myDialogs.setCancelable(true);
        myDialogs.show();
        TextView name1 = (TextView) backdialog.findViewById(R.id.name);
        TextView date = (TextView) backdialog.findViewById(R.id.date);
        TextView count = (TextView) backdialog.findViewById(R.id.count);
        RelativeLayout lay3 = (RelativeLayout) backdialog.findViewById(R.id.lay3);

        ImageButton remove;

        ImageButton icon1 = (ImageButton) backdialog.findViewById(R.id.icon1);
        ImageButton icon2 = (ImageButton) backdialog.findViewById(R.id.icon2);
        ImageButton icon3 = (ImageButton) backdialog.findViewById(R.id.icon3);

        remove = (ImageButton) backdialog.findViewById(R.id.remove);

        icon1.setVisibility(View.GONE);
        icon2.setVisibility(View.GONE);
        icon3.setVisibility(View.GONE);

        RelativeLayout titleLay = (RelativeLayout) backdialog.findViewById(R.id.titleLay);
        ColorModel colorModel = globalVariable.getColorModel();
        titleLay.setBackgroundColor(ContextCompat.getColor(this, colorModel.scolor));
        Window window = myDialogs.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The dialog is pinned to the top right, 550 pixels wide, with its height wrapping the
        // content.
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setLayout(550, ActionBar.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);
        remove.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();

            }
        });
        // The third row of the layout is hidden, so only the three choices above are offered.
        lay3.setVisibility(View.GONE);
        // Only the icon of the stored sort key is shown; any other stored value leaves all three
        // icons hidden.
        if (globalVariable.getSort().equals("name")) {
            icon1.setVisibility(View.VISIBLE);
        } else if (globalVariable.getSort().equals("date")) {
            icon2.setVisibility(View.VISIBLE);
        } else if (globalVariable.getSort().equals("count")) {
            icon3.setVisibility(View.VISIBLE);
        }

        // Each choice writes globalVariable.sort and calls changesort on overlaySongAddAdapter.
        // This works because sortBtn is made visible only in addSongsFunc, in the same call that
        // builds that adapter.
        name1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                globalVariable.sort = "name";
                overlaySongAddAdapter.changesort("name");

                myDialogs.dismiss();

            }
        });
        date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                globalVariable.sort = "date";
                overlaySongAddAdapter.changesort("date");

                myDialogs.dismiss();

            }
        });
        count.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                globalVariable.sort = "count";
                overlaySongAddAdapter.changesort("count");
                myDialogs.dismiss();

            }
        });
    }


    /**
     * Maps a three-letter day name to Calendar's constant, from SUNDAY as 1 to SATURDAY as 7. Any
     * other string gives 0, which matches no branch of setRepeatDay, so no alarm is set for it.
     */
    private int getDay(String d) {
        int num = 0;
        if (d.equals("Sun")) {
            num = Calendar.SUNDAY;
        } else if (d.equals("Mon")) {
            num = Calendar.MONDAY;
        } else if (d.equals("Tue")) {
            num = Calendar.TUESDAY;
        } else if (d.equals("Wed")) {
            num = Calendar.WEDNESDAY;
        } else if (d.equals("Thu")) {
            num = Calendar.THURSDAY;
        } else if (d.equals("Fri")) {
            num = Calendar.FRIDAY;
        } else if (d.equals("Sat")) {
            num = Calendar.SATURDAY;
        }
        return num;
    }

    /**
     * Cancels a schedule's one-shot alarm. A PendingIntent built for the same receiver class with
     * request code created_at matches the one setAlarm registered, so AlarmManager.cancel removes
     * that alarm; if none is set, nothing is removed.
     */
    private void stopAlarm(int created_at) {
        Intent intent3 = new Intent(ScheduledPlayActivity.this, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), created_at, intent3, 0);
        AlarmManager alarmManager3 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager3.cancel(sender);
    }

    /**
     * Cancels one weekly alarm, whose request code is created_at plus the Calendar day constant,
     * as in setRepeatAlarm. For example, created_at 5000 and MONDAY (2) give code 5002.
     */
    private void stopRepeatingAlarm(int created_at, int weekDay) {
        Intent intent3 = new Intent(ScheduledPlayActivity.this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), created_at + weekDay, intent3, 0);
        AlarmManager alarmManager3 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager3.cancel(pendingIntent);
    }

    /**
     * Schedules a weekly alarm for one weekday. The time text is split at the colon, so "09:05"
     * with "PM" gives hour 21 and minute 5.
     */
    public void setRepeatAlarm(String time, String format, int created_at, int weekDay) {
        int hour = Integer.parseInt(time.substring(0, time.indexOf(":")));
        int minutes = Integer.parseInt(time.substring(time.indexOf(":") + 1 , time.length()));
        if (format.equals("PM")) {
            hour += 12;
        }
        // DAY_OF_WEEK is set inside the current calendar week, and a week is added if that moment
        // has already passed. For example, on a Wednesday a Monday alarm lands two days back, so
        // it moves to next Monday.
        Calendar calendar1 = Calendar.getInstance();
        long present = calendar1.getTimeInMillis();
        calendar1.set(Calendar.DAY_OF_WEEK, weekDay);
        calendar1.set(Calendar.HOUR_OF_DAY, hour);
        calendar1.set(Calendar.MINUTE, minutes);
        calendar1.set(Calendar.SECOND, 0);
        if (calendar1.getTimeInMillis() < present) {
            calendar1.add(Calendar.DATE, 7);
        }
        Intent intent4 = new Intent(this, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, (created_at + weekDay), intent4, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The interval is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week. That value fits in
        // an int, whose limit is 2,147,483,647, so the product does not overflow before it is
        // passed as a long.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(),
                7 * 24 * 60 * 60 * 1000, pendingIntent);
    }

    /**
     * Sets the single alarm of a non-repeating schedule for the next time its clock time comes
     * round, using request code created_at as stopAlarm does. RTC_WAKEUP lets the alarm wake the
     * device.
     */
    private void setAlarm(SheduleModel model) {
        int hour = Integer.parseInt(model.time.substring(0, model.time.indexOf(":")));
        int minutes = Integer.parseInt(model.time.substring(model.time.indexOf(":") + 1, model.time.length()));

        if (model.formate.equals("PM")) {
            hour += 12;
        }
        Calendar calendar = Calendar.getInstance();
        long today = calendar.getTimeInMillis();
        SimpleDateFormat hformat = new SimpleDateFormat("HH");
        SimpleDateFormat mformat = new SimpleDateFormat("mm");
        String currentHour = hformat.format(calendar.getTime());
        String currentMin = mformat.format(calendar.getTime());
        int cHour = Integer.parseInt(currentHour);
        int cMin = Integer.parseInt(currentMin);
        int day = 0;
        int month = 0;
        int year = 0;
        // If the chosen time is earlier today than now, the date comes from tomorrow. For example,
        // at 14:30 a schedule of "02:15" AM gives hour 2, which is below 14, so tomorrow's day,
        // month and year are read.
        if (hour < cHour || (hour == cHour && minutes < cMin)) {

            calendar.add(Calendar.DATE, 1);
            SimpleDateFormat dFormat = new SimpleDateFormat("dd");
            SimpleDateFormat mFormat = new SimpleDateFormat("MM");
            SimpleDateFormat yFormat = new SimpleDateFormat("yyyy");
            String day1 = dFormat.format(calendar.getTime());
            String month1 = mFormat.format(calendar.getTime());
            String year1 = yFormat.format(calendar.getTime());
            day = Integer.parseInt(day1);
            month = Integer.parseInt(month1);
            year = Integer.parseInt(year1);

        } else {
            SimpleDateFormat dFormat = new SimpleDateFormat("dd");
            SimpleDateFormat mFormat = new SimpleDateFormat("MM");
            SimpleDateFormat yFormat = new SimpleDateFormat("yyyy");
            String day1 = dFormat.format(calendar.getTime());
            String month1 = mFormat.format(calendar.getTime());
            String year1 = yFormat.format(calendar.getTime());
            day = Integer.parseInt(day1);
            month = Integer.parseInt(month1);
            year = Integer.parseInt(year1);

        }
        // Calendar's MONTH field counts from zero, so the one-based "MM" value is reduced by one.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        // Catches the same hour and minute whose seconds have already passed. For example, at
        // 14:30:40 a target of 14:30:00 is earlier than now, so it moves on by one day.
        if (calendar.getTimeInMillis() < today) {
            calendar.add(Calendar.DATE, 1);
        }
        Intent intent4 = new Intent(this, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, (model.created_at), intent4, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }

    /**
     * Opens the song picker in one of two modes. With arr null it serves the create form:
     * createLay is hidden, selectlist is set and the list is built against the new schedule's
     * songs. With a list it serves a schedule's song dialog: the schedule list and add button are
     * hidden and selectlistItem is set. In both modes storeToPref saves the checked rows later,
     * through ModeCallback's Done items.
     */
    private void addSongsFunc(List<FavoriteStore> arr) {
        search.setVisibility(View.VISIBLE);
        sortBtn.setVisibility(View.VISIBLE);
        selectList.setVisibility(View.VISIBLE);
        if (arr == null) {
            createLay.setVisibility(View.GONE);
            selectlist = true;
            List<FavoriteStore> intentitems = null;
            // Before any songs are chosen, model or its favorites can be null; null is then passed
            // on to listOfSelectSongs.
            if (model != null && model.favorites != null) {
                intentitems = model.favorites;
            }
            retunList = globalVariable.listOfSelectSongs(
                    getApplicationContext(), intentitems);
        } else {

            add.setVisibility(View.GONE);
            Allsongs.setVisibility(View.GONE);
            selectlistItem = true;
            retunList = globalVariable.listOfSelectSongs(
                    getApplicationContext(), arr);
        }
        overlaySongAddAdapter = new QueueSongsAdapter(activity, retunList);
        selectList.setAdapter(overlaySongAddAdapter);
        selectList.setVisibility(View.VISIBLE);
        // In multiple-modal mode, a long press starts ModeCallback's action mode, which holds the
        // Done items and the select-all spinner.
        selectList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        selectList.setFastScrollEnabled(true);
        selectList.setMultiChoiceModeListener(new ModeCallback());


        // The click plays the song. pos counts rows after filtering, so it is mapped back to the
        // index of that same song in mOriginalValues. Example: if the first row shown is the song
        // at index 12, SONG_NUMBER becomes 12.
        selectList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos,
                                    long arg3) {
                globalVariable.SONGS_LIST = retunList;
                FavoriteStore song = overlaySongAddAdapter.products.get(pos);
                globalVariable.songId = overlaySongAddAdapter.products.get(pos).getId();
                for (int i = 0; i < overlaySongAddAdapter.mOriginalValues.size(); i++) {

                    FavoriteStore product = overlaySongAddAdapter.mOriginalValues.get(i);
                    // Matching is by reference, not by equals, so only the very object shown
                    // counts; if no object matches, pos stays the filtered row number.
                    if (product == song) {
                        pos = i;
                    }
                }
                globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
                globalVariable.CURRENT_PLAYLIST = "All songs";
                globalVariable.setPlaySong();

                globalVariable.SONG_NUMBER = pos;

                // All of these playback fields on GlobalClass are written before MediaService is
                // started or sent a message below.
                globalVariable.SONG_PAUSED = false;
                // Check for mediaplayer service.
                if (!(globalVariable.isServiceRunning(MediaService.class.getName(), getApplicationContext()))) {
                    Intent i = new Intent(getApplicationContext(), MediaService.class);
                    startService(i);
                } else {
                    // call the service in activity.
                    globalVariable.SONG_CHANGE_HANDLER.sendMessage(globalVariable.SONG_CHANGE_HANDLER.obtainMessage());
                }

                overlaySongAddAdapter.notifyDataSetChanged();
            }

        });


        // An empty list closes the picker at once: after the toast, onBackPressed runs the branch
        // for the flag set above and brings back the previous screen.
        if (retunList.size() <= 0) {
            Toast.makeText(activity, "All songs are already Added ", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }

    // Set the notify change to listview.
    public void setPosition(GlobalClass.currentPlayingSongList songList) {
        // Redraws the picker rows and scrolls to SONG_NUMBER, the index stored by the last song
        // tap.
        overlaySongAddAdapter.notifyDataSetChanged();
        selectList.setSelection(globalVariable.SONG_NUMBER);
    }

    /**
     * Uses the same start-or-signal rule as the song taps: it starts MediaService if the service
     * is not running, and otherwise posts an empty message to SONG_CHANGE_HANDLER.
     */
    public void checkService() {
        if (!(globalVariable.isServiceRunning(MediaService.class.getName(), context))) {
            Intent i = new Intent(context, MediaService.class);
            startService(i);
        } else {
            globalVariable.SONG_CHANGE_HANDLER.sendMessage(globalVariable.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }


    /**
     * Edits the create form's label. An empty title leaves the field blank, and OK copies the text
     * to the label and to model.name and saves, even when the text is empty.
     */
    public void playlistOverlay(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View backdialog = inflater.inflate(R.layout.title_overlay, null);
        builder.setView(backdialog);
        myDialogs = builder.create();
        myDialogs.show();
        TextView head = (TextView) backdialog.findViewById(R.id.header);
        ColorModel colorModel = globalVariable.getColorModel();
        head.setBackgroundColor(ContextCompat.getColor(context, colorModel.scolor));
        final EditText playlistName = (EditText) backdialog.findViewById(R.id.playlistName);
        Button okBtn = (Button) backdialog.findViewById(R.id.okBtn);
        Button cancel = (Button) backdialog.findViewById(R.id.cancel);
        if (title.length() > 0) {
            playlistName.setText(title);
        }
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = playlistName.getText().toString();
                username.setText(name);
                model.name = name;
                globalVariable.renameShedule(model);
                myDialogs.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialogs.dismiss();
            }
        });


    }


    /**
     * Appends each checked picker row to a schedule's favorites and saves it. Checked positions
     * index the adapter's current products, which may be filtered. With myListView set, the target
     * is the adapter's schedule at selectedPosition; otherwise it is the create form's model.
     * Songs already in the list are not filtered out here.
     */
    public void storeToPref() {

        int len = selectList.getCount();

        if (myListView) {
            SparseBooleanArray checked = selectList.getCheckedItemPositions();
            for (int i = 0; i < len; i++)
                if (checked.get(i)) {
                    // model is pointed at that schedule as well, so the renameShedule call after
                    // the loop saves it.
                    model = ExpandableAdapter.schedules.get(selectedPosition);
                    FavoriteStore favorite = overlaySongAddAdapter.products.get(i);
                    ExpandableAdapter.schedules.get(selectedPosition).favorites.add(favorite);
                }
            globalVariable.renameShedule(model);
        } else {
            SparseBooleanArray checked = selectList.getCheckedItemPositions();
            for (int i = 0; i < len; i++)
                if (checked.get(i)) {
                    FavoriteStore favorite = overlaySongAddAdapter.products.get(i);
                    model.favorites.add(favorite);
                }
            globalVariable.renameShedule(model);
        }
    }


    /**
     * Wraps storeToPref with the progress dialog. doInBackground does nothing, so all of the work
     * happens in onPostExecute.
     */
    private class selectedItem extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            myProgress();

        }

        @Override
        protected String doInBackground(String... arg0) {

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // On the main thread, where the lists and the schedules are read.
            storeToPref();
            myProgressDialogs.dismiss();
            // When songs were added to an existing schedule, the screen returns to the schedule
            // list; otherwise the create form's song list is refreshed from model.
            if (myListView) {
                ExpandableAdapter.notifyDataSetChanged();
                Allsongs.setVisibility(View.VISIBLE);
                selectList.setVisibility(View.GONE);
                createLay.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                sortBtn.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);

            } else {
                setSongItems();
            }

            // Finishing the action mode runs onDestroyActionMode, which clears myListView or calls
            // onBackPressed. It comes after storeToPref and the myListView check, so the flag
            // still holds its value when the songs are stored.
            myMode.finish();


        }

    }


    /**
     * Non-cancelable dialog with the my_progress layout, 550 pixels wide. It is kept in
     * myProgressDialogs, and the caller dismisses it through that field.
     */
    public void myProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = inflater.inflate(R.layout.my_progress, null);
        builder.setView(view);
        myProgressDialogs = builder.create();
        Window window = myProgressDialogs.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setLayout(550, ActionBar.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);
        myProgressDialogs.show();

    }

    /**
     * Same dialog as myProgress; LoadSchedules shows it and dismisses it through the same
     * field.
     */
    public void myAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = inflater.inflate(R.layout.my_progress, null);
        builder.setView(view);
        myProgressDialogs = builder.create();
        Window window = myProgressDialogs.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setLayout(550, ActionBar.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);
        myProgressDialogs.show();

    }


    /**
     * Selected Multiple Items in List
     * *
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {

        /**
         * Inflates the sum menu into the action mode and keeps its Done, Done_All and spinner
         * items in fields. Done_All starts hidden and appears once two or more rows are checked.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getMenuInflater();
            menus = menu;

            inflater.inflate(R.menu.sum, menus);
            // Spinner case
            mSpinnerItem1 = menus.findItem(R.id.menu_spinner1);

            doneBt = menus.findItem(R.id.Done);
            doneAll = menus.findItem(R.id.Done_All);
            doneAll.setVisible(false);
            View v = mSpinnerItem1.getActionView();
            if (v instanceof Spinner) {

                spinner = (Spinner) v;
                spinner.setAdapter(adapter1);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View v,
                                               int selectedIndex, long arg3) {

                        // Each setItemChecked call below runs onItemCheckedStateChanged, which
                        // rewrites the count label and sets the spinner back to row 0.
                        if (selectedIndex == 1) {
                            // selectAll
                            for (int i = 0; i < retunList.size(); i++) {
                                selectList.setItemChecked(i, true);
                            }
                        } else if (selectedIndex == 2) {
                            // removeAll
                            for (int i = 0; i < retunList.size(); i++) {
                                selectList.setItemChecked(i, false);
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }

                });
            }

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode myMode,
                                           MenuItem item) {
            // Both items store the checked rows in the same way. The mode is saved on the activity
            // so that selectedItem can finish it after saving.
            switch (item.getItemId()) {
                case R.id.Done:

                    ScheduledPlayActivity.this.myMode = myMode;
                    new selectedItem().execute("");

                    break;
                case R.id.Done_All:
                    ScheduledPlayActivity.this.myMode = myMode;
                    new selectedItem().execute("");
                    break;


            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // When songs are added to an existing schedule, leaving the mode only clears
            // myListView. Otherwise, leaving the mode also leaves the picker through
            // onBackPressed.
            if (myListView) {
                myListView = false;
            } else {
                ScheduledPlayActivity.this.onBackPressed();
            }
            titlebar.setVisibility(View.VISIBLE);


        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            // With 3 rows checked, the label reads "3 selected" and Done_All shows; with 1 row, it
            // reads "1 selected" and Done shows. Setting the spinner back to row 0 lets the user
            // pick the same entry again, because a Spinner reports only changes of selection.
            int checkedCount = selectList.getCheckedItemCount();
            if (checkedCount != 0) {

                if (checkedCount != 1) {
                    listItems1.set(0, checkedCount + " selected");
                    doneBt.setVisible(false);
                    doneAll.setVisible(true);
                    titlebar.setVisibility(View.GONE);
                    spinner.setSelection(0);
                    adapter1.notifyDataSetChanged();

                } else {
                    listItems1.set(0, "1 selected");

                    doneBt.setVisible(true);
                    doneAll.setVisible(false);
                    titlebar.setVisibility(View.GONE);
                    spinner.setSelection(0);
                    adapter1.notifyDataSetChanged();
                }


            } else {
                // With nothing checked, the subtitle is cleared and the title bar comes back.
                mode.setSubtitle(null);
                titlebar.setVisibility(View.VISIBLE);

            }

        }

    }

    /**
     * Reloads the schedules. doInBackground fills folderItems from GlobalClass off the main
     * thread, and onPostExecute, back on the main thread, builds the list. It runs from onCreate
     * and each time a screen closes back to the list, and each run with schedules builds a new
     * adapter.
     */
    private class LoadSchedules extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

            myAlert();

        }

        @Override
        protected String doInBackground(String... arg0) {

            folderItems = globalVariable.getSheduleFolders(activity);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a non-empty result rebuilds the adapter. When the result is null or empty, a
            // toast is shown and any adapter already attached stays in place.
            if (folderItems != null && folderItems.size() > 0) {
                createLay.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                setFolderListItems();
            } else {
                Toast.makeText(activity, "No scheduled list found",
                        Toast.LENGTH_SHORT).show();
                createLay.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);

            }
            myProgressDialogs.dismiss();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

    }

    /**
     * One group per schedule, each with a single editing child. schedules and mOriginalValues start
     * as the same list object that was passed in.
     */
    public class ExpandableAdapterClass extends BaseExpandableListAdapter {

        private Activity context;
        private Map<SheduleModel, SheduleModel> scheduleCollections;
        public List<SheduleModel> mOriginalValues, schedules = null;
        /**
         * These view fields are rebound on every getChildView and getGroupView call, so they refer
         * to the views inflated last. The expand listener keeps one group open at a time, so the
         * child fields track the open editor.
         */
        LinearLayout selectLay1, actionBar, lay2;
        TextView childDays, formatep, song, myDays, titlesp, tit;
        Switch togglep;
        CheckBox repeatBtn1;
        Button once, weekdays, weekend, everyday, sun1, mon1, tues1, wed1,
                thurs1, fri1, sat1;
        ImageButton addsongs1;
        TextView timep;
        ListView myList1;
        AlertDialog songDialog;
        /**
         * Refers to the list held in the edited schedule's selected field, so adding or removing a
         * day changes that list in place.
         */
        private ArrayList<String> btnselected1 = new ArrayList<String>();

        public ExpandableAdapterClass(Activity context, ArrayList<SheduleModel> schedules,
                                      Map<SheduleModel, SheduleModel> scheduleCollections) {
            this.context = context;
            this.scheduleCollections = scheduleCollections;
            this.mOriginalValues = schedules;
            this.schedules = schedules;
        }

        /**
         * The child is the group's own schedule, found in scheduleCollections by the group's model.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return scheduleCollections.get(mOriginalValues.get(groupPosition));
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Builds the editor for one schedule from a newly inflated view on each call; the view
         * passed in is not reused. It shows the label, song count and repeat days, lights the
         * chosen day buttons, then wires handlers that change schedules.get(groupPosition), save
         * it and rebuild its alarms.
         */
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View view, ViewGroup parent) {

            view = context.getLayoutInflater().inflate(R.layout.schedule_child, null);
            repeatBtn1 = (CheckBox) view.findViewById(R.id.repeatBtnChild);

            sun1 = (Button) view.findViewById(R.id.sunday);
            mon1 = (Button) view.findViewById(R.id.monday);
            tues1 = (Button) view.findViewById(R.id.tuesday);
            wed1 = (Button) view.findViewById(R.id.wednesday);
            thurs1 = (Button) view.findViewById(R.id.thursday);
            fri1 = (Button) view.findViewById(R.id.friday);
            sat1 = (Button) view.findViewById(R.id.saturday);

            // Each day button passes its own group position, so onClickBtn edits that schedule.
            sun1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClickBtn(v, groupPosition);

                }
            });
            mon1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClickBtn(v, groupPosition);

                }
            });
            tues1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClickBtn(v, groupPosition);

                }
            });
            wed1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClickBtn(v, groupPosition);

                }
            });
            thurs1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClickBtn(v, groupPosition);

                }
            });
            fri1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClickBtn(v, groupPosition);

                }
            });
            sat1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    onClickBtn(v, groupPosition);

                }
            });
            song = (TextView) view.findViewById(R.id.song);
            addsongs1 = (ImageButton) view.findViewById(R.id.addsongs);
            childDays = (TextView) view.findViewById(R.id.days);
            once = (Button) view.findViewById(R.id.once);
            weekdays = (Button) view.findViewById(R.id.weekdays);
            weekend = (Button) view.findViewById(R.id.weekend);
            everyday = (Button) view.findViewById(R.id.everyday);
            // Unchecking the repeat box runs its listener below, which clears the days and saves;
            // if the box is already unchecked, nothing happens.
            once.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    repeatBtn1.setChecked(false);

                }
            });
            weekend.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // model is pointed at this group's schedule before repeatBtn1 is checked. The
                    // repeat listener, which also reads schedules.get(groupPosition), and the
                    // lines after it therefore act on the same object.
                    model = schedules.get(groupPosition);
                    repeatBtn1.setChecked(true);
                    setBgAll(2);
                    model.repeat = true;
                    model.selected = new ArrayList<String>();
                    model.selected.add("Sun");
                    model.selected.add("Sat");
                    selectLay1.setVisibility(View.VISIBLE);
                    globalVariable.renameShedule(model);
                    checkAlarm(model);
                    // Redrawing inflates the child again from model.selected, which now holds only
                    // Sun and Sat.
                    ExpandableAdapter.notifyDataSetChanged();
                }
            });
            weekdays.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    model = schedules.get(groupPosition);
                    repeatBtn1.setChecked(true);

                    setBgAll(5);
                    model.repeat = true;
                    model.selected = new ArrayList<String>();
                    model.selected.add("Mon");
                    model.selected.add("Tue");
                    model.selected.add("Wed");
                    model.selected.add("Thu");
                    model.selected.add("Fri");
                    selectLay1.setVisibility(View.VISIBLE);
                    globalVariable.renameShedule(model);
                    checkAlarm(model);
                    ExpandableAdapter.notifyDataSetChanged();
                }
            });
            // Unchecking and then checking makes the repeat listener run its all-days branch even
            // if the box was already on.
            everyday.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    repeatBtn1.setChecked(false);
                    repeatBtn1.setChecked(true);
                }
            });
            tit = (TextView) view.findViewById(R.id.tit);

            tit.setText(schedules.get(groupPosition).name);
            // A null or empty name shows the placeholder "Label", which the label's click handler
            // turns back into an empty dialog field.
            if (schedules.get(groupPosition).name == null || schedules.get(groupPosition).name.equals("")) {
                tit.setText("Label");
            }
            selectLay1 = (LinearLayout) view.findViewById(R.id.selectLays);
            // With no songs, the song line keeps whatever text the layout gives it.
            if (schedules.get(groupPosition).favorites != null && schedules.get(groupPosition).favorites.size() > 0) {
                song.setText("Total songs : " + schedules.get(groupPosition).favorites.size() + " Songs");
            }
            song.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // selectedPosition is remembered so that the dialog's add button, and then
                    // storeToPref, target this schedule.
                    selectedPosition = groupPosition;
                    List<FavoriteStore> intentitems = ExpandableAdapter.schedules
                            .get(groupPosition).favorites;
                    queueOverlay(schedules, groupPosition);

                }
            });

            // Restores the saved state before the repeat listener is attached further down, so
            // this setChecked runs no listener and does not save or rebuild alarms. A schedule
            // with days selected is marked as repeating here.
            if (schedules.get(groupPosition).selected != null && schedules.get(groupPosition).selected.size() > 0) {
                btnselected1 = schedules.get(groupPosition).selected;
                repeatBtn1.setChecked(true);
                schedules.get(groupPosition).repeat = true;
                for (int i = 0; i < schedules.get(groupPosition).selected.size(); i++) {
                    changeBgBtn(schedules.get(groupPosition).selected.get(i));
                }
            }
            String days = null;
            // Seven days read "Everyday", one to six read like "[Mon, Wed]", and none reads
            // "Once".
            if (schedules.get(groupPosition).selected != null && schedules.get(groupPosition).selected.size() == 7) {
                days = "Everyday";
            } else if (schedules.get(groupPosition).selected != null && schedules.get(groupPosition).selected.size() > 0) {
                days = schedules.get(groupPosition).selected.toString();
            } else {
                days = "Once";
            }
            childDays.setText(days);
            repeatBtn1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    // Both branches end by saving, rebuilding the alarms and redrawing, so the
                    // child is inflated again from the changed model.
                    model = schedules.get(groupPosition);
                    if (isChecked) {
                        setBgAll(0);
                        model.repeat = true;
                        model.selected = new ArrayList<String>();
                        model.selected.add("Sun");
                        model.selected.add("Mon");
                        model.selected.add("Tue");
                        model.selected.add("Wed");
                        model.selected.add("Thu");
                        model.selected.add("Fri");
                        model.selected.add("Sat");
                        selectLay1.setVisibility(View.VISIBLE);
                    } else {
                        model.repeat = false;
                        model.selected = new ArrayList<String>();
                        selectLay1.setVisibility(View.GONE);
                    }
                    globalVariable.renameShedule(model);
                    checkAlarm(model);
                    ExpandableAdapter.notifyDataSetChanged();

                }
            });
            // In this editor, the addsongs button opens the delete confirmation, not a song
            // picker.
            addsongs1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeleteAllDialog(groupPosition);

                }
            });

            tit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String name;
                    if (!(tit.getText().equals("Label"))) {
                        name = tit.getText().toString();
                    } else {
                        name = "";
                    }
                    playlistOverlays(name, groupPosition);
                }
            });

            return view;
        }

        /**
         * Asks for confirmation, then removes the schedule at groupPosition from storage, from the
         * alarm system and from the list.
         */
        private void DeleteAllDialog(final int groupPosition) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ScheduledPlayActivity.this);
            // Setting Dialog Title
            builder.setTitle(" Confirm Delete...");

            // Setting Dialog Message
            builder.setMessage("you want to delete this item?");

            // Deletes the schedule and stops its alarms
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Alarms are cancelled while the schedule and its created_at are still at
                    // hand. Then the stored copy is deleted by created_at and the entry is removed
                    // from the list.
                    checkStop(schedules.get(groupPosition));
                    globalVariable.deleteSheduleList(schedules.get(groupPosition).created_at);
                    Toast.makeText(ScheduledPlayActivity.this, "Deleted ", Toast.LENGTH_SHORT).show();
                    schedules.remove(groupPosition);

                    ExpandableAdapter.notifyDataSetChanged();
                    // Collapses the group that has moved into the removed position. For example,
                    // deleting index 1 of 3 leaves size 2, and group 1 is collapsed; deleting
                    // index 2 of 3 leaves size 2, which equals the index, so nothing is collapsed.
                    if (schedules.size() != groupPosition && schedules.size() > 0) {
                        Allsongs.collapseGroup(groupPosition);
                    }

                }
            });
            builder.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();

        }

        /**
         * Renames the schedule at groupPosition. It uses the same dialog as playlistOverlay, but
         * writes to schedules and redraws the adapter.
         */
        public void playlistOverlays(String title, final int groupPosition) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ScheduledPlayActivity.this);
            View backdialog = inflater.inflate(R.layout.title_overlay, null);
            builder.setView(backdialog);
            myDialogs = builder.create();
            myDialogs.show();
            TextView head = (TextView) backdialog.findViewById(R.id.header);
            ColorModel colorModel = globalVariable.getColorModel();
            head.setBackgroundColor(ContextCompat.getColor(context, colorModel.scolor));
            final EditText playlistName = (EditText) backdialog.findViewById(R.id.playlistName);
            Button okBtn = (Button) backdialog.findViewById(R.id.okBtn);
            Button cancel = (Button) backdialog.findViewById(R.id.cancel);
            if (title.length() > 0) {
                playlistName.setText(title);
            }
            okBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String name = playlistName.getText().toString();
                    model = schedules.get(groupPosition);
                    schedules.get(groupPosition).name = name;
                    globalVariable.renameShedule(model);
                    notifyDataSetChanged();
                    myDialogs.dismiss();
                }
            });
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialogs.dismiss();
                }
            });


        }

        /**
         * Shows the songs of schedule posi with controls to reorder and delete them, and saves
         * each change with renameShedule. The schedules parameter hides the adapter field of the
         * same name; the song click passes that field in.
         */
        public void queueOverlay(final List<SheduleModel> schedules, final int posi) {
            List<FavoriteStore> arr1 = ExpandableAdapter.schedules.get(posi).favorites;
            AlertDialog.Builder builder = new AlertDialog.Builder(ScheduledPlayActivity.this);
            View backdialog = inflater.inflate(R.layout.playsongs_list_overlay, null);
            builder.setView(backdialog);

            builder.setCancelable(true);
            songDialog = builder.create();
            songDialog.show();
            Window window = songDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);

            if (schedules.get(posi).favorites.size() > 4) {
                window.setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            } else {
                window.setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            }
            // The list is backed by the schedule's own favorites. A long press starts
            // Mode1Callback, which shows the bar with the up, down and delete buttons.
            myList1 = (ListView) backdialog.findViewById(R.id.Allsongs);
            TextView title = (TextView) backdialog.findViewById(R.id.song);
            title.setText("Scheduled songs (" + schedules.get(posi).favorites.size() + ")");
            actionBar = (LinearLayout) backdialog.findViewById(R.id.actionBar);
            actionBar.setVisibility(View.GONE);
            RelativeLayout head2 = (RelativeLayout) backdialog.findViewById(R.id.titleLay);
            ColorModel colorModel = globalVariable.getColorModel();
            head2.setBackgroundColor(ContextCompat.getColor(ScheduledPlayActivity.this, colorModel.scolor));
            actionBar.setBackgroundColor(ContextCompat.getColor(ScheduledPlayActivity.this, colorModel.scolor));
            ImageButton remove, addSongs, delete, up, down, addBtn;


            remove = (ImageButton) backdialog.findViewById(R.id.remove);
            down = (ImageButton) backdialog.findViewById(R.id.down);
            up = (ImageButton) backdialog.findViewById(R.id.up);
            addSongs = (ImageButton) backdialog.findViewById(R.id.next);
            delete = (ImageButton) backdialog.findViewById(R.id.delete);
            addBtn = (ImageButton) backdialog.findViewById(R.id.addBtn);
            addSongs.setVisibility(View.GONE);

            //Initialize the AlreadyAddedSongAdapter For Multiselecting the Items
            AlreadyAddedSongAdapter = new QueueSongsAdapter(activity, schedules.get(posi).favorites);
            myList1.setAdapter(AlreadyAddedSongAdapter);
            myList1.setVisibility(View.VISIBLE);
            myList1.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            myList1.setFastScrollEnabled(true);
            myList1.setMultiChoiceModeListener(new Mode1Callback());

            // A plain tap only shows a toast hint; rows are chosen by long press.
            myList1.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int pos,
                                        long arg3) {

                    Toast.makeText(activity,
                            "Long press to select item",
                            Toast.LENGTH_SHORT).show();

                }
            });
            addBtn.setVisibility(View.VISIBLE);
            // Closes the dialog and opens the picker in list mode for this schedule. With
            // myListView and selectedPosition set, storeToPref later adds the checked songs to
            // this schedule.
            addBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    songDialog.dismiss();
                    myListView = true;
                    selectedPosition = posi;
                    List<FavoriteStore> intentitems = ExpandableAdapter.schedules
                            .get(selectedPosition).favorites;
                    addSongsFunc(schedules.get(posi).favorites);
                }
            });


            remove.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    songDialog.dismiss();

                }
            });

            // Moves each checked song one row down, and the last row wraps to the top. For
            // example, with [A, B, C] and A checked, A is removed to give [B, C] and inserted at
            // 1, giving [B, A, C]; with C checked instead, C goes to index 0, giving [C, A, B].
            down.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int len = myList1.getCount();
                    SparseBooleanArray checked = myList1
                            .getCheckedItemPositions();
                    SparseBooleanArray newSelection = new SparseBooleanArray();
                    // Songs are taken from a copy, as the wrap shifts the rows after it.
                    List<FavoriteStore> songs = new ArrayList<FavoriteStore>(AlreadyAddedSongAdapter.products);
                    int max = len - 1;
                    // The loop runs upward, against the direction of movement, so a song just
                    // moved to i + 1 is not reached again.
                    for (int i = max; i >= 0; i--) {

                        if (checked.get(i)) {


                            if (i != max) {
                                FavoriteStore favorite = songs.get(i);
                                myList1.setItemChecked(i, false);
                                schedules.get(posi).favorites.remove(favorite);
                                schedules.get(posi).favorites.add(i + 1, favorite);
                                newSelection.put(i + 1, true);
                            } else {
                                FavoriteStore favorite = songs.get(i);
                                myList1.setItemChecked(i, false);
                                schedules.get(posi).favorites.remove(favorite);
                                schedules.get(posi).favorites.add(0, favorite);
                                newSelection.put(0, true);
                            }
                        }
                    }
                    // The moved rows are checked again at their new places, so pressing the button
                    // again keeps moving the same songs.
                    for (int i = 0; i < len; i++) {
                        if (newSelection.get(i)) {
                            myList1.setItemChecked(i, true);
                            AlreadyAddedSongAdapter.notifyDataSetChanged();
                        }

                    }
                    globalVariable.renameShedule(schedules.get(posi));
                    ExpandableAdapter.notifyDataSetChanged();
                }
            });

            // Mirror of the down button: each checked song moves one row up, and the first row
            // wraps to the end. For example, with [A, B, C] and B checked, the result is [B, A,
            // C]; with A checked, A goes to index 2, giving [B, C, A].
            up.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int len = myList1.getCount();
                    SparseBooleanArray checked = myList1
                            .getCheckedItemPositions();
                    SparseBooleanArray newSelection = new SparseBooleanArray();
                    // Songs are taken from a copy, as the wrap shifts the rows after it.
                    List<FavoriteStore> songs = new ArrayList<FavoriteStore>(AlreadyAddedSongAdapter.products);
                    // The loop runs downward, against the direction of movement, so a song just
                    // moved to i - 1 is not reached again.
                    for (int i = 0; i < len; i++) {

                        if (checked.get(i)) {


                            if (i != 0) {
                                FavoriteStore favorite = songs.get(i);
                                myList1.setItemChecked(i, false);
                                schedules.get(posi).favorites.remove(favorite);
                                schedules.get(posi).favorites.add(i - 1, favorite);
                                newSelection.put(i - 1, true);
                            } else {
                                FavoriteStore favorite = songs.get(i);
                                myList1.setItemChecked(i, false);
                                schedules.get(posi).favorites.remove(favorite);
                                schedules.get(posi).favorites.add(len - 1, favorite);
                                newSelection.put(len - 1, true);
                            }
                        }
                    }

                    for (int i = 0; i < len; i++) {
                        if (newSelection.get(i)) {
                            myList1.setItemChecked(i, true);
                            AlreadyAddedSongAdapter.notifyDataSetChanged();
                        }

                    }
                    globalVariable.renameShedule(schedules.get(posi));
                    ExpandableAdapter.notifyDataSetChanged();
                }
            });

            delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int len = myList1.getCount();
                    SparseBooleanArray checked = myList1
                            .getCheckedItemPositions();
                    // Removing from the end first keeps the indices of checked rows lower in the
                    // list unchanged while the loop reaches them.
                    for (int i = len - 1; i >= 0; i--) {
                        if (checked.get(i)) {
                            myList1.setItemChecked(i, false);
                            schedules.get(posi).favorites.remove(i);
                            globalVariable.renameShedule(schedules.get(posi));
                            AlreadyAddedSongAdapter.notifyDataSetChanged();
                            ExpandableAdapter.notifyDataSetChanged();
                        }
                    }
                    globalVariable.renameShedule(schedules.get(posi));

                }
            });

        }


        public Object getGroup(int groupPosition) {
            return schedules.get(groupPosition);
        }

        public int getGroupCount() {
            return schedules.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Builds the collapsed summary row of a schedule: time, AM/PM, days, label and enabled
         * switch. Taps on the time open the time dialog for this group, and the switch turns the
         * schedule on or off.
         */
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View view, ViewGroup parent) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.schedule_parent, null);
            timep = (TextView) view.findViewById(R.id.time1);
            formatep = (TextView) view.findViewById(R.id.formate1);
            titlesp = (TextView) view.findViewById(R.id.tit);
            myDays = (TextView) view.findViewById(R.id.myDays);
            lay2 = (LinearLayout) view.findViewById(R.id.lay2);
            togglep = (Switch) view.findViewById(R.id.toggle1);
            String days = null;
            ArrayList<String> strings = schedules.get(groupPosition).selected;
            if (strings != null && strings.size() == 7) {
                days = "Everyday";
            } else if (strings != null && strings.size() > 0) {
                days = strings.toString();
            } else {
                days = "Once";
            }
            String name = schedules.get(groupPosition).name;
            titlesp.setText(name);

            // INVISIBLE keeps the label's space in the row, so rows with and without a name line
            // up.
            if (name == null || name.equals("")) {
                titlesp.setVisibility(View.INVISIBLE);
            }

            // The summary line lay2 is hidden while the group is open.
            if (isExpanded) {
                lay2.setVisibility(View.GONE);
            } else {
                lay2.setVisibility(View.VISIBLE);
            }
            // The switch is set before its listener is attached, so showing the saved state does
            // not save or touch alarms.
            togglep.setChecked(schedules.get(groupPosition).enabled);

            timep.setText(schedules.get(groupPosition).time);
            formatep.setText(schedules.get(groupPosition).formate);
            myDays.setText(days);
            // selectedPosition is set first because TimeDialog and changeTime both read the
            // schedule through it.
            formatep.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    selectedPosition = groupPosition;
                    TimeDialog();

                }
            });
            timep.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    selectedPosition = groupPosition;
                    TimeDialog();

                }
            });
            togglep.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // folderItems is the list object the adapter was built with, so groupPosition
                    // indexes the same schedule as in schedules.
                    model = folderItems.get(groupPosition);
                    // Enabling needs at least one song. Otherwise the switch is turned back off,
                    // which runs this listener again with false, so enabled is saved as false and
                    // checkAlarm cancels everything.
                    if (isChecked) {
                        if (model.favorites.size() > 0) {
                            model.enabled = true;
                            globalVariable.renameShedule(model);
                            checkAlarm(model);
                        } else {
                            buttonView.setChecked(false);
                            Toast.makeText(activity, "Please select songs first", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        model.enabled = false;
                        globalVariable.renameShedule(model);
                        checkAlarm(model);
                    }
                }
            });
            return view;

        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }


        /**
         * @return Filter
         */
        public Filter getFilter() {
            Filter filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // After this, schedules and mOriginalValues can be different lists, while
                    // getChild still indexes mOriginalValues.
                    schedules = (ArrayList<SheduleModel>) results.values;
                    notifyDataSetChanged();
                }


                @Override
                protected FilterResults performFiltering(
                        CharSequence constraint) {

                    FilterResults filterResults = new FilterResults();
                    ArrayList<SheduleModel> tempList = new ArrayList<SheduleModel>();
                    // constraint is the result from text you want to filter
                    // against.
                    // mOriginalValues is the original list to filter

                    if (mOriginalValues == null)
                        mOriginalValues = new ArrayList<SheduleModel>(
                                schedules);
                    // A null or empty constraint publishes mOriginalValues itself, so schedules
                    // becomes that list again.
                    if (constraint != null && constraint.length() != 0) {
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            SheduleModel listData = mOriginalValues.get(i);
                            // Matches on the decimal text of created_at. For example, created_at
                            // 123456 matches the constraint "345".
                            String data = listData.created_at + "";
                            if (data.toLowerCase().contains(
                                    constraint.toString())) {
                                tempList.add(new SheduleModel());
                            }
                        }

                        filterResults.count = tempList.size();
                        filterResults.values = tempList;
                    } else {
                        filterResults.count = mOriginalValues.size();
                        filterResults.values = mOriginalValues;
                    }
                    return filterResults;
                }
            };

            return filter;
        }


        /**
         * Each schedule has exactly one child, its editor.
         */
        public int getChildrenCount(int groupPosition) {
            return 1;

        }

        /**
         * Lights the child button whose label equals wek and sets its tag to "true"; a name that
         * matches no label changes nothing.
         */
        public void changeBgBtn(String wek) {

            if (sun1.getText().equals(wek)) {
                sun1.setTag("true");
                sun1.setBackgroundResource(R.drawable.circle_selected);
            } else if (mon1.getText().equals(wek)) {
                mon1.setTag("true");
                mon1.setBackgroundResource(R.drawable.circle_selected);
            } else if (tues1.getText().equals(wek)) {
                tues1.setTag("true");
                tues1.setBackgroundResource(R.drawable.circle_selected);
            } else if (wed1.getText().equals(wek)) {
                wed1.setTag("true");
                wed1.setBackgroundResource(R.drawable.circle_selected);
            } else if (thurs1.getText().equals(wek)) {
                thurs1.setTag("true");
                thurs1.setBackgroundResource(R.drawable.circle_selected);
            } else if (fri1.getText().equals(wek)) {
                fri1.setTag("true");
                fri1.setBackgroundResource(R.drawable.circle_selected);
            } else if (sat1.getText().equals(wek)) {
                sat1.setTag("true");
                sat1.setBackgroundResource(R.drawable.circle_selected);
            }
        }

        /**
         * Lights a group of child day buttons without clearing the others. Count 5 lights Mon to
         * Fri, count 2 lights Sun and Sat, and any other count, such as 0, lights all seven.
         */
        public void setBgAll(int count) {
            if (count != 5) {
                sun1.setTag("true");
                sun1.setBackgroundResource(R.drawable.circle_selected);
                sat1.setTag("true");
                sat1.setBackgroundResource(R.drawable.circle_selected);
            }
            if (count != 2) {
                mon1.setTag("true");
                mon1.setBackgroundResource(R.drawable.circle_selected);
                tues1.setTag("true");
                tues1.setBackgroundResource(R.drawable.circle_selected);
                wed1.setTag("true");
                wed1.setBackgroundResource(R.drawable.circle_selected);
                thurs1.setTag("true");
                thurs1.setBackgroundResource(R.drawable.circle_selected);
                fri1.setTag("true");
                fri1.setBackgroundResource(R.drawable.circle_selected);

            }
        }

        /**
         * Turns one day of the schedule at posi on or off. The button's old tag decides the
         * direction: "false" adds the day and "true" removes it. Every day button must carry one
         * of these tags, since tag.equals is called on it directly.
         */
        public void onClickBtn(View v, int posi) {
            model = schedules.get(posi);

            btnselected1 = model.selected;
            if (btnselected1 == null) {
                btnselected1 = new ArrayList<String>();
            }
            int id = v.getId();

            // The tag is read before it is flipped, so the branches below see the state from
            // before the click.
            Object tag = v.getTag();
            if (tag.equals("false")) {
                v.setTag("true");
                v.setBackgroundResource(R.drawable.circle_selected);
            } else {
                v.setTag("false");
                v.setBackgroundResource(R.drawable.circle_select);
            }
            if (sun1.getId() == id) {
                if (tag.equals("false")) {
                    btnselected1.add(sun1.getText().toString());
                } else {
                    btnselected1.remove(sun1.getText().toString());
                }
            } else if (mon1.getId() == id) {
                if (tag.equals("false")) {
                    btnselected1.add(mon1.getText().toString());
                } else {
                    btnselected1.remove(mon1.getText().toString());
                }
            } else if (tues1.getId() == id) {
                if (tag.equals("false")) {
                    btnselected1.add(tues1.getText().toString());
                } else {
                    btnselected1.remove(tues1.getText().toString());
                }
            } else if (wed1.getId() == id) {
                if (tag.equals("false")) {
                    btnselected1.add(wed1.getText().toString());
                } else {
                    btnselected1.remove(wed1.getText().toString());
                }
            } else if (thurs1.getId() == id) {
                if (tag.equals("false")) {
                    btnselected1.add(thurs1.getText().toString());
                } else {
                    btnselected1.remove(thurs1.getText().toString());
                }
            } else if (fri1.getId() == id) {
                if (tag.equals("false")) {
                    btnselected1.add(fri1.getText().toString());
                } else {
                    btnselected1.remove(fri1.getText().toString());
                }
            } else if (sat1.getId() == id) {
                if (tag.equals("false")) {
                    btnselected1.add(sat1.getText().toString());
                } else {
                    btnselected1.remove(sat1.getText().toString());
                }
            }

            // Writes the list back because a null selected was replaced by a new list above;
            // otherwise this is the same list that was changed in place.
            model.selected = btnselected1;
            globalVariable.renameShedule(model);
            ExpandableAdapter.notifyDataSetChanged();
            checkAlarm(model);

        }

        /**
         * Opens the picker with the time and AM/PM of the schedule at selectedPosition. The last
         * argument is 1 here and 0 for the create form.
         */
        public void TimeDialog() {
            String times = schedules.get(selectedPosition).time;
            String formats = schedules.get(selectedPosition).formate;
            TimePickerFragment mMyFragment = new TimePickerFragment(ScheduledPlayActivity.this, times, formats, 1);
            mMyFragment.show(getSupportFragmentManager(), "timePicker");

        }

        /**
         * Converts the picked 24-hour time for an existing schedule the way the create form and
         * AlarmReceiver do: hours above 12 become PM minus 12, so 12:30 stays "12:30" AM and 21:05
         * becomes "09:05" PM.
         */
        public void changeTime(int hour, int minute) {
            model = schedules.get(selectedPosition);

            if (hour > 12) {
                DecimalFormat formatter = new DecimalFormat("00");
                String h = formatter.format(hour - 12);
                String m = formatter.format(minute);
                model.time = h + ":" + m;
                model.formate = "PM";
                globalVariable.renameShedule(model);
            } else {
                DecimalFormat formatter = new DecimalFormat("00");
                String h = formatter.format(hour);
                String m = formatter.format(minute);
                model.time = h + ":" + m;
                model.formate = "AM";
                globalVariable.renameShedule(model);
            }
            // Redraws first, then checkAlarm cancels the old alarms and sets them at the new time.
            ExpandableAdapter.notifyDataSetChanged();
            checkAlarm(model);
        }

        /**
         * Action mode for the list in the song dialog. It adds no menu items of its own; it shows
         * actionBar, which holds up, down and delete, while any row is checked, and hides the
         * title bar meanwhile.
         */
        private class Mode1Callback implements AbsListView.MultiChoiceModeListener {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.close();

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                switch (item.getItemId()) {


                }

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                titlebar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                                  boolean checked) {
                // Closes the mode's menu on every change, since this mode works through actionBar
                // rather than the menu.
                mode.getMenu().close();
                int checkedCount = myList1.getCheckedItemCount();
                mode.setTitle("Selected Items");
                if (checkedCount != 0) {

                    if (checkedCount != 1) {

                        actionBar.setVisibility(View.VISIBLE);
                        mode.setSubtitle(checkedCount + " selected");
                        titlebar.setVisibility(View.GONE);

                    } else {


                        actionBar.setVisibility(View.VISIBLE);
                        mode.setSubtitle("1 selected");
                        titlebar.setVisibility(View.GONE);
                    }


                } else {
                    actionBar.setVisibility(View.GONE);
                    titlebar.setVisibility(View.VISIBLE);
                    mode.setSubtitle(null);

                }

            }

        }

    }

    /**
     * Builds the schedule list adapter over folderItems and allows only one group open at a time.
     */
    private void setFolderListItems() {
        createMyCollection();
        ExpandableAdapter = new ExpandableAdapterClass(activity, folderItems, myCollections);
        Allsongs.setVisibility(View.VISIBLE);
        Allsongs.setAdapter(ExpandableAdapter);
        Allsongs.setFastScrollEnabled(true);

        Allsongs.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // For example, with group 2 open, expanding group 5 collapses 2 and records 5.
                // Expanding the group that is already recorded collapses nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    Allsongs.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

    }

    /**
     * Shows the create form's chosen songs, or the empty text when it has none; model.favorites
     * must not be null here.
     */
    private void setSongItems() {
        if (model.favorites.size() > 0) {
            emptyText.setVisibility(View.GONE);
            myList.setVisibility(View.VISIBLE);
            createlaySonglistAdapter = new AikaSongAdapter(activity, model.favorites);
            myList.setAdapter(createlaySonglistAdapter);
            myList.setFastScrollEnabled(true);
            // Same play rule as the selection list: the shown row is mapped back to its index in
            // mOriginalValues before SONG_NUMBER is set.
            myList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int pos,
                                        long arg3) {
                    // Plays from the create form's own songs, so SONGS_LIST is set to that list
                    // before the index is worked out.
                    globalVariable.SONGS_LIST = model.favorites;
                    FavoriteStore song = createlaySonglistAdapter.products.get(pos);
                    globalVariable.songId = createlaySonglistAdapter.products.get(pos).getId();
                    for (int i = 0; i < createlaySonglistAdapter.mOriginalValues.size(); i++) {

                        FavoriteStore product = createlaySonglistAdapter.mOriginalValues.get(i);
                        if (product == song) {
                            pos = i;
                        }
                    }
                    globalVariable.currentPlayingSongListView = GlobalClass.currentPlayingSongList.allSongs;
                    globalVariable.CURRENT_PLAYLIST = "All songs";
                    globalVariable.setPlaySong();

                    globalVariable.SONG_NUMBER = pos;

                    globalVariable.SONG_PAUSED = false;
                    // Check for mediaplayer service.
                    if (!(globalVariable.isServiceRunning(MediaService.class.getName(), getApplicationContext()))) {
                        Intent i = new Intent(getApplicationContext(), MediaService.class);
                        startService(i);
                    } else {
                        // call the service in activity.
                        globalVariable.SONG_CHANGE_HANDLER.sendMessage(globalVariable.SONG_CHANGE_HANDLER.obtainMessage());
                    }

                    createlaySonglistAdapter.notifyDataSetChanged();

                }
            });
            // Returning true consumes the long press, so no click follows it.
            myList.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos,
                                               long arg3) {
                    return true;
                }
            });
        } else {
            myList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps each schedule to itself, so getChild returns the group's own schedule.
     */
    private void createMyCollection() {
        for (SheduleModel program : folderItems) {
            myCollections.put(program, program);
        }
    }


    /**
     * Clears all seven create-form day buttons and btnselected; callers run it before lighting a
     * subset.
     */
    private void changeBg() {
        sun.setTag("false");
        sun.setBackgroundResource(R.drawable.circle_select);
        mon.setTag("false");
        mon.setBackgroundResource(R.drawable.circle_select);
        tues.setTag("false");
        tues.setBackgroundResource(R.drawable.circle_select);
        wed.setTag("false");
        wed.setBackgroundResource(R.drawable.circle_select);
        thurs.setTag("false");
        thurs.setBackgroundResource(R.drawable.circle_select);
        fri.setTag("false");
        fri.setBackgroundResource(R.drawable.circle_select);
        sat.setTag("false");
        sat.setBackgroundResource(R.drawable.circle_select);
        btnselected.clear();
    }

    /**
     * Lights create-form day buttons without clearing the others. Count 5 lights Mon to Fri, count
     * 2 lights Sun and Sat, and any other count, such as 0, lights all seven.
     */
    private void changeSelectedBg(int count) {
        if (count != 5) {
            sun.setTag("true");
            sun.setBackgroundResource(R.drawable.circle_selected);
            sat.setTag("true");
            sat.setBackgroundResource(R.drawable.circle_selected);
        }
        if (count != 2) {
            mon.setTag("true");
            mon.setBackgroundResource(R.drawable.circle_selected);
            tues.setTag("true");
            tues.setBackgroundResource(R.drawable.circle_selected);
            wed.setTag("true");
            wed.setBackgroundResource(R.drawable.circle_selected);
            thurs.setTag("true");
            thurs.setBackgroundResource(R.drawable.circle_selected);
            fri.setTag("true");
            fri.setBackgroundResource(R.drawable.circle_selected);
        }
    }

    public void onResume() {
        super.onResume();

        //SET BACKGROUND
        Bitmap bitmaps = globalVariable.getBackground();
        // The background bitmap and theme colours are applied again on every resume, so changes
        // made on other screens show here.
        bglay.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmaps));

        //SET COLOR
        ColorModel colorModel = globalVariable.getColorModel();
        titlebar.setBackgroundColor(ContextCompat.getColor(this, colorModel.pcolor));
        searchLay.setBackgroundColor(ContextCompat.getColor(this, colorModel.pcolor));


        //check ads free
        globalVariable.addFreeDetails = sharedPreference.getAddetails(getApplicationContext());

        //Change Handlers..

        globalVariable.NOTIFYHANDLER_HANDLER = new Handler() {
            // The Handler is built in onResume on the main thread, so the no-argument constructor
            // ties it to the main looper; each resume puts a new one into GlobalClass.
            @Override
            public void handleMessage(Message inputMessage) {

                // obj must be an Integer holding a handlerActions ordinal, since the cast fails
                // for any other object. changeUI and changeButton both redraw the song lists and
                // refresh the ad state.
                int action = (Integer) inputMessage.obj;
                //Close the Activity
                if (action == GlobalClass.handlerActions.closeActivity.ordinal()) {
                    closeActivity();
                } else if (action == GlobalClass.handlerActions.changeUI.ordinal()) {
                    checkNotify();
                    updateUI();
                } else if (action == GlobalClass.handlerActions.changeButton.ordinal()) {
                    checkNotify();
                    updateUI();
                }

            }

        };
        updateUI();
    }

    /**
     * When ads are off, the ad is hidden and mainview fills the screen with no margins. Otherwise
     * a new AdRequest is built and loaded each time this runs.
     */
    public void updateUI() {
        if (globalVariable.addFreeDetails) {
            myAdview.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            mainview.setLayoutParams(params);
        } else {
            adRequest = new AdRequest.Builder()
                    .build();
            myAdview.loadAd(adRequest);
            myAdview.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Redraws whichever of the three song adapters exist, so rows that depend on the current song
     * refresh.
     */
    public void checkNotify() {
        if (overlaySongAddAdapter != null) {
            overlaySongAddAdapter.notifyDataSetChanged();

        }
        if (AlreadyAddedSongAdapter != null) {
            AlreadyAddedSongAdapter.notifyDataSetChanged();

        }
        if (createlaySonglistAdapter != null) {
            createlaySonglistAdapter.notifyDataSetChanged();

        }
    }


    public void closeActivity() {
        Activity activity = (Activity) context;
        activity.finish();
    }


    /**
     * Goes back one screen, checking the flags in this order: picker from a song dialog, picker
     * from the create form, create form, then the activity itself. For example, on the create
     * form, opening the picker and pressing back twice first returns to the form, then leaves it
     * through the Createview branch.
     */
    public void onBackPressed() {
        if (selectlistItem) {
            selectlistItem = false;
            search.setVisibility(View.GONE);
            sortBtn.setVisibility(View.GONE);
            selectList.setVisibility(View.GONE);
            titlebar.setVisibility(View.VISIBLE);
            searchLay.setVisibility(View.GONE);
            Allsongs.setVisibility(View.VISIBLE);
            createLay.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            new LoadSchedules().execute("");
        } else if (selectlist) {
            selectlist = false;
            titlebar.setVisibility(View.VISIBLE);
            searchLay.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            sortBtn.setVisibility(View.GONE);
            selectList.setVisibility(View.GONE);
            Allsongs.setVisibility(View.GONE);
            createLay.setVisibility(View.VISIBLE);

        } else if (Createview) {
            if (createToggle.isChecked()) {
                // An enabled schedule with no songs blocks leaving the form until songs are added
                // or the switch is turned off.
                if (model.favorites != null && model.favorites.size() > 0) {
                    createBackFunc();
                } else {
                    Toast.makeText(activity, "Select the song or disable scheduled play", Toast.LENGTH_SHORT).show();
                }
            } else {
                createBackFunc();
            }
        } else {
            // The activity finishes with the left_in and right_out slide animations.
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Clears the create form, shows the schedule list and reloads it, so the schedule just saved
     * appears in the list.
     */
    public void createBackFunc() {
        time.setText("");
        Createview = false;
        formate.setText("");
        username.setText("Label");
        myList
                .setAdapter(null);
        emptyText.setVisibility(View.VISIBLE);
        changeBg();
        selectList.setVisibility(View.GONE);
        Allsongs.setVisibility(View.VISIBLE);
        createLay.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        sortBtn.setVisibility(View.GONE);
        add.setVisibility(View.VISIBLE);
        new LoadSchedules().execute("");
    }

    /**
     * Turns one create-form day on or off. The old tag decides the direction, setDay or removeDay
     * adjusts that day's weekly alarm when the schedule is enabled, and checkAlarm then rebuilds
     * all alarms from model.selected.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        Object tag = v.getTag();
        // The old tag is kept in tag, so the branches and setRepeatText see the state from before
        // the click.
        if (tag.equals("false")) {
            v.setTag("true");
            v.setBackgroundResource(R.drawable.circle_selected);
        } else {
            v.setTag("false");
            v.setBackgroundResource(R.drawable.circle_select);
        }
        if (sun.getId() == id) {
            if (tag.equals("false")) {
                model.selected.add(sun.getText().toString());
                setDay(Calendar.SUNDAY);
            } else {
                model.selected.remove(sun.getText().toString());
                removeDay(Calendar.SUNDAY);
            }
        } else if (mon.getId() == id) {
            if (tag.equals("false")) {
                setDay(Calendar.MONDAY);
                model.selected.add(mon.getText().toString());
            } else {
                removeDay(Calendar.MONDAY);
                model.selected.remove(mon.getText().toString());
            }
        } else if (tues.getId() == id) {
            if (tag.equals("false")) {
                setDay(Calendar.TUESDAY);
                model.selected.add(tues.getText().toString());
            } else {
                removeDay(Calendar.TUESDAY);
                model.selected.remove(tues.getText().toString());
            }
        } else if (wed.getId() == id) {
            if (tag.equals("false")) {
                setDay(Calendar.WEDNESDAY);
                model.selected.add(wed.getText().toString());
            } else {
                removeDay(Calendar.WEDNESDAY);
                model.selected.remove(wed.getText().toString());
            }
        } else if (thurs.getId() == id) {
            if (tag.equals("false")) {
                setDay(Calendar.THURSDAY);
                model.selected.add(thurs.getText().toString());
            } else {
                removeDay(Calendar.THURSDAY);
                model.selected.remove(thurs.getText().toString());
            }
        } else if (fri.getId() == id) {
            if (tag.equals("false")) {
                setDay(Calendar.FRIDAY);
                model.selected.add(fri.getText().toString());
            } else {
                removeDay(Calendar.FRIDAY);
                model.selected.remove(fri.getText().toString());
            }
        } else if (sat.getId() == id) {
            if (tag.equals("false")) {
                setDay(Calendar.SATURDAY);
                model.selected.add(sat.getText().toString());
            } else {
                removeDay(Calendar.SATURDAY);
                model.selected.remove(sat.getText().toString());
            }
        }
        // Passes the old tag, which tells setRepeatText whether a day was just added or removed.
        setRepeatText(tag);
        globalVariable.renameShedule(model);
        checkAlarm(model);


    }

    /**
     * A removal (old tag "true") cannot leave seven days, so the list is shown as it is. An
     * addition that brings the count to seven shows "Everyday"; for example, adding Sat to the six
     * other days does this.
     */
    public void setRepeatText(Object tag) {
        if (tag.equals("true")) {
            repeatText.setText(model.selected.toString());
        } else {
            if (model.selected.size() == 7) {

                repeatText.setText("Everyday");
            } else {
                repeatText.setText(model.selected.toString());
            }
        }

    }

    /**
     * Cancels one weekday's alarm only while the schedule's switch is on; a disabled schedule has
     * no alarms to cancel.
     */
    private void removeDay(int nday) {
        if (createToggle.isChecked()) {
            stopRepeatingAlarm(model.created_at, nday);
        }
    }

    /**
     * Sets one weekday's alarm only while the switch is on, using the schedule's stored time.
     */
    private void setDay(int nday) {
        if (createToggle.isChecked()) {
            setRepeatAlarm(model.time, model.formate, model.created_at, nday);
        }
    }

    /**
     * Passes the create form's shown time and AM/PM, together with mode 0, to the picker.
     */
    public void showTimePickerDialog() {
        String times = time.getText().toString();
        String formats = formate.getText().toString();
        TimePickerFragment mMyFragment = new TimePickerFragment(this, times, formats, 0);
        mMyFragment.show(getSupportFragmentManager(), "timePicker");

    }

    /**
     * Applies a picked 24-hour time to the create form and shows that form in place of the list
     * and the picker. Hours above 12 become PM minus 12, so 21:05 becomes "09:05" PM and 12:30
     * stays "12:30" AM.
     */
    public void changeTime(int hour, int minute) {
        createLay.setVisibility(View.VISIBLE);
        add.setVisibility(View.GONE);
        selectList.setVisibility(View.GONE);
        Allsongs.setVisibility(View.GONE);
        if (firstTime) {
            firstTime = false;
            if (hour > 12) {
                DecimalFormat formatter = new DecimalFormat("00");
                String h = formatter.format(hour - 12);
                String m = formatter.format(minute);
                time.setText(h + ":" + m);
                formate.setText("PM");
                model.time = h + ":" + m;
                model.formate = "PM";
                // The cast keeps the low 32 bits of the millisecond clock, so the value can be
                // negative. It becomes the base request code for this schedule's alarms.
                model.created_at = (int) System.currentTimeMillis();
            } else {
                DecimalFormat formatter = new DecimalFormat("00");
                String h = formatter.format(hour);
                String m = formatter.format(minute);
                time.setText(h + ":" + m);
                formate.setText("AM");
                model.time = h + ":" + m;
                model.formate = "AM";
                model.created_at = (int) System.currentTimeMillis();
            }
            // The first pick stores the schedule as new; later picks only resave it through
            // renameShedule.
            globalVariable.addSheduleFolders(model);
        } else {
            if (hour > 12) {
                DecimalFormat formatter = new DecimalFormat("00");
                String h = formatter.format(hour - 12);
                String m = formatter.format(minute);
                time.setText(h + ":" + m);
                formate.setText("PM");
                model.time = h + ":" + m;
                model.formate = "PM";
                globalVariable.renameShedule(model);
            } else {
                DecimalFormat formatter = new DecimalFormat("00");
                String h = formatter.format(hour);
                String m = formatter.format(minute);
                time.setText(h + ":" + m);
                formate.setText("AM");
                model.time = h + ":" + m;
                model.formate = "AM";
                globalVariable.renameShedule(model);
            }

        }
        // The alarms are rebuilt at the new time, and no alarm is set while the schedule is
        // disabled.
        checkAlarm(model);
    }

    /**
     * Every change to a schedule goes through here. All of its alarms are cancelled first and then
     * rebuilt from repeat and selected, so calling it twice leaves the same set of alarms. A
     * disabled schedule keeps none. checkStop has just set alarmOn to false, so on the
     * non-repeating path the one-shot alarm is always set again.
     */
    public void checkAlarm(SheduleModel model) {
        checkStop(model);
        if (!model.enabled) {
            return;
        }
        if (model.repeat) {
            // A repeating schedule with no selected days ends up with no alarm at all.
            if (model.selected != null && model.selected.size() > 0) {
                for (int i = 0; i < model.selected.size(); i++) {
                    setRepeatDay(model.selected.get(i), model);
                }
            }
        } else {
            if (!model.alarmOn) {
                model.alarmOn = true;
                setAlarm(model);
            }
        }
    }


    /**
     * Marks one day in model.days, sets that day's weekly alarm with request code created_at plus
     * the day constant, and saves. A name that getDay cannot map gives 0, matches no branch, and
     * the schedule is only saved.
     */
    public void setRepeatDay(String day, SheduleModel model) {
        int nday = getDay(day);
        if (nday == Calendar.SUNDAY) {
            model.days.Sun = true;
            setRepeatAlarm(model.time, model.formate, model.created_at, nday);
        } else if (nday == Calendar.MONDAY) {
            model.days.Mon = true;
            setRepeatAlarm(model.time, model.formate, model.created_at, nday);
        } else if (nday == Calendar.TUESDAY) {
            model.days.Tue = true;
            setRepeatAlarm(model.time, model.formate, model.created_at, nday);
        } else if (nday == Calendar.WEDNESDAY) {
            model.days.Wed = true;
            setRepeatAlarm(model.time, model.formate, model.created_at, nday);
        } else if (nday == Calendar.THURSDAY) {
            model.days.Thu = true;
            setRepeatAlarm(model.time, model.formate, model.created_at, nday);
        } else if (nday == Calendar.FRIDAY) {
            model.days.Fri = true;
            setRepeatAlarm(model.time, model.formate, model.created_at, nday);
        } else if (nday == Calendar.SATURDAY) {
            model.days.Sat = true;
            setRepeatAlarm(model.time, model.formate, model.created_at, nday);
        }
        globalVariable.renameShedule(model);
    }

    /**
     * Resets all alarm state of a schedule. The one-shot alarm and all seven weekly ones are
     * cancelled whether or not they were set, every day flag is cleared, and the result is saved.
     */
    public void checkStop(SheduleModel model) {
        model.alarmOn = false;
        stopAlarm(model.created_at);
        model.days.Sun = false;
        model.days.Mon = false;
        model.days.Tue = false;
        model.days.Wed = false;
        model.days.Thu = false;
        model.days.Fri = false;
        model.days.Sat = false;
        stopRepeatingAlarm(model.created_at, Calendar.SUNDAY);
        stopRepeatingAlarm(model.created_at, Calendar.MONDAY);
        stopRepeatingAlarm(model.created_at, Calendar.TUESDAY);
        stopRepeatingAlarm(model.created_at, Calendar.WEDNESDAY);
        stopRepeatingAlarm(model.created_at, Calendar.THURSDAY);
        stopRepeatingAlarm(model.created_at, Calendar.FRIDAY);
        stopRepeatingAlarm(model.created_at, Calendar.SATURDAY);
        globalVariable.renameShedule(model);
    }

    public void checkChangeTime() {

    }


}
