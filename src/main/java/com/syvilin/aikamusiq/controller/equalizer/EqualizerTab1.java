/*
 * Builds the first equalizer tab: a waveform visualizer strip, one labelled SeekBar per equalizer
 * band, and a preset spinner, all driven through the hosting EqualizerActivity's mInterface.
 * onCreateView only inflates the layout and wires reset and save to the activity. setUpView must
 * be called afterwards, once mInterface can answer, to build the visualizer and the band rows.
 * Band bars write levels to mInterface and mirror bands 0, 1 and 4 onto EqualizerTab2's bass,
 * softness and trable arcs, while preset selection rewrites both tabs; each bar's view id is its
 * band index, which is how the bars are found again.
 */
package com.syvilin.aikamusiq.controller.equalizer;

import android.graphics.PorterDuff;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.settingsmodule.VisualizerView;
import com.syvilin.aikamusiq.model.EqualizerModel;

import java.util.ArrayList;

public class EqualizerTab1 extends Fragment {

    View rootView;
    EqualizerActivity activity;
    Spinner equalizerPresetSpinner;
    /**
     * Names shown in the preset spinner; equalizeSound replaces this list with a new one on every
     * call.
     */
    ArrayList<String> equalizerPresetNames = new ArrayList<>();
    ArrayAdapter<String> equalizerPresetSpinnerAdapter = null;
    /**
     * Count reported by mInterface.getNumberOfPresets(); spinner positions below it are built-in
     * presets, and positions at or above it index activity.model.data.
     */
    public int numberOfPresets;
    /**
     * Static, so it holds the Visualizer from the most recent setUpView call across every instance
     * of this tab.
     */
    public static Visualizer mVisualizer;
    private VisualizerView mVisualizerView;
    private LinearLayout mLinearLayout;
    /**
     * Height of the visualizer strip in dp, turned into pixels in setupVisualizerFxAndUI.
     */
    private static final float VISUALIZER_HEIGHT_DIP = 50f;
    /**
     * Flips on each selection of a saved custom entry and chooses whether built-in preset 1 or
     * preset 0 is loaded before the saved values.
     */
    boolean indexVal=true;
    ImageButton reset,save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.equalizer_view1, container, false);

        // The cast assumes EqualizerActivity hosts this fragment; every later call reaches
        // mInterface, model and equalizerTab2 through this reference.
        activity = (EqualizerActivity) getActivity();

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

        return rootView;
    }

    /**
     * Builds the visualizer and the band controls, then starts capture. Call it only after
     * onCreateView, since both setup steps use rootView and activity. A RemoteException from the
     * band setup is printed, and the visualizer is still enabled, with any rows built before the
     * failure left in place.
     */
    public void setUpView()
    {
        try {
            setupVisualizerFxAndUI();
            setupEqualizerFxAndUI();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mVisualizer.setEnabled(true);
    }

    private void setupVisualizerFxAndUI() {

        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutVisual);
        mVisualizerView = new VisualizerView(activity);
        // Converts dp to pixels: at density 2.0 the strip is 100 px tall.
        int height = (int)(VISUALIZER_HEIGHT_DIP * getResources().getDisplayMetrics().density);
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height));
        mLinearLayout.addView(mVisualizerView);

        // Audio session 0 attaches the Visualizer to the global output mix rather than to one
        // player.
        mVisualizer = new Visualizer(0);
        // Android accepts setCaptureSize only while the Visualizer is disabled, so it is turned
        // off before the size is set to the largest allowed value; setUpView enables it at the
        // end.
        mVisualizer.setEnabled(false);
        // Pass through Visualizer data to VisualizerView
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // Captures at half the maximum rate, waveform only (the true/false pair turns waveform on
        // and FFT off), and each waveform buffer is handed to the VisualizerView for drawing.
        mVisualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {

                    public void onWaveFormDataCapture(Visualizer visualizer,byte[] bytes, int samplingRate) {
                        mVisualizerView.updateVisualizer(bytes);
                    }

                    // FFT capture is off, so this callback stays empty.
                    public void onFftDataCapture(Visualizer visualizer,byte[] bytes, int samplingRate) {
                    }

                }, ( Visualizer.getMaxCaptureRate() / 2 ), true, false);
    }

    private void setupEqualizerFxAndUI() throws RemoteException {

        // mLinearLayout is reused: from here it points at the band container instead of the
        // visualizer strip.
        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutEqual);

        // One row per band reported by mInterface: a centre-frequency label, then the low label,
        // the SeekBar and the high label side by side.
        short bands = (short)activity.mInterface.getNumberOfBands();

        for(short i= 0; i < bands; i++)
        {
            TextView eqName = new TextView(activity);
            eqName.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            eqName.setGravity(Gravity.CENTER_HORIZONTAL);
            // Divides by 1000 before printing Hz, so a value of 60000 shows as "60 Hz".
            eqName.setText((activity.mInterface.getCenterFreq(i)/1000)+" Hz");
            eqName.setTextColor(ContextCompat.getColor(activity,R.color.white));
            mLinearLayout.addView(eqName);

            LinearLayout seekBarContainer = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
            params.setMargins(0,5,0,10);
            seekBarContainer.setLayoutParams(params);
            seekBarContainer.setOrientation(LinearLayout.HORIZONTAL);

            TextView eqLowVal = new TextView(activity);
            eqLowVal.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Divided by 100 for the dB label: a low level of -1500 shows as "-15 dB".
            eqLowVal.setText((activity.mInterface.getBandLevelLow()/100)+" dB");
            eqLowVal.setTextColor(ContextCompat.getColor(activity,R.color.white));

            TextView eqHighVal = new TextView(activity);
            eqHighVal.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            eqHighVal.setText((activity.mInterface.getBandLevelHigh()/100)+" dB");
            eqHighVal.setTextColor(ContextCompat.getColor(activity,R.color.white));

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.weight=1f;

            SeekBar eqPreset = new SeekBar(activity);
            // The band index doubles as the view id; the spinner listener here and EqualizerTab2
            // find bars with findViewById(band), so ids 0 to bands-1 must not match another view
            // in the layout.
            eqPreset.setId(i);
            eqPreset.setLayoutParams(params1);
            // The bar counts from zero, so its range is high minus low: with low -1500 and high
            // 1500 the max is 3000, and a band level of 300 gives progress 1800.
            eqPreset.setMax(activity.mInterface.getBandLevelHigh() - activity.mInterface.getBandLevelLow());
            eqPreset.setProgress(activity.mInterface.getBandLevel(i) - activity.mInterface.getBandLevelLow());
            eqPreset.setProgressDrawable(ContextCompat.getDrawable(activity,R.drawable.progress_drawable));
            eqPreset.setThumb(ContextCompat.getDrawable(activity,R.drawable.thumb_drawable));
            // Final copy of the loop index, so each listener keeps its own band.
            final short band = i;
            eqPreset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Only user drags are mirrored to EqualizerTab2, and only for bands 0, 1
                        // and 4, which are the bands that have arcs there.
                        if(fromUser) {
                            if (band == 0)
                                activity.equalizerTab2.bass.setProgress(progress);
                            else if (band == 1)
                                activity.equalizerTab2.softness.setProgress(progress);
                            else if (band == 4)
                                activity.equalizerTab2.trable.setProgress(progress);
                        }
                        // It also runs on programmatic changes, so a setProgress on this bar is
                        // what applies a level to the effect.
                        activity.mInterface.setBandLevel(band, progress + activity.mInterface.getBandLevelLow());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            seekBarContainer.addView(eqLowVal);
            seekBarContainer.addView(eqPreset);
            seekBarContainer.addView(eqHighVal);

            mLinearLayout.addView(seekBarContainer);

            equalizeSound();
        }
    }

    /**
     * Fills the preset spinner from mInterface and installs the selection handler, which applies a
     * built-in preset or a saved custom entry to both tabs; it then syncs activity.equalizerToggle
     * with the bass boost state.
     */
    private void equalizeSound() {
        equalizerPresetNames = new ArrayList<>();
        // The anonymous adapter subclass only restyles the closed spinner view, with 16sp white
        // text.
        equalizerPresetSpinnerAdapter = new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item, equalizerPresetNames){
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(16);
                ((TextView) v).setTextColor(ContextCompat.getColorStateList(activity,R.color.white));
                return v;
            }
        };
        equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equalizerPresetSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        equalizerPresetSpinner.setPrompt("Presets");
        try {
            numberOfPresets = (activity.mInterface.getNumberOfPresets());
            // Asks for names at indexes 0 through numberOfPresets inclusive and keeps only
            // non-empty ones, so list positions match preset indexes only while no earlier name is
            // skipped.
            for (short i = 0; i <= numberOfPresets; i++) {
                String presetName = activity.mInterface.getPresetName(i);
                if(presetName!=null && presetName!="" && !presetName.isEmpty())
                    equalizerPresetNames.add(presetName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        equalizerPresetSpinner.setAdapter(equalizerPresetSpinnerAdapter);
        equalizerPresetSpinner.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Custom branch, taken only when saved data exists. The position maps to the data
                // index position minus numberOfPresets: with 10 presets, position 11 reads
                // data.get(1).
                if (position >= numberOfPresets && activity.model.data != null && activity.model.data.size() > 0) {
                    try {
                        // Loads built-in preset 1 or preset 0 first, taking them in turn as
                        // indexVal flips.
                        if(indexVal) {
                            activity.mInterface.usePreset(1);
                            indexVal = false;
                        }
                        else
                        {
                            activity.mInterface.usePreset(0);
                            indexVal = true;
                        }

                        // Pushes the built-in preset's levels to the Tab1 bars and the matching
                        // arcs, as progress measured from the low level.
                        short bands = (short) activity.mInterface.getNumberOfBands();
                        short minEqualizer = (short) activity.mInterface.getBandLevelLow();
                        for (short i = 0; i < bands; i++) {
                            SeekBar equalierSeeker = (SeekBar) rootView.findViewById(i);
                            equalierSeeker.setProgress(activity.mInterface.getBandLevel(i) - minEqualizer);
                            if (i == 0)
                                activity.equalizerTab2.bass.setProgress(activity.mInterface.getBandLevel(i) - minEqualizer);
                            else if (i == 1)
                                activity.equalizerTab2.softness.setProgress(activity.mInterface.getBandLevel(i) - minEqualizer);
                            else if (i == 4)
                                activity.equalizerTab2.trable.setProgress(activity.mInterface.getBandLevel(i) - minEqualizer);
                        }

                        bands = (short) activity.mInterface.getNumberOfBands();

                        // values holds one bar progress per band starting at index 0, then bass
                        // boost at 5, virtualizer at 6 and the reverb spinner position at 7.
                        EqualizerModel item = activity.model.data.get(position - numberOfPresets);
                        for (short i = 0; i < bands; i++) {
                            SeekBar equalierSeeker = (SeekBar) rootView.findViewById(i);
                            // When the value differs, setProgress fires this bar's listener with
                            // fromUser false, and that listener is what writes the saved level to
                            // mInterface.
                            equalierSeeker.setProgress(item.values[i]);
                            if (i == 0)
                                activity.equalizerTab2.bass.setProgress(item.values[i]);
                            else if (i == 1)
                                activity.equalizerTab2.softness.setProgress(item.values[i]);
                            else if (i == 4)
                                activity.equalizerTab2.trable.setProgress(item.values[i]);
                        }

                        activity.equalizerTab2.bassBoost.setProgress(item.values[5]);
                        activity.equalizerTab2.virtualizer.setProgress(item.values[6]);
                        activity.equalizerTab2.Presetspinner.setSelection(item.values[7]);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (position < numberOfPresets) {
                    try {
                        activity.mInterface.usePreset(position);

                        short bands = (short) activity.mInterface.getNumberOfBands();
                        short minEqualizer = (short) activity.mInterface.getBandLevelLow();
                        for (short i = 0; i < bands; i++) {
                            SeekBar equalierSeeker = (SeekBar) rootView.findViewById(i);
                            equalierSeeker.setProgress(activity.mInterface.getBandLevel(i) - minEqualizer);
                            if (i == 0)
                                activity.equalizerTab2.bass.setProgress(activity.mInterface.getBandLevel(i) - minEqualizer);
                            else if (i == 1)
                                activity.equalizerTab2.softness.setProgress(activity.mInterface.getBandLevel(i) - minEqualizer);
                            else if (i == 4)
                                activity.equalizerTab2.trable.setProgress(activity.mInterface.getBandLevel(i) - minEqualizer);
                        }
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

        try {
            // Reflects the bass boost on/off state on the activity's toggle each time the spinner
            // is rebuilt.
            activity.equalizerToggle.setChecked(activity.mInterface.isBassBoostEnabled());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
