// Stand-in for Bugly's upgrade dialog (not served by any registry): the concrete
// UpgradeDialogFragment that shows the new version's title and notes with a cancel button, which
// dismisses, and an upgrade button, which opens the download URL and dismisses.
package com.tencent.bugly.beta.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UpgradeDialog extends UpgradeDialogFragment {

    private static final String TITLE = "title";
    private static final String VERSION = "version";
    private static final String NOTE = "note";
    private static final String URL = "url";

    public static UpgradeDialog newInstance(String title, String versionName, String note, String url) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(VERSION, versionName);
        args.putString(NOTE, note);
        args.putString(URL, url);
        UpgradeDialog dialog = new UpgradeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        titleView.setText(args.getString(TITLE));
        TextView notes = new TextView(context);
        notes.setTextColor(Color.DKGRAY);
        notes.setTextSize(14f);
        String version = args.getString(VERSION);
        String note = args.getString(NOTE);
        notes.setText((version != null ? "版本：" + version + "\n" : "") + (note != null ? note : ""));
        contentLayout.addView(notes);

        final String url = args.getString(URL);
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        View.OnClickListener upgrade = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hands the URL to whichever app opens it, while Bugly's own dialog downloads
                    // the package itself and shows the progress on its button.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        };
        new Handler(Looper.getMainLooper()).post(new ShowButtonsRunnable(this, "以后再说", cancel, "立即更新", upgrade));
        return view;
    }

    @Override
    public boolean handleKey(int keyCode) {
        // Back always dismisses here, whereas Bugly keeps the dialog of a forced upgrade open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }
}
