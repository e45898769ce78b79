package com.syvilin.aikamusiq.controller.settingsmodule;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time dialog of the scheduled play screen. It starts from the given 12-hour time ("h:mm" or
 * "hh:mm" with "AM" or "PM"; PM adds 12, as in setAlarm) and hands the chosen 24-hour time back
 * to ScheduledPlayActivity.changeTime in mode 0 (the create form) or to
 * ExpandableAdapter.changeTime in mode 1 (an existing schedule).
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public TimePickerFragment() {
    }

    public TimePickerFragment(ScheduledPlayActivity activity, String time, String ampm, int mode) {
        Bundle args = new Bundle();
        args.putString("time", time);
        args.putString("ampm", ampm);
        args.putInt("mode", mode);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String time = getArguments().getString("time");
        // An empty or unreadable time starts from now.
        try {
            hour = Integer.parseInt(time.substring(0, time.indexOf(":")).trim());
            minute = Integer.parseInt(time.substring(time.indexOf(":") + 1).trim());
            if ("PM".equals(getArguments().getString("ampm"))) {
                hour += 12;
            }
        } catch (RuntimeException e) {
            // keeps the current time
        }
        return new TimePickerDialog(getActivity(), this, hour % 24, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ScheduledPlayActivity activity = (ScheduledPlayActivity) getActivity();
        if (getArguments().getInt("mode") == 0) {
            activity.changeTime(hourOfDay, minute);
        } else {
            activity.ExpandableAdapter.changeTime(hourOfDay, minute);
        }
    }
}
