/*
 * Lets the signed-in user set a new password by confirming an SMS verification code. onCreate
 * builds the whole screen in code and wires the send button, the action bar done item and the
 * keyboard actions to two server requests. The send button asks for confirmation and then calls
 * sendSmsCode; when the server reports success, a Timer-driven countdown shows the remaining time
 * on that button and keeps it disabled. Submitting validates the three fields and posts
 * ChangePwdBySms. On success it logs the session out, broadcasts userLoggedOut and closes. The
 * countdown state (timer, remaining milliseconds, last tick time) is shared between the Timer
 * thread and the UI thread, and onDestroy stops the timer.
 */
package com.welritor.rhealth.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.log.FileLog;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;
import com.welritor.rhealth.library.util.SignatureCache;
import com.welritor.rhealth.library.util.ThemeColors;
import com.welritor.rhealth.library.util.UserSession;
import com.welritor.rhealth.xszk.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SmsChangePwdActivity extends BaseActionBarActivity {
    /**
     * Read once in onCreate from DBInterface.loadMy() and never refreshed; submitPasswordChange
     * only checks that it exists and has a non-empty id, and a null value is reported through the
     * same toast as a missing id.
     */
    private HomeUserEntity currentUser;

    private MaterialEditText verifyCodeEdit;
    private MaterialEditText newPwdEdit;
    private MaterialEditText confirmPwdEdit;
    /**
     * Besides starting an SMS request, this view shows the countdown text; resetCountdown makes it
     * unclickable, and it becomes clickable again only when a tick finds no time left.
     */
    private TextView sendButton;

    /**
     * Non-null exactly while a countdown is running; startCountdown uses it as a guard against a
     * second timer, and stopCountdown cancels it and sets it back to null.
     */
    private Timer countdownTimer;
    /**
     * Remaining countdown time in milliseconds, written on the Timer thread and read inside the
     * Runnable posted to the UI thread, hence volatile.
     */
    private volatile int countdownMillis = 60 * 1000;
    /**
     * Wall-clock time of the previous tick; each tick subtracts the real elapsed time rather than
     * a fixed 1000 ms, so late timer runs do not stretch the countdown. It must be set by
     * resetCountdown right before startCountdown, or the first tick would measure from a stale
     * value.
     */
    private double lastTickTime;
    /**
     * Guards only the cancel-and-clear in stopCountdown; startCountdown reads and assigns
     * countdownTimer without taking it.
     */
    private final Object lock = new Object();

    /**
     * Returns at once if a timer already exists, so callers that want a fresh countdown must call
     * stopCountdown first. The task runs immediately (delay 0) and then about every 1000 ms.
     */
    private void startCountdown() {
        if (countdownTimer != null) {
            return;
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Example: reset at time T leaves 60000; a first tick at about T keeps it near
                // 60000; a tick at T+1003 stores 60000 - 1003 = 58997.
                double currentTick = System.currentTimeMillis();
                // The difference is computed in double and truncated back to int by the cast.
                countdownMillis = (int) (countdownMillis - (currentTick - lastTickTime));
                lastTickTime = currentTick;
                // Views may only be touched on the UI thread, so the label update is posted there
                // from the Timer thread.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownMillis > 0) {
                            // Example: 58997 ms gives 58997/1000 = 58 seconds, 58/60 = 0 minutes,
                            // sec = 58 - 0 = 58, shown as "0:58"; 60000 gives "1:00".
                            int minutes = countdownMillis / 1000 / 60;
                            int sec = countdownMillis / 1000 - minutes * 60;
                            sendButton.setText(String.format("%1$d:%2$02d", minutes, sec));
                        } else {
                            sendButton.setText("发送短信");
                            sendButton.setClickable(true);
                            stopCountdown();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Can be called with no timer running thanks to the null check. It is used before a restart,
     * on a failed send, at the end of a countdown and in onDestroy. Any exception is logged
     * through FileLog instead of propagating.
     */
    private void stopCountdown() {
        try {
            synchronized (lock) {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
            }
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    /**
     * Always restarts from 60000 ms whatever the arguments are; minutes and seconds only set the
     * first label, and sendSmsCode passes (1, 0) so the label reads "1:00" until the first tick
     * replaces it.
     */
    private void resetCountdown(int minutes, int seconds) {
        countdownMillis = 60 * 1000;
        lastTickTime = System.currentTimeMillis();
        sendButton.setText(String.format("%1$d:%2$02d", minutes, seconds));
        sendButton.setClickable(false);
    }

    /**
     * Checks run in a fixed order: code, new password and confirmation must be non-empty, then the
     * new password needs at least 6 characters, then both entries must match. The first failure
     * shows a toast and returns without sending anything. Example: new password "abc12" (5
     * characters) is rejected before the match check.
     */
    private void submitPasswordChange() {
        String verifyCode = verifyCodeEdit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        String newPwd = newPwdEdit.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String confirmPwd = confirmPwdEdit.getText().toString();
        if (TextUtils.isEmpty(confirmPwd)) {
            Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The length is counted in Java chars, so six chars is the minimum whatever the content.
        if (newPwd.length() < 6) {
            Toast.makeText(this, "新密码最少六个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            Toast.makeText(this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        UserSession.getInstance().getToken();
        HomeUserEntity user = currentUser;
        String userGuid = user != null ? user.getId() : null;
        // The id itself is not put into the request; this check only blocks submission when no
        // local user record with an id was loaded.
        if (TextUtils.isEmpty(userGuid)) {
            Toast.makeText(this, "获取当前用户信息异常,请稍后重试!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress indicator is hidden as the first step of the callback, so every result path
        // clears it.
        needShowProgress("正在修改密码...");

        // Phone number, company code and user name come from UserSession; the code is sent as
        // typed and the new password is passed through UserSession.encodeField first. The
        // confirmation field is only compared locally and never sent.
        Map<String, String> pars = new HashMap<String, String>();
        pars.put("PHONE", UserSession.getInstance().getPhoneNumber());
        pars.put("ORGGUID", UserSession.getInstance().getCompanyCode());
        pars.put("CODE", verifyCode);
        pars.put("NEWPWD", UserSession.encodeField(newPwd));//密码加密
        pars.put("USERNAME", UserSession.getInstance().getUserName());
        // Targets the "Handle" facade with action "ChangePwdBySms" on the configured base URL,
        // signed with the token held by SignatureCache.
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "Handle", "ChangePwdBySms", pars);
        protocol.withToken(SignatureCache.getInstance().getSignature());
        RMConnect connect = new RMConnect.Builder(SignInActivity.class).withProtocol(protocol).withParser(new JSONNodeParser()).withDelegate(new Connect.AckDelegate() {
            @Override
            public void onResult(Message msg, Message errorMsg) {
                needHideProgress();
                // A non-null errorMsg skips all parsing and falls to the generic failure toast at
                // the end. Otherwise an ERROR field's text is shown as is, and a non-empty RESULT
                // is shown as an error code. An empty or absent RESULT continues to the msg.msg
                // check.
                if (errorMsg == null) {
                    ResponseProtocol<JsonNode> res = (ResponseProtocol<JsonNode>) msg.protocol;
                    JsonNode content = res.getResponse();
                    if (content.has("ERROR")) {
                        String error = content.get("ERROR").asText();
                        Toast.makeText(SmsChangePwdActivity.this, error, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (content.has("RESULT")) {
                        String result = content.get("RESULT").asText();
                        if (result.length() != 0) {
                            Toast.makeText(SmsChangePwdActivity.this, "错误代码：" + result, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // On success the session is cleared and listeners are told through
                    // DeviceNotificationCenter.userLoggedOut before the screen closes, so the new
                    // password has to be used at the next sign-in.
                    if (msg.msg == null) {
                        Toast.makeText(SmsChangePwdActivity.this, "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
                        UserSession.logout(SmsChangePwdActivity.this);
                        NotificationCenter.getInstance().postNotificationName(DeviceNotificationCenter.userLoggedOut);
                        finish();
                    } else {
                        Toast.makeText(SmsChangePwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                    }
                    // Returning here keeps the final failure toast for the transport-error case
                    // only.
                    return;
                }
                Toast.makeText(SmsChangePwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
            }
        }).build();
        ConnectManager.getInstance().request(this, connect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the views are built so that a submit from any control sees the stored
        // user.
        currentUser = DBInterface.instance().loadMy();
        ActionBarLayout.LinearLayoutContainer linearLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        linearLayout.addView(actionBar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
        setContentView(linearLayout, actionBar);
        actionBar.setTitle("修改密码");

        // 右上角操作按钮区域
        actionBar.createMenu().addItem(1, R.drawable.ic_done);
        // Id -1 closes the screen and id 1, the done icon added just above, runs the same submit
        // path as the keyboard Done action.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                } else if (id == 1) {
                    submitPasswordChange();
                }
            }
        });


        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(contentView);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams2.width = LayoutHelper.MATCH_PARENT;
        layoutParams2.height = LayoutHelper.MATCH_PARENT;
        contentView.setLayoutParams(layoutParams2);
        // Returning true consumes touches that reach the empty parts of the content view.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        {
            TextView textView = new TextView(this);
            textView.setText("短信验证码");
            textView.setTextColor(0xff4d83b3);
            textView.setGravity(Gravity.LEFT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            contentView.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 16, 24, 0));

            FrameLayout frameLayout = new FrameLayout(this);

            sendButton = new TextView(this);
            sendButton.setText("发送短信");
            // The code field uses the phone keypad but keeps the password transformation, so typed
            // digits are masked like the password fields.
            verifyCodeEdit = new MaterialEditText(this);
            verifyCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            verifyCodeEdit.setBaseColor(0xff212121);
            verifyCodeEdit.setPrimaryColor(ThemeColors.textPrimaryColor);
            verifyCodeEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            verifyCodeEdit.setInputType(EditorInfo.TYPE_CLASS_PHONE);
            verifyCodeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            verifyCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            verifyCodeEdit.setMaxLines(1);
            verifyCodeEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            verifyCodeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            verifyCodeEdit.setHint("短信验证码");
            // Keyboard Next moves focus to the new password field and puts the cursor after any
            // existing text.
            verifyCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        newPwdEdit.requestFocus();
                        newPwdEdit.setSelection(newPwdEdit.length());
                        return true;
                    }
                    return false;
                }
            });
            // The 80 dp right margin leaves room for the 72 dp send button laid over the right
            // edge of the same FrameLayout.
            frameLayout.addView(verifyCodeEdit, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 0, 0, 80, 0));
            sendButton.setGravity(Gravity.CENTER);
            sendButton.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
            sendButton.setBackgroundResource(R.drawable.sendsms_background);
            frameLayout.addView(sendButton, LayoutHelper.createFrame(72, 36, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 0, 0));

            contentView.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 16, 20, 0));

            // Only the dialog's positive button calls sendSmsCode; during a countdown the button
            // is not clickable, so no new dialog opens until it ends.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SmsChangePwdActivity.this);
                    builder.setTitle("短信验证码")
                            .setMessage("我们将向注册的手机号码发送一条包含短信验证码的短信")
                            .setNegativeButton(getString(R.string.cancle), null)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendSmsCode();
                                        }
                                    })
                            .create().show();
                }
            });
        }
        {
            TextView textView = new TextView(this);
            textView.setText("新密码");
            textView.setTextColor(0xff4d83b3);
            textView.setGravity(Gravity.LEFT);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            contentView.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 24, 24, 0));

            newPwdEdit = new MaterialEditText(this);
            newPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            newPwdEdit.setBaseColor(0xff212121);
            newPwdEdit.setPrimaryColor(ThemeColors.textPrimaryColor);
            newPwdEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            // Text class with the password variation, so keyboards treat the input as a password.
            newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            newPwdEdit.setMaxLines(1);
            newPwdEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            newPwdEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            newPwdEdit.setHint("新密码(最少六个字符)");
            // Keyboard Next moves on to the confirmation field with the cursor at its end.
            newPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        confirmPwdEdit.requestFocus();
                        confirmPwdEdit.setSelection(confirmPwdEdit.length());
                        return true;
                    }
                    return false;
                }
            });
            contentView.addView(newPwdEdit, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 10, 24, 0));
        }
        {
            confirmPwdEdit = new MaterialEditText(this);
            confirmPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            confirmPwdEdit.setBaseColor(0xff212121);
            confirmPwdEdit.setPrimaryColor(ThemeColors.textPrimaryColor);
            confirmPwdEdit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            confirmPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            confirmPwdEdit.setMaxLines(1);
            confirmPwdEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            confirmPwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            confirmPwdEdit.setHint("确认新密码");
            contentView.addView(confirmPwdEdit, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 10, 24, 0));
            // Keyboard Done on the last field submits, the same as the action bar done item.
            confirmPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitPasswordChange();
                        return true;
                    }
                    return false;
                }
            });
        }

        {
            TextView button = new TextView(this);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(getResources().getColor(R.color.text_primary));
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            button.setBackgroundResource(R.drawable.list_selector);
            button.setBackgroundResource(R.drawable.sendsms_background);
            button.setText("使用原密码改密");
            contentView.addView(button, LayoutHelper.createLinear(128, 36, Gravity.LEFT, 24, 16, 24, 10));
            {
                TextView messageTx = new TextView(this);
                messageTx.setText("注意:更改密码后,将会注销用户重新登录");
                messageTx.setTextColor(0xff757575);
                messageTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                messageTx.setGravity(Gravity.LEFT);
                messageTx.setLineSpacing(AndroidUtilities.dp(2), 1);
                contentView.addView(messageTx, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 24, 16, 24, 10));
            }
            // Opens ChangePasswordActivity and finishes this screen, so going back does not return
            // here.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SmsChangePwdActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer first keeps its thread from posting label updates after the activity
        // is gone.
        stopCountdown();
        super.onDestroy();
    }

    //发送短信
    public void sendSmsCode() {
        // Only the phone number from UserSession is sent, to the "SendSmsChangePwd" action, with
        // the same signature token as the password request.
        needShowProgress("正在请求发送随机密码...");

        Map<String, String> pars = new HashMap<String, String>();
        pars.put("PHONE", UserSession.getInstance().getPhoneNumber());
        FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "Handle", "SendSmsChangePwd", pars);
        protocol.withToken(SignatureCache.getInstance().getSignature());

        RMConnect connect = new RMConnect.Builder(SmsChangePwdActivity.class).withProtocol(protocol).withParser(new JSONNodeParser()).withDelegate(new Connect.AckDelegate() {
            @Override
            public void onResult(Message msg, Message errorMsg) {
                needHideProgress();
                String errorMessage = null;
                if (errorMsg == null) {
                    ResponseProtocol<JsonNode> res = (ResponseProtocol<JsonNode>) msg.protocol;
                    JsonNode result = res.getResponse();
                    // Success requires a non-empty JSON response whose RESULT text is exactly "1".
                    // path() yields a missing node for an absent RESULT, whose text is empty, so
                    // that case reports an empty detail. Example: {"RESULT":"0"} shows the toast
                    // with [0], and {} has size 0 and gets the fixed unknown label.
                    if (result != null && result.size() > 0) {
                        String sendState = result.path("RESULT").asText();
                        if (TextUtils.equals("1", sendState)) {//成功
                            // Stop, then reset, then start: the stop clears any running timer so
                            // startCountdown does not return early, and the reset sets the
                            // 60-second budget and tick base before the first tick runs.
                            stopCountdown();
                            resetCountdown(1, 0);
                            startCountdown();
                            return;
                        }
                        errorMessage = sendState;
                    } else {
                        errorMessage = "未知";
                    }
                } else {
                    // A transport-level error gets its own fixed label, distinct from an empty or
                    // unexpected server reply.
                    errorMessage = "内部错误";
                }
                // Every failure path ends here with one toast carrying the bracketed detail, and
                // any running countdown timer is stopped.
                Toast.makeText(SmsChangePwdActivity.this, String.format("请求发送随机密码发生未知问题,请稍候再试\n[%s]", errorMessage), Toast.LENGTH_SHORT).show();
                stopCountdown();
            }
        }).build();
        ConnectManager.getInstance().request(this, connect);
    }
}
