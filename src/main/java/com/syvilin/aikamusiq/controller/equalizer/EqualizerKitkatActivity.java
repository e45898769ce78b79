/*
 * Shows an equalizer screen that drives a separate equalizer service through the EqInterface
 * binder and mirrors its state in sliders, a preset spinner and an on/off switch. onCreate starts
 * and binds EqService. Only after the connection delivers the interface does the screen build the
 * waveform visualizer, one slider row per band and the preset list, then append saved user presets
 * and restore the saved switch state and selection. Each slider holds the band level minus the
 * lowest level, and each progress change writes the matching level back to the service. Spinner
 * positions below numberOfPresets use the service's built-in presets, and positions from
 * numberOfPresets on index the user presets kept in MFavoritePreference.
 */
package com.syvilin.aikamusiq.controller.equalizer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.controller.servicemodule.ProVersion;
import com.syvilin.aikamusiq.controller.settingsmodule.VisualizerView;
import com.syvilin.aikamusiq.model.ColorModel;
import com.syvilin.aikamusiq.model.EqualizerModel;
import com.syvilin.aikamusiq.model.EqualizerPresetModel;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import java.util.ArrayList;

public class EqualizerKitkatActivity extends Activity {

    public Switch equalizerToggle;
    Intent serviceIntent;
    Context cont;
    boolean mIsBound;
    /**
     * Binder proxy to EqService, through which every equalizer call goes. It is null until
     * onServiceConnected and becomes null again after onServiceDisconnected.
     */
    EqInterface mInterface = null;
    LinearLayout mainlay;
    RelativeLayout title;
    ImageButton reset, save;
    public GlobalClass globalVariable;
    /**
     * User-defined presets. setupOlderView replaces this with the stored list, which may be null,
     * and saveEqualizerPresetData appends to it.
     */
    EqualizerPresetModel model = new EqualizerPresetModel();
    /**
     * Preset count reported by the service. Spinner positions below it are built-in presets, and
     * positions at or above it are user presets.
     */
    public int numberOfPresets;
    /**
     * Spinner labels: built-in preset names first, then user preset names in the order they were
     * saved. Each equalizeSound run replaces it with a new list.
     */
    ArrayList<String> equalizerPresetNames = new ArrayList<>();
    Spinner equalizerPresetSpinner;
    ArrayAdapter<String> equalizerPresetSpinnerAdapter = null;
    MFavoritePreference sharedPreference;
    ColorModel data;
    private VisualizerView mVisualizerView;
    private LinearLayout mLinearLayout;
    /**
     * Flips on each user-preset load, so usePreset is called with 1 and 0 in turn before the saved
     * levels are applied.
     */
    boolean indexVal = true;
    /**
     * Static, so it is shared by every instance of this screen; onDestroy releases it.
     */
    public static Visualizer mVisualizer;
    /**
     * Height of the visualizer strip in dip, multiplied by screen density. For example, 50 at
     * density 2.0 gives 100 pixels.
     */
    private static final float VISUALIZER_HEIGHT_DIP = 50f;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.equalizer_kitkat_view);
        cont = this;
        sharedPreference = new MFavoritePreference();
        globalVariable = (GlobalClass) getApplicationContext();
        globalVariable.addFreeDetails = sharedPreference.getAddetails(getApplicationContext());
        mainlay = (LinearLayout) findViewById(R.id.visualLinearLayout);
        title = (RelativeLayout) findViewById(R.id.title);
        equalizerToggle = (Switch) findViewById(R.id.equalizerToggle);
        reset = (ImageButton) findViewById(R.id.reset);
        save = (ImageButton) findViewById(R.id.save);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFunc();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOverlay();
            }
        });

        // The service is both started and bound, and onDestroy both unbinds and stops it.
        // Everything that needs the equalizer is built later in mConnection, not here.
        mIsBound = true;
        serviceIntent = new Intent(cont, EqService.class);
        cont.startService(serviceIntent);
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

        // The listener calls mInterface directly, so it relies on the service connection having
        // arrived. Enabling turns the equalizer on before bass boost and virtualizer, and
        // disabling turns it off after them. Bass boost state is read back elsewhere as the switch
        // state.
        equalizerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    try {
                        mInterface.setEqualizer(true);
                        mInterface.setBassBoostEnabled(true);
                        mInterface.setVirtualizerEnabled(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mInterface.setBassBoostEnabled(false);
                        mInterface.setVirtualizerEnabled(false);
                        mInterface.setEqualizer(false);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared static visualizer and clears it, so a later instance starts from
        // null.
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        unbindService(mConnection);
        stopService(serviceIntent);
    }

    /**
     * Order matters: setUpView creates the spinner, its adapter and the name list, which
     * setupOlderView then fills with user presets and selects from.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mInterface = EqInterface.Stub.asInterface(service);
            setUpView();
            setupOlderView();
        }

        public void onServiceDisconnected(ComponentName className) {
            mInterface = null;
        }
    };

    /**
     * Offers a choice between opening the ProVersion screen and dismissing the dialog. The caller
     * supplies the message text.
     */
    public void showProAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Subscribe Proversion");
        builder.setMessage(message);
        builder.setPositiveButton("Go to Proversion", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(getApplicationContext(), ProVersion.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Appends user preset names after the built-in names, so saved preset k lands at spinner
     * position numberOfPresets + k when no built-in name was skipped. Without saved equalizer data
     * the switch defaults to on. setChecked calls the switch listener when the state changes,
     * which forwards the state to the service.
     */
    public void setupOlderView() {
        model = sharedPreference.getEqualizerPresetData(cont);
        if (model != null && model.data.size() > 0) {
            for (int i = 0; i < model.data.size(); i++) {
                equalizerPresetNames.add(model.data.get(i).newPresetName);
                equalizerPresetSpinnerAdapter.notifyDataSetChanged();
            }
        }
        EqualizerModel equalizerData = sharedPreference.getEqualizerData(cont);
        if (equalizerData != null) {
            equalizerToggle.setChecked(equalizerData.enabled);
            // selectedIndex is a spinner position, as stored by saveEqualizerData.
            equalizerPresetSpinner.setSelection(equalizerData.selectedIndex);
        } else {
            equalizerToggle.setChecked(true);
        }
    }

    /**
     * Builds a dialog that reuses the createlay layout with its own title and prompt. The confirm
     * button stays hidden while the field is empty, so a name from here has at least one
     * character. Names are not checked against existing ones, so a repeated name becomes a second
     * entry.
     */
    public void createOverlay() {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.createlay, null);
        dialogBuilder.setView(layout);

        final android.app.AlertDialog myDialogs = dialogBuilder.create();
        myDialogs.show();

        RelativeLayout titleLay = (RelativeLayout) layout.findViewById(R.id.titleLay);
        // The title bar takes the secondary color from the application-wide color model.
        titleLay.setBackgroundColor(ContextCompat.getColor(EqualizerKitkatActivity.this, globalVariable.getColorModel().scolor));

        ImageButton close = (ImageButton) layout.findViewById(R.id.remove);
        final ImageButton createPlay = (ImageButton) layout.findViewById(R.id.createPlay);

        TextView titleText = (TextView) layout.findViewById(R.id.titleName);
        titleText.setText("Create Preset");
        TextView promptText = (TextView) layout.findViewById(R.id.username);
        promptText.setText("Enter your preset name:");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialogs.dismiss();
            }
        });
        final EditText presetName = (EditText) layout.findViewById(R.id.playlistName);

        createPlay.setVisibility(View.GONE);
        presetName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    createPlay.setVisibility(View.VISIBLE);
                } else {
                    createPlay.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Dismisses the dialog first, then stores the current slider positions under the typed
        // name.
        createPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialogs.dismiss();
                saveEqualizerPresetData(presetName.getText().toString());
            }
        });
    }

    /**
     * Re-applies the preset currently chosen in the spinner. For a user preset it applies built-in
     * preset 1 or 0 in turn, then restores the saved slider positions and band levels, and does
     * not call saveEqualizerData on that path. For a built-in preset it re-applies the preset,
     * copies the service's levels into the sliders and saves the state.
     */
    public void resetFunc() {
        int position = equalizerPresetSpinner.getSelectedItemPosition();
        short bandIndex = 0;
        if (position >= numberOfPresets) {
            try {
                if (indexVal) {
                    mInterface.usePreset(1);
                    indexVal = false;
                } else {
                    mInterface.usePreset(0);
                    indexVal = true;
                }
                short numberOfBands = (short) mInterface.getNumberOfBands();
                // Example: with 5 built-in presets, position 6 reads the second saved user preset.
                EqualizerModel preset = model.data.get(position - numberOfPresets);
                for (bandIndex = 0; bandIndex < numberOfBands; bandIndex++) {
                    // Sliders are found by an id equal to the band index, as assigned in
                    // setupEqualizerFxAndUI.
                    SeekBar seekbar = (SeekBar) findViewById(bandIndex);
                    // Saved values are slider progress (offset from the lowest band level), not
                    // millibels. A slider whose progress is unchanged calls no listener, so the
                    // level is also written back to the service here.
                    seekbar.setProgress(preset.values[bandIndex]);
                    mInterface.setBandLevel(bandIndex, preset.values[bandIndex] + mInterface.getBandLevelLow());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (position < numberOfPresets) {
            try {
                mInterface.usePreset(position);
                short numberOfBands = (short) mInterface.getNumberOfBands();
                final short minEqualizer = (short) mInterface.getBandLevelLow();
                for (bandIndex = 0; bandIndex < numberOfBands; bandIndex++) {
                    SeekBar seekbar = (SeekBar) findViewById(bandIndex);
                    // Example: a band level of -300 with a lowest level of -1500 gives progress
                    // 1200.
                    seekbar.setProgress((mInterface.getBandLevel(bandIndex) - minEqualizer));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            saveEqualizerData();
        }
    }

    /**
     * Stores the spinner position, the on/off state and slider progress. The state is read from
     * bass boost, which the switch toggles together with the equalizer; if that query throws,
     * enabled keeps the value EqualizerModel starts with. Only sliders 0 to 4 are read, so at
     * least five band sliders must exist.
     */
    public void saveEqualizerData() {
        EqualizerModel equalizerModel = new EqualizerModel();
        equalizerModel.selectedIndex = equalizerPresetSpinner.getSelectedItemPosition();
        try {
            equalizerModel.enabled = mInterface.isBassBoostEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        for (short bandIndex = 0; bandIndex < 5; bandIndex++) {
            equalizerModel.values[bandIndex] = ((SeekBar) findViewById(bandIndex)).getProgress();
        }
        sharedPreference.setEqualizerData(cont, equalizerModel);
    }

    /**
     * Appends a user preset holding the progress of sliders 0 to 4; the loop runs to 8, but only
     * indices below 5 are read. It then persists the whole list and adds the name as the last
     * spinner entry.
     */
    public void saveEqualizerPresetData(String name) {
        EqualizerModel equalizerModel = new EqualizerModel();
        equalizerModel.newPresetName = name;
        for (short bandIndex = 0; bandIndex < 8; bandIndex++) {
            if (bandIndex < 5) {
                SeekBar seekbar = (SeekBar) findViewById(bandIndex);
                equalizerModel.values[bandIndex] = seekbar.getProgress();
            }
        }
        // The stored preset list may be absent, so an empty one is created before the first save.
        if (model == null) {
            model = new EqualizerPresetModel();
        }
        model.data.add(equalizerModel);
        sharedPreference.setEqualizerPresetData(cont, model);
        equalizerPresetNames.add(name);
        equalizerPresetSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * On each resume, refreshes the background bitmap and title color from the application-wide
     * GlobalClass, so changes made on other screens appear when returning.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bitmap bitmap = globalVariable.getBackground();
        mainlay.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        data = globalVariable.getColorModel();
        title.setBackgroundColor(ContextCompat.getColor(cont, data.pcolor));
    }

    /**
     * A RemoteException during equalizer setup is logged and skips the remaining bands. The
     * visualizer is still enabled afterward, since setupVisualizerFxAndUI has already created it.
     */
    public void setUpView() {
        try {
            setupVisualizerFxAndUI();
            setupEqualizerFxAndUI();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mVisualizer.setEnabled(true);
    }

    /**
     * Attaches to audio session 0, the global output mix. It captures waveform data only, at half
     * the maximum rate, and passes each waveform buffer to the VisualizerView.
     */
    private void setupVisualizerFxAndUI() {
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutVisual);
        mVisualizerView = new VisualizerView(cont);
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (VISUALIZER_HEIGHT_DIP * getResources().getDisplayMetrics().density)));
        mLinearLayout.addView(mVisualizerView);
        mVisualizer = new Visualizer(0);
        // The capture size can only be changed while the visualizer is disabled, so it is disabled
        // first; setUpView enables it afterward.
        mVisualizer.setEnabled(false);
        // Index 1 of the range is the largest supported capture size.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                mVisualizerView.updateVisualizer(bytes);
            }

            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
    }

    /**
     * For each band, adds a center-frequency label and a row holding the lowest dB label, a slider
     * and the highest dB label. The slider id is the band index, which the other methods use to
     * find the slider again with findViewById.
     */
    private void setupEqualizerFxAndUI() throws RemoteException {
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutEqual);
        short numberOfBands = (short) mInterface.getNumberOfBands();
        short bandIndex = 0;
        for (bandIndex = 0; bandIndex < numberOfBands; bandIndex++) {
            TextView freqTextView = new TextView(cont);
            freqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Integer division, so for example a center frequency value of 60000 shows as 60 Hz.
            freqTextView.setText(mInterface.getCenterFreq(bandIndex) / 1000 + " Hz");
            freqTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            mLinearLayout.addView(freqTextView);

            LinearLayout row = new LinearLayout(cont);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            rowParams.setMargins(0, 5, 0, 10);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.HORIZONTAL);

            TextView minDb = new TextView(cont);
            minDb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Levels are divided by 100 for display, so for example -1500 shows as -15 dB.
            minDb.setText(mInterface.getBandLevelLow() / 100 + " dB");
            minDb.setTextColor(ContextCompat.getColor(this, R.color.white));

            TextView maxDb = new TextView(cont);
            maxDb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            maxDb.setText(mInterface.getBandLevelHigh() / 100 + " dB");
            maxDb.setTextColor(ContextCompat.getColor(this, R.color.white));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            SeekBar seekBar = new SeekBar(cont);
            seekBar.setId(bandIndex);
            seekBar.setLayoutParams(layoutParams);
            // The slider range is the high level minus the low level, so -1500 to 1500 gives a max
            // of 3000, and progress 0 maps to the lowest level.
            seekBar.setMax(mInterface.getBandLevelHigh() - mInterface.getBandLevelLow());
            seekBar.setProgress(mInterface.getBandLevel(bandIndex) - mInterface.getBandLevelLow());
            seekBar.setProgressDrawable(ContextCompat.getDrawable(cont, R.drawable.progress_drawable));
            seekBar.setThumb(ContextCompat.getDrawable(cont, R.drawable.thumb_drawable));
            final short band = bandIndex;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Converts progress back to a level; for example, progress 1800 with a low
                        // of -1500 sets 300. It also runs for programmatic setProgress calls,
                        // which is how preset loads reach the service.
                        mInterface.setBandLevel(band, progress + mInterface.getBandLevelLow());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(minDb);
            row.addView(seekBar);
            row.addView(maxDb);
            mLinearLayout.addView(row);

            // Runs once per band, each time replacing the name list, adapter and spinner listener,
            // so the spinner ends with the ones built in the final pass.
            equalizeSound();
        }
    }

    /**
     * Builds the preset spinner from the service's preset names, skipping names that are null or
     * empty, and installs the selection handler.
     */
    private void equalizeSound() {
        equalizerPresetNames = new ArrayList<>();
        equalizerPresetSpinnerAdapter = new ArrayAdapter<String>(cont, android.R.layout.simple_spinner_item, equalizerPresetNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(16);
                ((TextView) v).setTextColor(ContextCompat.getColorStateList(cont, R.color.white));
                return v;
            }
        };
        equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equalizerPresetSpinner = (Spinner) findViewById(R.id.spinner);
        equalizerPresetSpinner.setPrompt("Presets");

        String presetData;
        short presetIndex = 0;
        try {
            numberOfPresets = mInterface.getNumberOfPresets();
            // The loop runs from 0 through numberOfPresets inclusive.
            for (presetIndex = 0; presetIndex <= numberOfPresets; presetIndex++) {
                presetData = mInterface.getPresetName(presetIndex);
                if (presetData != null && presetData != "" && !presetData.isEmpty()) {
                    equalizerPresetNames.add(presetData);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        equalizerPresetSpinner.setAdapter(equalizerPresetSpinnerAdapter);
        equalizerPresetSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                short bandIndex = 0;
                // User-preset branch, taken only when saved presets exist. It applies built-in
                // preset 1 or 0 in turn, syncs the sliders to the service's levels, then sets the
                // saved progress values. Each slider whose progress changes writes its level to
                // the service through its listener.
                if (pos >= numberOfPresets && model.data != null && model.data.size() > 0) {
                    try {
                        if (indexVal) {
                            mInterface.usePreset(1);
                            indexVal = false;
                        } else {
                            mInterface.usePreset(0);
                            indexVal = true;
                        }
                        short numberOfBands = (short) mInterface.getNumberOfBands();
                        final short minEqualizer = (short) mInterface.getBandLevelLow();
                        for (bandIndex = 0; bandIndex < numberOfBands; bandIndex++) {
                            SeekBar seekbar = (SeekBar) findViewById(bandIndex);
                            seekbar.setProgress(mInterface.getBandLevel(bandIndex) - minEqualizer);
                        }

                        short numberOfBands2 = (short) mInterface.getNumberOfBands();
                        // Example: position 7 with 5 built-in presets reads saved entry 2.
                        EqualizerModel preset = model.data.get(pos - numberOfPresets);
                        for (bandIndex = 0; bandIndex < numberOfBands2; bandIndex++) {
                            SeekBar seekbar = (SeekBar) findViewById(bandIndex);
                            seekbar.setProgress(preset.values[bandIndex]);
                        }
                        saveEqualizerData();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (pos < numberOfPresets) {
                    try {
                        mInterface.usePreset(pos);
                        short numberOfBands = (short) mInterface.getNumberOfBands();
                        final short minEqualizer = (short) mInterface.getBandLevelLow();
                        for (bandIndex = 0; bandIndex < numberOfBands; bandIndex++) {
                            SeekBar seekbar = (SeekBar) findViewById(bandIndex);
                            seekbar.setProgress(mInterface.getBandLevel(bandIndex) - minEqualizer);
                        }
                        saveEqualizerData();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        try {
            // Shows the switch as on when bass boost is enabled. setChecked calls the switch
            // listener if the state changes.
            equalizerToggle.setChecked(mInterface.isBassBoostEnabled());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
