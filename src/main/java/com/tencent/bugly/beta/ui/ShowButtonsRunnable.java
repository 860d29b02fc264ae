/*
 * Reveals and wires the cancel and confirm buttons of an UpgradeDialogFragment, whose buttons
 * start hidden, using the texts and listeners captured at construction.
 */
package com.tencent.bugly.beta.ui;

import android.view.View;

final class ShowButtonsRunnable implements Runnable {
    private UpgradeDialogFragment dialog;
    private String cancelText;
    private View.OnClickListener cancelListener;
    private String confirmText;
    private View.OnClickListener confirmListener;

    ShowButtonsRunnable(UpgradeDialogFragment dialog, String cancelText, View.OnClickListener cancelListener, String confirmText, View.OnClickListener confirmListener) {
        this.dialog = dialog;
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
    }

    @Override
    public final void run() {
        UpgradeDialogFragment dialog = this.dialog;
        // Nothing happens if either button is null, as after the dialog's view has been destroyed.
        if (!(dialog.cancelButton == null || dialog.confirmButton == null)) {
            // A null text leaves that button hidden and without a listener.
            if (cancelText != null) {
                this.dialog.cancelButton.setVisibility(View.VISIBLE);
                // style 2 shows a drawn close icon instead of a text button
                if (this.dialog.style != 2) {
                    this.dialog.cancelButton.setText(cancelText);
                    // Fit listeners are attached only to the layout built in code (layoutId 0);
                    // inflated layouts keep their own sizing.
                    if (this.dialog.layoutId == 0) {
                        this.dialog.cancelButton.getViewTreeObserver().addOnPreDrawListener(new LayoutFitListener(2, this.dialog.style, this.dialog.cancelButton, 1));
                    }
                }
                this.dialog.cancelButton.setOnClickListener(cancelListener);
            }
            if (confirmText != null) {
                this.dialog.confirmButton.setVisibility(View.VISIBLE);
                this.dialog.confirmButton.setText(confirmText);
                this.dialog.confirmButton.setOnClickListener(confirmListener);
                if (this.dialog.layoutId == 0) {
                    this.dialog.confirmButton.getViewTreeObserver().addOnPreDrawListener(new LayoutFitListener(2, this.dialog.style, this.dialog.confirmButton, 1));
                }
                // Confirm takes focus last, so it is the default target for key navigation
                // whenever it is shown.
                this.dialog.confirmButton.requestFocus();
            }
        }
    }
}
