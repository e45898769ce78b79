/*
 * Exercises EqualizerActivity against the EqService from EqServiceTest, which @Before binds fresh
 * for each test. It covers the on/off switch, key presses on band bars, taps on the dials, and
 * saving a named preset that must come back when the screen reopens and on reset. Visualizer
 * values come from ShadowVisualizerRange. open, bar, press, tap and idle are shared helpers, and
 * EqualizerKitkatActivityTest reuses idle.
 */
package com.syvilin.aikamusiq.controller.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.syvilin.aikamusiq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisualizerRange.class)
public class EqualizerActivityTest {

    /**
     * Set anew before each test and read to check what reached the audio effects.
     */
    EqService service;

    @Before
    public void startService() {
        service = EqServiceTest.boundService();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<EqualizerActivity> open() {
        // The idle runs work that setup left queued on the main looper before a test reads the
        // screen.
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        idle();
        return controller;
    }

    static SeekBar bar(EqualizerActivity activity, int band) {
        // A band's bar is found in tab 1's root view by an id equal to the band index.
        return (SeekBar) activity.equalizerTab1.rootView.findViewById(band);
    }

    /** A key press on a bar, as a user moves it: one step is a twentieth of its range. */
    static void press(SeekBar bar, int keyCode) {
        // A SeekBar moves by its key increment per DPAD press, by default a twentieth of its
        // maximum. With a maximum of 3000 that is 150: band 0 goes from 1500 to 1650, a level of
        // 150 mB.
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    /** A tap on a dial at (x, y), each a fraction of its size. */
    static void tap(View dial, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // x and y scale the dial's width and height. The down and up events share position and
            // times, so together they form a tap.
            MotionEvent event = MotionEvent.obtain(0, 0, action, dial.getWidth() * x, dial.getHeight() * y, 0);
            dial.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void switchTurnsTheEffectsOnAndOff() {
        EqualizerActivity activity = open().get();
        assertTrue(activity.equalizerToggle.isChecked());
        assertTrue(service.equalizer.getEnabled() && service.bassBoost.getEnabled() && service.virtualizer.getEnabled());

        activity.equalizerToggle.performClick();

        assertFalse(service.equalizer.getEnabled() || service.bassBoost.getEnabled() || service.virtualizer.getEnabled());
    }

    @Test
    public void barsAndDialsFollowEachOtherAndReachTheEqualizer() {
        EqualizerActivity activity = open().get();

        press(bar(activity, 0), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(150, service.equalizer.getBandLevel((short) 0));
        // Bar 0's 1650 of 3000 is 55 percent, so the bass dial reads "55".
        assertEquals("55", activity.equalizerTab2.bassProgress.getText().toString());

        // The right edge of the dial is five sixths of its turn: 2500 of 3000.
        tap(activity.equalizerTab2.trable, 1f, 0.5f);
        // Bar 4 at 2500 is 2500 - 1500 = 1000 mB.
        assertEquals(2500, bar(activity, 4).getProgress());
        assertEquals(1000, service.equalizer.getBandLevel((short) 4));
    }

    @Test
    public void savedPresetIsSelectedWithItsSettingsOnReturnAndReset() {
        ActivityController<EqualizerActivity> first = open();
        EqualizerActivity activity = first.get();
        // Two steps of 150 take band 2 from 1500 to 1800, a level of 300 mB.
        press(bar(activity, 2), KeyEvent.KEYCODE_DPAD_RIGHT);
        press(bar(activity, 2), KeyEvent.KEYCODE_DPAD_RIGHT);
        // A tap at the top centre of the bass boost dial, shown as "50" when the preset is
        // reopened.
        tap(activity.equalizerTab2.bassBoost, 0.5f, 0f);
        activity.equalizerTab2.Presetspinner.setSelection(3);
        idle();

        // Save asks for a name in a dialog. The name field and button use the ids playlistName and
        // createPlay.
        activity.equalizerTab1.save.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.playlistName)).setText("Mine");
        dialog.findViewById(R.id.createPlay).performClick();
        idle();
        // The first screen is destroyed, so the assertions below see only what was saved and read
        // back.
        first.pause().stop().destroy();

        activity = open().get();
        assertEquals("Mine", activity.equalizerTab1.equalizerPresetSpinner.getSelectedItem());
        assertEquals(1800, bar(activity, 2).getProgress());
        assertEquals("50", activity.equalizerTab2.bassBoostProgress.getText().toString());
        assertEquals(3, activity.equalizerTab2.Presetspinner.getSelectedItemPosition());

        // One step left moves band 2 to 1650. Reset must bring it back to the selected preset's
        // 1800 and 300 mB, not to flat levels.
        press(bar(activity, 2), KeyEvent.KEYCODE_DPAD_LEFT);
        activity.equalizerTab1.reset.performClick();
        idle();
        assertEquals(1800, bar(activity, 2).getProgress());
        assertEquals(300, service.equalizer.getBandLevel((short) 2));
    }
}
