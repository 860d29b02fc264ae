/*
 * Base AppCompat activity with three helpers: one blocking progress dialog at a time, one tracked
 * general dialog at a time, and a setContentView overload that records and styles a custom
 * ActionBar. needShowProgress does nothing while a progress dialog is up, and needHideProgress
 * dismisses it and forgets it. showDialog dismisses the previous dialog before showing the new one
 * and forgets that dialog once it is dismissed. It also calls onDialogDismiss so subclasses can
 * react.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.rhealth.xszk.R;

public class BaseActivity extends AppCompatActivity {
    private ActionBar actionBar;

    /**
     * The dialog currently tracked by showDialog; null when none is tracked.
     */
    private Dialog dialog = null;

    private ProgressDialog progressDialog;

    protected ActionBar getMyActionBar() {
        return actionBar;
    }

    public void needHideProgress() {
        if (progressDialog == null) {
            return;
        }
        // A failed dismiss is logged and the field is still cleared, so a later needShowProgress
        // can create a new dialog.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e(this.getPackageName(), e);
        }
        progressDialog = null;
    }

    public void needShowProgress(String message) {
        if (progressDialog != null) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Neither back nor an outside touch closes it; only needHideProgress does.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Hook called whenever a dialog from showDialog is dismissed, including one replaced by a
     * newer showDialog call.
     */
    protected void onDialogDismiss() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onSetupActionBar(com.welritor.android.ui.ActionBar.ActionBar bar) {
        bar.setBackgroundResource(R.color.theme_primary);
        bar.setItemsBackground(R.drawable.bar_selector);
        bar.setBackButtonImage(R.drawable.ic_ab_back);
    }

    protected void setContentView(View view, com.welritor.android.ui.ActionBar.ActionBar bar) {
        setContentView(view);
        // Passing null clears any bar kept from an earlier call, so getMyActionBar returns null.
        if (bar != null) {
            this.actionBar = bar;
            onSetupActionBar(bar);
        } else {
            this.actionBar = null;
        }
    }

    public Dialog showDialog(Dialog dialog) {
        // A null dialog returns null and leaves the current dialog in place.
        if (dialog == null) {
            return null;
        }
        try {
            if (this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }
        } catch (Exception e) {
            FileLog.e(this.getPackageName(), e);
        }
        try {
            this.dialog = dialog;
            // Every dialog shown here can be cancelled by an outside touch, whatever the caller
            // set.
            this.dialog.setCanceledOnTouchOutside(true);
            // Replaces any dismiss listener the caller set on this dialog.
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The identity check matters because a replaced dialog's dismiss callback can
                    // arrive after the field already points to the new one. Without the check, the
                    // new dialog would be forgotten.
                    if (BaseActivity.this.dialog == dialog) {
                        BaseActivity.this.dialog = null;
                    }
                    onDialogDismiss();
                }
            });
            this.dialog.show();
            return this.dialog;
        } catch (Exception e) {
            FileLog.e(this.getPackageName(), e);
        }
        return null;
    }
}
