/*
 * Builds a dialog around a DatePicker showing the current date. Calendar.MONTH is already 0-based,
 * the form init expects. No listener is passed and OK has a null handler, so the dialog only
 * dismisses and reports no date.
 */
package com.welritor.rhealth.library.ui.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

/**
 * A dialog holding a {@link DatePicker} set to today.
 */
public class DatePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePicker picker = new DatePicker(getActivity());
        picker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
