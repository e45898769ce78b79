package com.syvilin.aikamusiq.controller.equalizer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.syvilin.aikamusiq.model.EqualizerModel;
import com.syvilin.aikamusiq.model.EqualizerPresetModel;
import com.syvilin.aikamusiq.util.MFavoritePreference;

/**
 * Tabbed equalizer screen: EqualizerTab1 (waveform, band bars, presets) and EqualizerTab2 (dials
 * and reverb), both driving the effects held by EqService through EqInterface. In EqualizerTab1's
 * spinner, positions below numberOfPresets are built-in presets; later ones are the saved presets
 * of model.data, in order.
 */
public class EqualizerActivity extends AppCompatActivity {

    public Switch equalizerToggle;
    public EqInterface mInterface = null;
    public EqualizerTab1 equalizerTab1;
    public EqualizerTab2 equalizerTab2;
    public EqualizerPresetModel model = new EqualizerPresetModel();
    public GlobalClass globalVariable;
    MFavoritePreference sharedPreference;
    Intent serviceIntent;
    LinearLayout mainlay;
    RelativeLayout title;
    boolean tabsSetUp = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.equalizer_activity);
        sharedPreference = new MFavoritePreference();
        globalVariable = (GlobalClass) getApplicationContext();
        mainlay = (LinearLayout) findViewById(R.id.visualLinearLayout);
        title = (RelativeLayout) findViewById(R.id.title);
        equalizerToggle = (Switch) findViewById(R.id.equalizerToggle);

        // The tabs are filled from the service once both their views exist and it is bound,
        // whichever comes last.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof EqualizerTab1) {
                    equalizerTab1 = (EqualizerTab1) f;
                } else if (f instanceof EqualizerTab2) {
                    equalizerTab2 = (EqualizerTab2) f;
                }
                setUpTabs();
            }
        }, false);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new EqualizerTab1() : new EqualizerTab2();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.equalizer_tab_bands : R.string.equalizer_tab_effects);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // Started as well as bound, so the effects stay on after this screen is left.
        serviceIntent = new Intent(this, EqService.class);
        startService(serviceIntent);
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

        // The switch turns the equalizer, bass boost and virtualizer on or off together.
        equalizerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                try {
                    mInterface.setEqualizer(checked);
                    mInterface.setBassBoostEnabled(checked);
                    mInterface.setVirtualizerEnabled(checked);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mInterface = EqInterface.Stub.asInterface(service);
            setUpTabs();
        }

        public void onServiceDisconnected(ComponentName className) {
            mInterface = null;
        }
    };

    /**
     * setUpView builds the preset list and spinner that setupOlderView then extends and restores.
     */
    void setUpTabs() {
        if (tabsSetUp || mInterface == null || equalizerTab1 == null || equalizerTab2 == null) {
            return;
        }
        tabsSetUp = true;
        equalizerTab1.setUpView();
        equalizerTab2.setWheelerView();
        setupOlderView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EqualizerTab1.mVisualizer != null) {
            EqualizerTab1.mVisualizer.release();
            EqualizerTab1.mVisualizer = null;
        }
        unbindService(mConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        mainlay.setBackgroundDrawable(new BitmapDrawable(getResources(), globalVariable.getBackground()));
        title.setBackgroundColor(ContextCompat.getColor(this, globalVariable.getColorModel().pcolor));
    }

    /**
     * Lists the saved presets after the built-in ones, then restores the switch, the reverb and
     * the selected preset; a selection applies its preset when the spinner reports it. With no
     * saved state the equalizer starts on.
     */
    public void setupOlderView() {
        EqualizerPresetModel saved = sharedPreference.getEqualizerPresetData(this);
        if (saved != null) {
            model = saved;
        }
        for (EqualizerModel preset : model.data) {
            equalizerTab1.equalizerPresetNames.add(preset.newPresetName);
        }
        equalizerTab1.equalizerPresetSpinnerAdapter.notifyDataSetChanged();
        EqualizerModel equalizerData = sharedPreference.getEqualizerData(this);
        if (equalizerData != null) {
            equalizerToggle.setChecked(equalizerData.enabled);
            equalizerTab2.Presetspinner.setSelection(equalizerData.values[7]);
            equalizerTab1.equalizerPresetSpinner.setSelection(equalizerData.selectedIndex);
        } else {
            equalizerToggle.setChecked(true);
        }
    }

    /**
     * Applies the selected preset again: a built-in one from the service, a saved one from its
     * stored values.
     */
    public void resetFunc() {
        Spinner spinner = equalizerTab1.equalizerPresetSpinner;
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(),
                spinner.getSelectedItemPosition(), spinner.getSelectedItemId());
    }

    /**
     * Dialog for naming a new preset made of the current settings.
     */
    public void createOverlay() {
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.createlay, null);
        dialogBuilder.setView(layout);
        final android.app.AlertDialog myDialogs = dialogBuilder.create();
        myDialogs.show();

        RelativeLayout titleLay = (RelativeLayout) layout.findViewById(R.id.titleLay);
        titleLay.setBackgroundColor(ContextCompat.getColor(this, globalVariable.getColorModel().scolor));
        ((TextView) layout.findViewById(R.id.titleName)).setText("Create Preset");
        ((TextView) layout.findViewById(R.id.username)).setText("Enter your preset name:");
        final ImageButton createPlay = (ImageButton) layout.findViewById(R.id.createPlay);
        final EditText presetName = (EditText) layout.findViewById(R.id.playlistName);

        layout.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialogs.dismiss();
            }
        });
        // The create button shows only once a name is typed, so no saved name is empty.
        createPlay.setVisibility(View.GONE);
        presetName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                createPlay.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        createPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialogs.dismiss();
                saveEqualizerPresetData(presetName.getText().toString());
            }
        });
    }

    /**
     * Stores the current settings as a named preset, lists it last and selects it.
     */
    public void saveEqualizerPresetData(String name) {
        EqualizerModel preset = new EqualizerModel();
        preset.newPresetName = name;
        fillValues(preset);
        model.data.add(preset);
        sharedPreference.setEqualizerPresetData(this, model);
        equalizerTab1.equalizerPresetNames.add(name);
        equalizerTab1.equalizerPresetSpinnerAdapter.notifyDataSetChanged();
        equalizerTab1.equalizerPresetSpinner.setSelection(equalizerTab1.equalizerPresetNames.size() - 1);
        saveEqualizerData();
    }

    /**
     * Saves the selected preset, the switch and the current settings, which EqService applies
     * when it starts.
     */
    public void saveEqualizerData() {
        EqualizerModel equalizerModel = new EqualizerModel();
        equalizerModel.selectedIndex = equalizerTab1.equalizerPresetSpinner.getSelectedItemPosition();
        try {
            // The switch sets bass boost together with the equalizer.
            equalizerModel.enabled = mInterface.isBassBoostEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        fillValues(equalizerModel);
        sharedPreference.setEqualizerData(this, equalizerModel);
    }

    /**
     * values[0..4] are the band bars' progress (level less the lowest level), [5] bass boost,
     * [6] virtualizer and [7] the reverb position, as EqualizerTab1 reads them back.
     */
    private void fillValues(EqualizerModel equalizerModel) {
        for (short band = 0; band < 5; band++) {
            equalizerModel.values[band] = ((SeekBar) equalizerTab1.rootView.findViewById(band)).getProgress();
        }
        equalizerModel.values[5] = equalizerTab2.bassBoostValue;
        equalizerModel.values[6] = equalizerTab2.virtualizerValue;
        equalizerModel.values[7] = equalizerTab2.Presetspinner.getSelectedItemPosition();
    }
}
