/*
 * Checks that a boot broadcast sent to this package resolves to BootReceiver and that receiving it
 * starts EqService through an explicit component.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.syvilin.aikamusiq.controller.equalizer.EqService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsEqServiceByItsComponent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // Resolves the broadcast through the manifest, scoped to this app's package.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        // BootReceiver must be the first receiver found for the boot action.
        assertEquals(BootReceiver.class.getName(), receivers.get(0).activityInfo.name);

        // Calls onReceive directly; the resolution above only proves that the manifest
        // registration exists.
        new BootReceiver().onReceive(app, boot);

        // The started service must name EqService's component explicitly.
        assertEquals(new ComponentName(app, EqService.class), shadowOf(app).getNextStartedService().getComponent());
    }
}
