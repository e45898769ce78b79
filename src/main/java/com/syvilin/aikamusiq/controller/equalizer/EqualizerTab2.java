/*
 * Builds the second equalizer tab: circular SeekArc controls for bass, softness and trable
 * (equalizer bands 0, 1 and 4) and for bass boost and virtualizer strength, each with a percentage
 * label, plus a reverb spinner. onCreateView finds the views and fills the spinner. setWheelerView
 * must be called later, once activity.mInterface can answer, to load current values and attach
 * listeners. Arc changes write through mInterface, and band arcs also drive the matching bar on
 * EqualizerTab1 when the user turns them. Strength and reverb changes are saved through
 * saveEqualizerData.
 */
package com.syvilin.aikamusiq.controller.equalizer;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;

import java.util.ArrayList;
import java.util.List;

public class EqualizerTab2 extends Fragment {

    EqualizerActivity activity;
    Spinner Presetspinner;
    /**
     * Public so that EqualizerTab1 can set their progress when its bars or presets change.
     */
    public SeekArc bass,softness,trable,bassBoost,virtualizer;
    public TextView bassProgress,softnessProgress,trableProgress,bassBoostProgress,virtualizerProgress;
    /**
     * Last bass boost and virtualizer strengths, set on load and on every change of the matching
     * arc.
     */
    int bassBoostValue=0,virtualizerValue=0;
    ImageButton reset,save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.equalizer_view2, container, false);

        // The cast assumes EqualizerActivity hosts this fragment; mInterface and equalizerTab1 are
        // reached through it.
        activity = (EqualizerActivity) getActivity();
        bass= (SeekArc) rootView.findViewById(R.id.bass);
        softness= (SeekArc) rootView.findViewById(R.id.softness);
        trable= (SeekArc) rootView.findViewById(R.id.trable);
        bassBoost= (SeekArc) rootView.findViewById(R.id.bassboot);
        virtualizer= (SeekArc) rootView.findViewById(R.id.vitualizer);

        bassProgress= (TextView) rootView.findViewById(R.id.bassProgress);
        softnessProgress= (TextView) rootView.findViewById(R.id.softnessProgress);
        trableProgress= (TextView) rootView.findViewById(R.id.trableProgress);
        bassBoostProgress= (TextView) rootView.findViewById(R.id.bassbootProgress);
        virtualizerProgress= (TextView) rootView.findViewById(R.id.vitualizerProgress);

        Presetspinner= (Spinner) rootView.findViewById(R.id.spinnerPreset);
        reset= (ImageButton) rootView.findViewById(R.id.reset);
        save= (ImageButton) rootView.findViewById(R.id.save);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.resetFunc();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.createOverlay();
            }
        });

        // The spinner position is passed to setPreset as it is, so this order fixes the preset
        // index: "None" is 0 and "Plate Reverb" is 6.
        List<String> spinnerArray =  new ArrayList<String>();
        spinnerArray.add("None");
        spinnerArray.add("Small Room");
        spinnerArray.add("Medium Room");
        spinnerArray.add("Large Room");
        spinnerArray.add("Medium Hall");
        spinnerArray.add("Large Hall");
        spinnerArray.add("Plate Reverb");

        // Restyles only the closed spinner view; drop-down rows use the platform layout set below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, spinnerArray){
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(16);
                ((TextView) v).setTextColor(ContextCompat.getColorStateList(activity,R.color.white));
                return v;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Presetspinner.setAdapter(adapter);
        Presetspinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        return rootView;
    }

    /**
     * Sets each arc from mInterface before attaching its listener, so on the first call loading
     * the starting values neither writes them back nor saves them. Each RemoteException is
     * printed, and the next control is still set up.
     */
    public void setWheelerView() {

        try {
            // Arc progress is measured from the band's low level, matching the Tab1 bars: a level
            // of 300 with low -1500 gives 1800.
            bass.setProgress(activity.mInterface.getBandLevel(0) - activity.mInterface.getBandLevelLow());
            calculateProgress(activity.mInterface.getBandLevel(0) - activity.mInterface.getBandLevelLow(),0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        bass.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

                try {
                    // Only user turns update the EqualizerTab1 bar, which keeps preset selection
                    // there from bouncing back. That bar's own listener also calls setBandLevel.
                    if(fromUser)
                    ((SeekBar) activity.equalizerTab1.rootView.findViewById(0)).setProgress(progress);

                    // Converts progress back to a level: low -1500 plus progress 2000 writes 500.
                    activity.mInterface.setBandLevel(0, activity.mInterface.getBandLevelLow()+progress);
                    calculateProgress(progress, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        try {
            softness.setProgress(activity.mInterface.getBandLevel(1) - activity.mInterface.getBandLevelLow());
            calculateProgress(activity.mInterface.getBandLevel(1) - activity.mInterface.getBandLevelLow(),1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        softness.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

                try {
                    if(fromUser)
                    ((SeekBar) activity.equalizerTab1.rootView.findViewById(1)).setProgress(progress);
                    activity.mInterface.setBandLevel(1, activity.mInterface.getBandLevelLow()+progress);
                    calculateProgress(progress,1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        try {
            trable.setProgress(activity.mInterface.getBandLevel(4) - activity.mInterface.getBandLevelLow());
            calculateProgress(activity.mInterface.getBandLevel(4) - activity.mInterface.getBandLevelLow(),4);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        trable.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

                try {
                    if(fromUser)
                    ((SeekBar) activity.equalizerTab1.rootView.findViewById(4)).setProgress(progress);
                    // Unlike bass and softness, the label is updated before the level is written,
                    // so it changes even if setBandLevel throws.
                    calculateProgress(progress,4);
                    activity.mInterface.setBandLevel(4, progress+activity.mInterface.getBandLevelLow());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        try {
            // Strength is used as arc progress unchanged, with no offset from a low level.
            bassBoost.setProgress(activity.mInterface.getBassBoostStrength());
            bassBoostValue = activity.mInterface.getBassBoostStrength();
            calculateStrengthProgress(activity.mInterface.getBassBoostStrength(),0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        bassBoost.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {

                try {
                    bassBoostValue = progress;
                    activity.mInterface.setBassBoostStrength(progress);
                    // Saves on every progress change, so dragging this arc saves once per step.
                    activity.saveEqualizerData();
                    calculateStrengthProgress(progress, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        try {
            virtualizer.setProgress(activity.mInterface.getVirtualizerStrength());
            virtualizerValue = activity.mInterface.getVirtualizerStrength();
            calculateStrengthProgress(activity.mInterface.getVirtualizerStrength(),1);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        virtualizer.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                try {
                    virtualizerValue = progress;
                    activity.mInterface.setVirtualizerStrength(progress);
                    activity.saveEqualizerData();
                    calculateStrengthProgress(progress,1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        Presetspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reverb presets are applied only on Lollipop and newer; on older versions a
                // selection changes nothing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        activity.mInterface.setPreset(position);
                        activity.saveEqualizerData();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows band progress as a percent of 3000: progress 1500 shows "50". Only i of 0, 1 or 4
     * updates a label; other values are ignored.
     */
    public void calculateProgress(int progress,int i)
    {
        int calculateProgress=0;
        calculateProgress= (progress*100)/3000;
        switch (i)
        {
            case 0: bassProgress.setText(calculateProgress+""); break;
            case 1: softnessProgress.setText(calculateProgress+""); break;
            case 4: trableProgress.setText(calculateProgress+""); break;
        }
    }

    /**
     * Shows strength as a percent of 1000: progress 500 shows "50". i picks bass boost (0) or
     * virtualizer (1), and any other value is ignored.
     */
    public void calculateStrengthProgress(int progress,int i)
    {
        int calculateProgress=0;
        calculateProgress= (progress*100)/1000;
        switch (i)
        {
            case 0: bassBoostProgress.setText(calculateProgress+""); break;
            case 1: virtualizerProgress.setText(calculateProgress+""); break;
        }
    }
}
