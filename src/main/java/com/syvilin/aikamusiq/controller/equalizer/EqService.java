/*
 * Creates equalizer, bass boost, virtualizer and reverb effects on session 0 when the service is
 * created. It registers the reverb's id with MediaService as the players' aux effect, then
 * restores the saved settings. binder maps each EqInterface call onto a single call to one effect,
 * narrowing int arguments to short. onStartCommand returns START_STICKY, so the effects are
 * rebuilt and the settings reapplied whenever the system recreates the service. onDestroy detaches
 * the reverb from the players before releasing all four effects.
 */
package com.syvilin.aikamusiq.controller.equalizer;

import android.app.Service;
import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.IBinder;

import com.syvilin.aikamusiq.model.EqualizerModel;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.util.MFavoritePreference;

/**
 * Holds the equalizer, bass boost, virtualizer and reverb on the global output mix (audio session
 * 0) and answers EqInterface for the equalizer screens. On creation it applies the saved settings.
 */
public class EqService extends Service {

    Equalizer equalizer;
    BassBoost bassBoost;
    Virtualizer virtualizer;
    PresetReverb presetReverb;

    @Override
    public void onCreate() {
        super.onCreate();
        // Priority 0 on audio session 0, the global output mix.
        equalizer = new Equalizer(0, 0);
        bassBoost = new BassBoost(0, 0);
        virtualizer = new Virtualizer(0, 0);
        presetReverb = new PresetReverb(0, 0);
        // The reverb is always enabled; the saved switch controls only the other three effects.
        presetReverb.setEnabled(true);
        // A reverb on session 0 is an auxiliary effect, heard only when a player attaches it.
        MediaService.setAuxEffect(presetReverb.getId());
        applySavedSettings();
    }

    /**
     * values[0..4] are band levels less the lowest level, [5] bass boost, [6] virtualizer and
     * [7] the reverb preset, as the equalizer screens save them.
     */
    private void applySavedSettings() {
        EqualizerModel saved = new MFavoritePreference().getEqualizerData(this);
        // With nothing saved, every effect keeps its default settings.
        if (saved == null) {
            return;
        }
        // Saved values are stored relative to the lowest level. Example: if the lowest level is
        // -1500 millibels, a saved 1500 becomes level 0.
        short low = equalizer.getBandLevelRange()[0];
        // At most five bands are restored, or fewer if the device has fewer bands. Any band beyond
        // the fifth keeps its current level.
        for (short band = 0; band < equalizer.getNumberOfBands() && band < 5; band++) {
            equalizer.setBandLevel(band, (short) (saved.values[band] + low));
        }
        bassBoost.setStrength((short) saved.values[5]);
        virtualizer.setStrength((short) saved.values[6]);
        presetReverb.setPreset((short) saved.values[7]);
        // One saved flag controls all three effects, matching the screen's single switch.
        equalizer.setEnabled(saved.enabled);
        bassBoost.setEnabled(saved.enabled);
        virtualizer.setEnabled(saved.enabled);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is ignored, so a sticky restart with a null intent is fine; onCreate then
        // applies the saved settings again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets this same Stub. Because it is local, its methods run on the caller's
        // thread.
        return binder;
    }

    @Override
    public void onDestroy() {
        // The players' aux effect is set back to 0 before the reverb it pointed to is released.
        MediaService.setAuxEffect(0);
        equalizer.release();
        bassBoost.release();
        virtualizer.release();
        presetReverb.release();
        super.onDestroy();
    }

    /**
     * Each method forwards to one effect. int arguments are cast to short, so values outside the
     * short range wrap around instead of failing.
     */
    private final EqInterface.Stub binder = new EqInterface.Stub() {
        @Override
        public void setEqualizer(boolean enabled) {
            equalizer.setEnabled(enabled);
        }

        @Override
        public void setBassBoostEnabled(boolean enabled) {
            bassBoost.setEnabled(enabled);
        }

        @Override
        public void setVirtualizerEnabled(boolean enabled) {
            virtualizer.setEnabled(enabled);
        }

        @Override
        public boolean isBassBoostEnabled() {
            return bassBoost.getEnabled();
        }

        @Override
        public int getNumberOfBands() {
            return equalizer.getNumberOfBands();
        }

        @Override
        public int getBandLevelLow() {
            return equalizer.getBandLevelRange()[0];
        }

        @Override
        public int getBandLevelHigh() {
            return equalizer.getBandLevelRange()[1];
        }

        @Override
        public int getBandLevel(int band) {
            return equalizer.getBandLevel((short) band);
        }

        @Override
        public void setBandLevel(int band, int level) {
            // level is in millibels and is expected to lie between getBandLevelLow and
            // getBandLevelHigh.
            equalizer.setBandLevel((short) band, (short) level);
        }

        @Override
        public int getCenterFreq(int band) {
            return equalizer.getCenterFreq((short) band);
        }

        @Override
        public int getNumberOfPresets() {
            return equalizer.getNumberOfPresets();
        }

        @Override
        public String getPresetName(int index) {
            // Equalizer gives "" for an index past the last preset.
            return equalizer.getPresetName((short) index);
        }

        @Override
        public void usePreset(int preset) {
            equalizer.usePreset((short) preset);
        }

        @Override
        public int getBassBoostStrength() {
            // Returns the strength the effect actually applies, which can differ from the value
            // last passed to setStrength.
            return bassBoost.getRoundedStrength();
        }

        @Override
        public void setBassBoostStrength(int strength) {
            bassBoost.setStrength((short) strength);
        }

        @Override
        public int getVirtualizerStrength() {
            return virtualizer.getRoundedStrength();
        }

        @Override
        public void setVirtualizerStrength(int strength) {
            virtualizer.setStrength((short) strength);
        }

        @Override
        public void setPreset(int preset) {
            // Preset numbers follow the PresetReverb constants, so the reverb spinner's position
            // can be passed straight through.
            presetReverb.setPreset((short) preset);
        }
    };
}
