/*
 * Runs after the intro screens: a first-time user goes to sign-in, while a returning or signed-in
 * user starts a family-user sync. Whether the sync fails or completes, the app then opens the
 * user-info form if no local profile exists, or else the main screen after a two-second delay.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.avatar.AppNavigator;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.library.ui.activity.IntroBaseActivity;
import com.welritor.rhealth.sync.SyncManager;

public class IntroActivity extends IntroBaseActivity {

    private void setLoading(boolean loading) {
        // The next button is hidden in both cases; only the progress bar is toggled.
        nextButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void checkUserInfo() {
        if (!DBInterface.instance().hasMyInfo()) {
            openUserInfo();
        } else {
            // Waits 2000 ms before opening the main screen and closing this one.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    enterMain();
                }
            }, 2000);
        }
    }

    private void enterMain() {
        AppNavigator.startMainActivity(this);
        finish();
    }

    private void openUserInfo() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("key_from_login", true);
        startActivity(intent);
        // This screen finishes, so going back from the form does not return here.
        finish();
    }

    private void startSync() {
        setLoading(true);
        SyncManager.getInstance().syncFamilyUsers(this, new SyncManager.SyncCallback() {
            @Override
            public void onError() {
                // A failed sync still goes on to the profile check, so the screen does not stay on
                // the progress bar.
                setLoading(false);
                checkUserInfo();
            }

            @Override
            public void onCompleted() {
                setLoading(false);
                checkUserInfo();
            }
        });
    }

    @Override
    protected void onNextClicked() {
        Intent intent = new Intent(this, SignInActivity.class);
        // Request code 0 is the one onActivityResult handles.
        intent.putExtra("IsLead", true);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onAlreadyIntroduced() {
        startSync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // Any result other than RESULT_OK, including leaving sign-in with back, closes the
            // intro.
            if (resultCode == RESULT_OK) {
                startSync();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
