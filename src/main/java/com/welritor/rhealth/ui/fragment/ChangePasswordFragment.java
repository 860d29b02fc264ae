/*
 * Builds a password-change form of three masked fields and submits it once a data-sync
 * notification for the configured user arrives. onCreate subscribes to that notification and
 * onDestroy unsubscribes. didReceivedNotification forwards a matching one to changePassword, which
 * validates the fields locally and checks the encoded old password against the session token. It
 * then sends both encoded passwords with the user's phone, company code and name. On a successful
 * reply the session is logged out, a logged-out notification is posted and the hosting activity is
 * finished, so the user must sign in again.
 */
package com.welritor.rhealth.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.device.NotificationIds;
import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;
import com.welritor.rhealth.library.util.SignatureCache;
import com.welritor.rhealth.library.util.ThemeColors;
import com.welritor.rhealth.library.util.UserSession;
import com.welritor.rhealth.ui.activity.SignInActivity;

import java.util.HashMap;

public class ChangePasswordFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    private MaterialEditText oldPasswordField;
    private MaterialEditText newPasswordField;
    private MaterialEditText confirmPasswordField;
    /**
     * Compared with the first argument of each sync notification; stays null until setUserId is
     * called.
     */
    private Integer userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView so the subscription spans the fragment's
        // whole lifetime, matching the removal in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationIds.dataSynced);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout changePwdLayout = new LinearLayout(getActivity());
        changePwdLayout.setOrientation(LinearLayout.VERTICAL);
        // Returning true consumes every touch on the form, so touches on empty areas are handled
        // here and not passed on to the parent.
        changePwdLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        TextView oldPassTextView = new TextView(getActivity());
        oldPassTextView.setText("原密码");
        oldPassTextView.setTextColor(0xff4d83b3);
        oldPassTextView.setGravity(Gravity.LEFT);
        oldPassTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        changePwdLayout.addView(oldPassTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));

        oldPasswordField = new MaterialEditText(getActivity());
        oldPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        oldPasswordField.setBaseColor(0xff212121);
        oldPasswordField.setPrimaryColor(ThemeColors.textPrimaryColor);
        oldPasswordField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        oldPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        oldPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        oldPasswordField.setMaxLines(1);
        oldPasswordField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        oldPasswordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        oldPasswordField.setHint("原密码");
        oldPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The Next action moves focus to the new-password field and puts the cursor after
                // any existing text. Other actions return false so their default handling applies.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    newPasswordField.requestFocus();
                    newPasswordField.setSelection(newPasswordField.length());
                    return true;
                }
                return false;
            }
        });
        changePwdLayout.addView(oldPasswordField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));


        TextView newPassTextView = new TextView(getActivity());
        newPassTextView.setText("新密码");
        newPassTextView.setTextColor(0xff4d83b3);
        newPassTextView.setGravity(Gravity.LEFT);
        newPassTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        changePwdLayout.addView(newPassTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));

        newPasswordField = new MaterialEditText(getActivity());
        newPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        newPasswordField.setBaseColor(0xff212121);
        newPasswordField.setPrimaryColor(ThemeColors.textPrimaryColor);
        newPasswordField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        newPasswordField.setMaxLines(1);
        newPasswordField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        newPasswordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        newPasswordField.setHint("新密码(最少六个字符)");
        newPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Same chaining as the old-password field, moving on to the confirmation field
                // with the cursor at the end.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    confirmPasswordField.requestFocus();
                    confirmPasswordField.setSelection(confirmPasswordField.length());
                    return true;
                }
                return false;
            }
        });
        changePwdLayout.addView(newPasswordField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, 24, 10, 24, 0));


        confirmPasswordField = new MaterialEditText(getActivity());
        confirmPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        confirmPasswordField.setBaseColor(0xff212121);
        confirmPasswordField.setPrimaryColor(ThemeColors.textPrimaryColor);
        confirmPasswordField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        confirmPasswordField.setMaxLines(1);
        confirmPasswordField.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The last field uses Done and has no action listener, so the keyboard does not start
        // submission; the request is only sent from a sync notification.
        confirmPasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordField.setHint("确认新密码");
        changePwdLayout.addView(confirmPasswordField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, 24, 10, 24, 0));

        TextView tipTextView = new TextView(getActivity());
        tipTextView.setText("注意:更改密码后,将会注销用户重新登录");
        tipTextView.setTextColor(0xff757575);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipTextView.setGravity(Gravity.LEFT);
        tipTextView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
        changePwdLayout.addView(tipTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 24, 28, 24, 10));

        return changePwdLayout;
    }

    /**
     * Sets the user whose sync notification triggers the password change; call it before a sync
     * can arrive.
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed fragment stops receiving sync
        // notifications.
        NotificationCenter.getInstance().removeObserver(this, NotificationIds.dataSynced);

    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationIds.dataSynced) {
            // Only a notification whose first argument is userId goes on to the change; syncs for
            // other users are ignored.
            if (args[0] == userId) {
                changePassword();
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so only one error
     * shows at a time and nothing is sent unless every check passes.
     */
    private void changePassword(){
        String oldPwd = oldPasswordField.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(getActivity(), "请输入原密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String newPwd = newPasswordField.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String confirmPwd = confirmPasswordField.getText().toString();
        if (TextUtils.isEmpty(confirmPwd)) {
            Toast.makeText(getActivity(), "请输入确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is checked after emptiness but before the match check, so a five-character new
        // password such as "abc12" is rejected here even when the confirmation equals it.
        if (newPwd.length() < 6) {
            Toast.makeText(getActivity(), "新密码最少六个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            Toast.makeText(getActivity(), "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // The session token is compared with the encoded old password, so a wrong old password is
        // rejected locally without any network call.
        if (!TextUtils.equals(UserSession.getInstance().getToken(), UserSession.encodeField(oldPwd))) {
            Toast.makeText(getActivity(), "原密码不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("PHONE", UserSession.getInstance().getPhoneNumber());
        params.put("ORGGUID", UserSession.getInstance().getCompanyCode());
        // Both passwords go out in the same encoded form used for the token comparison above, not
        // as typed.
        params.put("OLDPWD", UserSession.encodeField(oldPwd));
        params.put("NEWPWD", UserSession.encodeField(newPwd));
        params.put("USERNAME", UserSession.getInstance().getUserName());

        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "Handle", "Changepwd", params);
        // Attaches the cached signature as the request token.
        protocol.withToken(SignatureCache.getInstance().getSignature());
        // Captured before the asynchronous request so the callback works with the activity that
        // issued it rather than calling getActivity later.
        final FragmentActivity activity = getActivity();

        RMConnect rmConnect = new RMConnect.Builder(SignInActivity.class)
                .withProtocol(protocol)
                .withParser(new JSONNodeParser())
                .withDelegate(new Connect.AckDelegate() {
                    @Override
                    public void onResult(Message request, Message error) {
                        // Success needs both no transport error and no message in the reply;
                        // anything else is reported as a failure.
                        if (error == null && request.msg == null) {
                            Toast.makeText(activity, "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
                            // Logout, the logout broadcast and finishing the activity run in this
                            // order, matching the on-screen tip that changing the password signs
                            // the user out.
                            UserSession.logout(activity);
                            NotificationCenter.getInstance().postNotificationName(DeviceNotificationCenter.userLoggedOut);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, "密码修改失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).build();
        // Hands the built request to the shared connection manager; the outcome arrives later in
        // onResult.
        ConnectManager.getInstance().request(getActivity(), rmConnect);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard go to the old-password field each time the fragment resumes.
        oldPasswordField.requestFocus();
        AndroidUtilities.showKeyboard(oldPasswordField);
    }
}
