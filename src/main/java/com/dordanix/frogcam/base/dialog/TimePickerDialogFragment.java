package com.dordanix.frogcam.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

/** A dialog to pick a time of day: reports every change, then the confirmation. */
public class TimePickerDialogFragment extends BaseDialogFragment {

    public interface Listener {
        void onConfirmed();

        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    private static final String TITLE_KEY = "title";
    private static final String HOUR_KEY = "hour";
    private static final String MINUTE_KEY = "minute";

    private Listener listener;

    public static TimePickerDialogFragment newInstance(String title, int hour, int minute) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(TITLE_KEY, title);
        arguments.putInt(HOUR_KEY, hour);
        arguments.putInt(MINUTE_KEY, minute);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        TimePicker picker = new TimePicker(requireContext());
        picker.setIs24HourView(DateFormat.is24HourFormat(requireContext()));
        picker.setHour(arguments.getInt(HOUR_KEY));
        picker.setMinute(arguments.getInt(MINUTE_KEY));
        picker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            if (listener != null) listener.onTimeChanged(view, hourOfDay, minute);
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(arguments.getString(TITLE_KEY))
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) listener.onConfirmed();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
