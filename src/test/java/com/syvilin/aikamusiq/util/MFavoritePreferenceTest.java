/*
 * Checks that storing the shuffle, record and camera settings through MFavoritePreference leaves
 * GlobalClass.addFreeDetails false on the Robolectric application.
 */
package com.syvilin.aikamusiq.util;

import static org.junit.Assert.assertFalse;

import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MFavoritePreferenceTest {

    @Test
    public void shuffleAndRecorderSettingsLeaveTheAdFreeFlag() {
        // The cast holds only if Robolectric's application is a GlobalClass; otherwise the test
        // fails with a ClassCastException.
        GlobalClass g = (GlobalClass) RuntimeEnvironment.getApplication();
        MFavoritePreference pref = new MFavoritePreference();
        pref.setNeedShuffle(g, true);
        pref.setRecordPermissions(g, true);
        pref.setCameraPermissions(g, true);
        assertFalse(g.addFreeDetails);
    }
}
