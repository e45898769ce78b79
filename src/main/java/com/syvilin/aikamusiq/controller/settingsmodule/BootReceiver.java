package com.syvilin.aikamusiq.controller.settingsmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvilin.aikamusiq.controller.equalizer.EqService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String serviceName = EqService.class.getName();
        // The intent carries EqService's class name as an action string rather than naming the
        // component, so it reaches the service only through a matching action.
        Intent i1 = new Intent(serviceName);
        context.startService(i1);
    }

}
