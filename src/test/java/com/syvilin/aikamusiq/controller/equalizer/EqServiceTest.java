/*
 * boundService builds an EqService, gives its equalizer a level range and zeroed levels, zeroes
 * both strengths, and registers its binder so that the screens' bindService receives it. The
 * equalizer screen tests share this helper. The test stores settings through MFavoritePreference
 * before the service is created and checks that creation applies them: five band values, bass
 * boost, virtualizer and reverb preset, with the three effects enabled.
 */
package com.syvilin.aikamusiq.controller.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.media.audiofx.Equalizer;

import com.syvilin.aikamusiq.model.EqualizerModel;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EqServiceTest {

    /**
     * Creates EqService and hands its binder to the screens' bindService. Robolectric's effects
     * have no level range and no levels until set, so a device's -15..15 dB range and flat
     * levels are set first.
     */
    static EqService boundService() {
        Application app = RuntimeEnvironment.getApplication();
        EqService service = Robolectric.buildService(EqService.class).create().get();
        // -1500..1500 millibels is the -15..15 dB range. The screens' bar positions are computed
        // from its low end.
        service.equalizer.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        // Five bands are set, the same count the tests read back.
        for (short band = 0; band < 5; band++) {
            service.equalizer.setBandLevel(band, (short) 0);
        }
        service.bassBoost.setStrength((short) 0);
        service.virtualizer.setStrength((short) 0);
        // Under Robolectric, bindService connects only to a binder registered here for the
        // component. Any screen built afterwards gets this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EqService.class), service.onBind(null));
        return service;
    }

    @Test
    public void appliesTheSavedSettingsWhenItStarts() {
        EqualizerModel saved = new EqualizerModel();
        // The assertions fix the layout of values: indices 0–4 are the bands, 5 is bass boost
        // strength, 6 is virtualizer strength and 7 is the reverb preset.
        saved.values = new int[]{100, 200, 300, 400, 500, 600, 700, 3};
        new MFavoritePreference().setEqualizerData(RuntimeEnvironment.getApplication(), saved);

        EqService service = Robolectric.buildService(EqService.class).create().get();

        // The low end is read from the equalizer rather than assumed, because this service is
        // created without boundService's range.
        short low = service.equalizer.getBandLevelRange()[0];
        for (short band = 0; band < 5; band++) {
            // A saved band value is an offset from the low end. With a low end of -1500, the saved
            // 100 becomes -1400 mB.
            assertEquals(saved.values[band] + low, service.equalizer.getBandLevel(band));
        }
        assertEquals(600, service.bassBoost.getRoundedStrength());
        assertEquals(700, service.virtualizer.getRoundedStrength());
        assertEquals(3, service.presetReverb.getPreset());
        assertTrue(service.equalizer.getEnabled() && service.bassBoost.getEnabled() && service.virtualizer.getEnabled());
    }
}
