/*
 * Covers EqualizerKitkatActivity with a bound EqService. A preset stored through
 * MFavoritePreference before the screen opens must be applied to the equalizer and written back as
 * the current settings. Reset must restore that preset's levels, and destroying the screen must
 * release its visualizer.
 */
package com.syvilin.aikamusiq.controller.equalizer;

import static org.junit.Assert.assertEquals;

import android.media.audiofx.Visualizer;
import android.widget.SeekBar;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.model.EqualizerModel;
import com.syvilin.aikamusiq.model.EqualizerPresetModel;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisualizerRange.class)
public class EqualizerKitkatActivityTest {

    @Test
    public void savedPresetIsAppliedKeptAndResetToItsLevels() {
        EqService service = EqServiceTest.boundService();
        MFavoritePreference preference = new MFavoritePreference();
        EqualizerModel mine = new EqualizerModel();
        mine.newPresetName = "Mine";
        // Values are bar positions from the low end of -1500. Band 0 at 1800 is 300 mB, and band 4
        // at 1200 is -300 mB.
        mine.values = new int[]{1800, 1500, 1500, 1500, 1200, 0, 0, 0};
        EqualizerPresetModel presets = new EqualizerPresetModel();
        presets.data.add(mine);
        preference.setEqualizerPresetData(RuntimeEnvironment.getApplication(), presets);

        // Robolectric's equalizer has no built-in presets, so "Mine" is the first entry and is
        // selected when the spinner is first laid out.
        EqualizerKitkatActivity activity = Robolectric.buildActivity(EqualizerKitkatActivity.class).setup().get();
        EqualizerActivityTest.idle();
        assertEquals(300, service.equalizer.getBandLevel((short) 0));
        EqualizerModel saved = preference.getEqualizerData(activity);
        // Index 0 because "Mine" is the spinner's first entry.
        assertEquals(0, saved.selectedIndex);
        assertEquals(1800, saved.values[0]);
        assertEquals(1200, saved.values[4]);

        // On a device, reset's switch to a built-in preset moves the levels while the bars stay.
        service.equalizer.setBandLevel((short) 0, (short) -600);
        activity.findViewById(R.id.reset).performClick();
        // View id 0 is band 0's bar. Reset leaves it at 1800 and sets the level back to 300.
        assertEquals(1800, ((SeekBar) activity.findViewById(0)).getProgress());
        assertEquals(300, service.equalizer.getBandLevel((short) 0));
    }

    /**
     * The test passes only if the call on the released visualizer throws IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void closingTheScreenReleasesItsVisualizer() {
        EqServiceTest.boundService();
        ActivityController<EqualizerKitkatActivity> controller = Robolectric.buildActivity(EqualizerKitkatActivity.class).setup();
        EqualizerActivityTest.idle();
        // The visualizer is taken from the static field while the screen is open, so it can still
        // be called after destroy.
        Visualizer visualizer = EqualizerKitkatActivity.mVisualizer;

        controller.pause().stop().destroy();

        // A released visualizer refuses every call.
        visualizer.getEnabled();
    }
}
