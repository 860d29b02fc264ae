/*
 * Runs a three-step phone sign-in inside one activity: a phone page asks the server about the
 * number, then a password page or an SMS one-time-password page logs the user in. The three pages
 * are SlideView subclasses stacked in one FrameLayout. setPage swaps the visible page and hands
 * the new page a Bundle that gathers organization code and name, phone number, user name, user
 * GUID, validity flag and SMS flag as the user moves forward. Both login pages send
 * UserLoginHealth with the encoded password and, on a reply without ERROR, call loginInBackground;
 * that stores the user on an IO thread, then finishWithResult starts the per-user services and
 * returns RESULT_OK. Requests are registered under SignInActivity.class so onDestroy can drop them
 * together, and page state is flattened into the "logininfo" preferences when instance state is
 * saved.
 */
package com.welritor.rhealth.ui.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.PhoneFormat.PhoneFormat;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.helper.ValidlyHelper;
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
import com.welritor.android.ui.Components.SlideView;
import com.welritor.android.ui.Components.TypefaceSpan;
import com.welritor.rhealth.config.ServerConfig;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.library.bluetooth.AppCoreManager;
import com.welritor.rhealth.library.bluetooth.DeviceNotificationCenter;
import com.welritor.rhealth.library.util.SignatureCache;
import com.welritor.rhealth.library.util.ThemeColors;
import com.welritor.rhealth.library.util.UserInfo;
import com.welritor.rhealth.library.util.UserSession;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.ui.components.ToastCell;
import com.welritor.rhealth.xszk.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SignInActivity extends BaseActivity {

    /**
     * Index into pages of the page on screen: 0 phone, 1 password, 2 SMS code. The done menu item
     * and onBackPressed both dispatch on it, so it must only change inside setPage.
     */
    private int currentPage = 0;
    /**
     * Filled in onCreate in the fixed order PhoneView, PasswordView, SmsCodeView; every setPage(n,
     * ...) call in this class relies on that order.
     */
    private SlideView[] pages = new SlideView[3];
    /**
     * Only dismissed in onDestroy; any exception from dismiss is logged there instead of being
     * thrown.
     */
    private ProgressDialog progressDialog;

    /**
     * First page: takes a phone number, sends CheckPhoneNumber, and forwards the returned user
     * details to the password page or the SMS page depending on the account's validity.
     */
    public class PhoneView extends SlideView {

        private MaterialEditText phoneInput;
        private TextView hintView;
        /**
         * Set while CheckPhoneNumber is in flight, so repeated done presses or IME actions send
         * only one request; the response callback clears it.
         */
        private boolean requesting = false;

        public PhoneView(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(linearLayout);
            LayoutParams layoutParams = (LayoutParams) linearLayout.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            linearLayout.setLayoutParams(layoutParams);


            phoneInput = new MaterialEditText(context);
            phoneInput.setBaseColor(0xff212121);
            phoneInput.setPrimaryColor(ThemeColors.textPrimaryColor);
            phoneInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            phoneInput.setMaxLines(1);
            phoneInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            phoneInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            linearLayout.addView(phoneInput);
            layoutParams = (LayoutParams) phoneInput.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            phoneInput.setLayoutParams(layoutParams);
            // The keyboard's Next action runs the same path as the done menu item; returning true
            // consumes it so focus does not move to another view.
            phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
            // The app name from resources is inserted into the invitation text, so renaming the
            // app changes this sentence too.
            String phoneDescription = String.format("使用手机号码快捷登录 %s.未注册用户,赶快加入我们吧,一起开启健康之旅.", getString(R.string.app_name));
            TextView textView = new TextView(context);
            textView.setText(phoneDescription);
            textView.setTextColor(0xff757575);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(textView);
            layoutParams = (LayoutParams) textView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = AndroidUtilities.dp(28);
            layoutParams.bottomMargin = AndroidUtilities.dp(10);
            layoutParams.gravity = Gravity.LEFT;
            textView.setLayoutParams(layoutParams);

            hintView = new TextView(context);
            hintView.setTextColor(0xff000000);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            hintView.setGravity(Gravity.LEFT);
            hintView.setLineSpacing(AndroidUtilities.dp(1), 1.0f);
            addView(hintView);
            layoutParams = (LayoutParams) hintView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = AndroidUtilities.dp(10);
            layoutParams.bottomMargin = AndroidUtilities.dp(10);
            layoutParams.gravity = Gravity.LEFT;
            hintView.setLayoutParams(layoutParams);

            LinearLayout bottomLayout = new LinearLayout(context);
            bottomLayout.setGravity(Gravity.BOTTOM);
            addView(bottomLayout);
            layoutParams = (LayoutParams) bottomLayout.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            bottomLayout.setLayoutParams(layoutParams);

            // Page 0 is the page visible at launch, so its keyboard is raised while it is being
            // built rather than waiting for onShow.
            AndroidUtilities.showKeyboard(phoneInput);
            phoneInput.requestFocus();
        }

        @Override
        public String getHeaderName() {
            return "手机号码";
        }

        @Override
        public void onNextPressed() {
            // Drops the press while a check is already running, instead of queueing a second
            // request.
            if (requesting) {
                return;
            }
            // An empty field and a badly formed number each get their own alert and stop before
            // any network call.
            if (phoneInput.length() == 0) {
                needShowAlert(getString(R.string.app_name), "请输入手机号码");
                return;
            }
            final String phoneNumber = phoneInput.getText().toString();

            if (!ValidlyHelper.validlyPhone(phoneNumber)) {
                needShowAlert(getString(R.string.app_name), "手机号码格式错误");
                return;
            }

            // This bundle is the shared context for the rest of the flow: the callback adds
            // UserName, UserGuid and IsValidityUser, and the password or SMS page later passes it
            // to loginInBackground, which reads PhoneNumber and UserGuid from it.
            final Bundle params = new Bundle();
            params.putString("OrganizationCode", UserSession.getInstance().getCompanyCode());
            params.putString("OrganizationName", UserSession.getInstance().getCompanyName());
            params.putString("PhoneNumber", phoneNumber);

            // The flag is raised and the progress dialog shown before the request goes out; both
            // are undone as the first steps of the callback, whatever the outcome.
            requesting = true;
            needShowProgress("验证手机号码...");

            Map<String, String> sendMap = new HashMap<>();
            sendMap.put("PHONENUMBER", phoneNumber);
            // ORGGUID carries the same company code that is put into the bundle as
            // OrganizationCode.
            sendMap.put("ORGGUID", UserSession.getInstance().getCompanyCode());
            // The request carries the cached signature as its token, unlike the SMS request
            // further down.
            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "UnHandle", "CheckPhoneNumber",
                    sendMap).withToken(SignatureCache.getInstance().getSignature());

            // Using SignInActivity.class as the initiator key lets onDestroy cancel this request
            // with destroyInitiator.
            RMConnect connect = new RMConnect.Builder(SignInActivity.class)
                    .withProtocol(protocol)
                    .withDelegate(new Connect.AckDelegate() {

                        @Override
                        public void onResult(Message requestMessage, Message error) {
                            // Reset first, so an error or an unexpected reply still re-enables the
                            // page.
                            requesting = false;
                            needHideProgress();

                            // A null error is treated as success, and the parsed JSON is
                            // then read from the request's protocol.
                            if (error == null) {
                                JsonNode jsonNode = (JsonNode) ((ResponseProtocol) requestMessage.protocol).getResponse();
                                // A missing or empty JSON body falls through both branches, so the
                                // page stays as it is and no message is shown.
                                if (jsonNode != null && jsonNode.size() > 0) {
                                    String isValidity = jsonNode.get("ISVALIDITY").asText();
                                    // Validity routing: "0" raises the alert; "2" marks the user
                                    // enabled and opens page 1 (password); any other value, for
                                    // example "1", opens page 2 (SMS) with IsValidityUser false.
                                    if (!TextUtils.equals("0", isValidity)) {
                                        boolean isEnabled = TextUtils.equals("2", isValidity);
                                        params.putBoolean("IsValidityUser", isEnabled);
                                        params.putString("UserName", jsonNode.get("NAME").asText());
                                        params.putString("UserGuid", jsonNode.get("USERGUID").asText());
                                        // back is false, so the next page slides in from the
                                        // right. Without a request_flag in the bundle, the SMS
                                        // page falls back to "0".
                                        setPage(isEnabled ? 1 : 2, true, params, false);
                                    } else {
                                        needShowAlert(getString(R.string.app_name), "手机号码异常");
                                    }
                                }

                            } else if (error.code != 0) {
                                ToastCell.toast(SignInActivity.this, error.msg);
                            }
                        }
                    }).withParser(new JSONNodeParser())
                    .build();

            ConnectManager.getInstance().request(SignInActivity.this, connect);
        }

        /**
         * Left empty because the activity's onBackPressed finishes the activity on page 0 and
         * never calls this method.
         */
        @Override
        public void onBackPressed() {

        }

        @Override
        public void setParams(Bundle params) {
            // A null bundle leaves the current text; a bundle without PhoneNumber clears the field
            // by setting "".
            if (params == null) {
                return;
            }
            String phone = "";
            if (params.containsKey("PhoneNumber")) {
                phone = params.getString("PhoneNumber");
            }
            phoneInput.setText(phone);
        }

        /**
         * Each time the page is shown, focus returns to the input and the cursor goes to the end
         * of any text already there.
         */
        public void onShow() {
            super.onShow();
            if (phoneInput != null) {
                phoneInput.requestFocus();
                phoneInput.setSelection(phoneInput.length());
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            String phone = phoneInput.getText().toString();
            if (phone != null && phone.length() != 0) {
                bundle.putString("phoneview_phone", phone);
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            String phone = bundle.getString("phoneview_phone");
            if (phone != null) {
                phoneInput.setText(phone);
            }
        }
    }

    /**
     * Second page: asks for the account password, or, when the bundle marks the account as not yet
     * valid, disables the field and shows an activation link instead. Both the activation and
     * forgot-password links lead to the SMS page.
     */
    public class PasswordView extends SlideView {
        private MaterialEditText passwordInput;
        private TextView tipView;
        /**
         * Guards against a second UserLoginHealth request while one is running; cleared in the
         * response callback.
         */
        private boolean requesting = false;
        private TextView activateExplain;
        private TextView activateTip;
        /**
         * The bundle received from the phone page through setParams. It supplies UserName for
         * login, is reused as the SMS page's bundle, and goes to loginInBackground. onBackPressed
         * sets it to null.
         */
        private Bundle loginParams;

        public PasswordView(Context context) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            tipView = new TextView(context);
            tipView.setTextColor(0xff757575);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tipView.setGravity(Gravity.LEFT);
            tipView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            tipView.setText("输入账户密码,验证用户安全性");
            addView(tipView);
            LayoutParams layoutParams = (LayoutParams) tipView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            tipView.setLayoutParams(layoutParams);


            passwordInput = new MaterialEditText(context);
            passwordInput.setBaseColor(0xff212121);
            passwordInput.setPrimaryColor(ThemeColors.textPrimaryColor);
            passwordInput.setHint("密码");
            passwordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            passwordInput.setMaxLines(1);
            // The password input type and PasswordTransformationMethod together keep the text
            // masked; the typeface is set to the default afterwards.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setTypeface(Typeface.DEFAULT);
            addView(passwordInput);
            layoutParams = (LayoutParams) passwordInput.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            passwordInput.setLayoutParams(layoutParams);
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
            AndroidUtilities.clearCursorDrawable(passwordInput);

            TextView forgotTip = new TextView(context);
            forgotTip.setGravity(Gravity.LEFT | Gravity.TOP);
            forgotTip.setTextColor(getResources().getColor(R.color.text_primary));
            forgotTip.setText("忘记密码?");
            forgotTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            forgotTip.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            forgotTip.setPadding(0, AndroidUtilities.dp(14), 0, 0);
            addView(forgotTip);
            layoutParams = (LayoutParams) forgotTip.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            forgotTip.setLayoutParams(layoutParams);
            // Forgot-password asks for confirmation before going to the SMS page, where a random
            // password is requested by SMS.
            forgotTip.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                    builder.setMessage("我们将向注册的手机号码发送一条包含随即密码的短信");
                    builder.setTitle("忘记密码");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The same loginParams object is changed, not a copy, so request_flag
                            // "1" stays in the password page's bundle too. It becomes the FLAG
                            // field of the sendsms request. back is true, so the SMS page slides
                            // in from the left.
                            Bundle requestParams = loginParams;
                            requestParams.putString("request_flag", "1");
                            setPage(2, true, requestParams, true);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    showDialog(builder.create());
                }
            });


            activateTip = new TextView(context);
            activateTip.setGravity(Gravity.LEFT | Gravity.TOP);
            activateTip.setTextColor(0xffff6666);
            // Hidden until setParams sees IsValidityUser false; it is then shown together with
            // activateExplain.
            activateTip.setVisibility(GONE);
            activateTip.setText("点击激活账户");
            activateTip.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            activateTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            activateTip.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            activateTip.setPadding(0, AndroidUtilities.dp(14), 0, 0);
            addView(activateTip);
            layoutParams = (LayoutParams) activateTip.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.topMargin = AndroidUtilities.dp(34);
            activateTip.setLayoutParams(layoutParams);
            activateTip.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                    builder.setMessage("我们将向注册的手机号码发送一条包含初始密码的短信");
                    builder.setTitle("激活账户");
                    builder.setPositiveButton("激活", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Activation uses request_flag "0", the same value the SMS page
                            // assumes when no flag is given.
                            Bundle requestParams = loginParams;
                            requestParams.putString("request_flag", "0");
                            setPage(2, true, requestParams, true);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    showDialog(builder.create());
                }
            });

            activateExplain = new TextView(context);
            activateExplain.setGravity(Gravity.LEFT | Gravity.TOP);
            activateExplain.setVisibility(GONE);
            activateExplain.setTextColor(0xff757575);
            activateExplain.setText(String.format("为什么出现激活账户?用户首次登录%s,账户状态未未激活状态.需要激活才可以正常使用某些功能.", getString(R.string.app_name)));
            activateExplain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            activateExplain.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(activateExplain);
            layoutParams = (LayoutParams) activateExplain.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.bottomMargin = AndroidUtilities.dp(14);
            layoutParams.topMargin = AndroidUtilities.dp(7);
            activateExplain.setLayoutParams(layoutParams);
        }

        @Override
        public String getHeaderName() {
            return "密码";
        }

        /**
         * Sends the typed password for the user name the phone check returned, not for anything
         * typed here. Success is passed on to loginInBackground.
         */
        @Override
        public void onNextPressed() {
            if (requesting) {
                return;
            }
            final String password = passwordInput.getText().toString();
            // An empty password vibrates and shakes the tip text without clearing anything, and no
            // request is sent.
            if (password.length() == 0) {
                shakePasswordInput(false);
                return;
            }

            requesting = true;
            needShowProgress("正在验证用户信息...");

            final String username = loginParams.getString("UserName");
            //验证登录信息
            final String encodePassword = UserSession.encodeField(password);
            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("USERNAME", username);
            stringMap.put("PWD", encodePassword);
            stringMap.put("ORGGUID", UserSession.getInstance().getCompanyCode());

            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "UnHandle", "UserLoginHealth",
                    stringMap);
            protocol.withToken(SignatureCache.getInstance().getSignature());

            RMConnect connect = new RMConnect.Builder(SignInActivity.class)
                    .withProtocol(protocol)
                    .withParser(new JSONNodeParser())
                    .withDelegate(new Connect.AckDelegate() {
                        @Override
                        public void onResult(Message requestMessage, Message error) {
                            requesting = false;
                            needHideProgress();
                            if (error == null) {

                                ResponseProtocol protocol = (ResponseProtocol) requestMessage.protocol;
                                JsonNode response = (JsonNode) protocol.getResponse();

                                // A non-null reply without an ERROR key counts as success; a null
                                // reply, an ERROR key or a transport error all show the same
                                // failure toast.
                                if (response == null || response.has("ERROR")) {
                                    ToastCell.toast(getContext(), "登录失败!");
                                } else {
                                    // The activity method is called through getActivity because
                                    // this code runs inside an anonymous delegate.
                                    getActivity().loginInBackground(username, encodePassword, loginParams);
                                }
                            } else {
                                ToastCell.toast(getContext(), "登录失败!");
                            }
                        }
                    })
                    .build();
            ConnectManager.getInstance().request(getContext(), connect);
        }

        /**
         * The order matters: loginParams goes to the phone page first, so it can refill the phone
         * number, and only then is it cleared. Reversing the two lines would pass null.
         */
        @Override
        public void onBackPressed() {
            setPage(0, true, loginParams, false);
            loginParams = null;
        }

        @Override
        public void setParams(Bundle params) {
            if (params == null) {
                return;
            }
            // A missing IsValidityUser key reads as false, so any bundle without it shows the
            // activation state.
            boolean requestFlag = params.getBoolean("IsValidityUser", false);
            if (!requestFlag) {
                activateTip.setVisibility(VISIBLE);
                activateExplain.setVisibility(VISIBLE);

                // In the not-valid state the field is disabled, loses focus and hides the
                // keyboard, so the only way forward is the activation link.
                passwordInput.setHint("密码不可用,点击激活账户");
                passwordInput.setEnabled(false);
                passwordInput.clearFocus();
                AndroidUtilities.hideKeyboard(passwordInput);
            } else {
                activateTip.setVisibility(GONE);
                activateExplain.setVisibility(GONE);

                passwordInput.setHint("密码");
                passwordInput.setEnabled(true);
                passwordInput.requestFocus();
                AndroidUtilities.showKeyboard(passwordInput);
            }
            // The typed password is cleared each time new parameters arrive, whichever state was
            // chosen.
            passwordInput.setText("");
            loginParams = params;
        }

        public void onShow() {
            super.onShow();
            if (passwordInput != null) {
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.length());
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            String code = passwordInput.getText().toString();
            if (code != null && code.length() != 0) {
                bundle.putString("passview_code", code);
            }
            if (loginParams != null) {
                bundle.putBundle("passview_params", loginParams);
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            // setParams runs before the saved password is put back because setParams clears the
            // field; the other order would erase the restored text.
            Bundle object = bundle.getBundle("passview_params");
            loginParams = object;
            if (loginParams != null) {
                setParams(loginParams);
            }
            String password = bundle.getString("passview_code");
            if (password != null) {
                passwordInput.setText(password);
            }
        }

        /**
         * Vibrates for 200 ms and shakes tipView, not the input itself; clear is false at the only
         * call shown.
         */
        private void shakePasswordInput(boolean clear) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clear) {
                passwordInput.setText("");
            }
            AndroidUtilities.shakeTextView(tipView, 2, 0);
        }

        /**
         * Makes setPage and onCreate show the back arrow while this page is current.
         */
        @Override
        public boolean needBackButton() {
            return true;
        }

        /**
         * Gives anonymous listeners and delegates a short way to reach the enclosing activity.
         */
        final SignInActivity getActivity() {
            return SignInActivity.this;
        }
    }

    /**
     * Third page: requests an SMS password as soon as it receives parameters, runs a 60-second
     * countdown before a resend is offered, and logs in with the code typed by the user.
     */
    public class SmsCodeView extends SlideView {
        private String phoneNumber;
        /**
         * Sent as FLAG to sendsms; "1" comes from the forgot-password link, "0" from activation or
         * is used as the default when the bundle has none.
         */
        private String requestFlag;
        private Bundle params;
        private TextView infoText;
        private MaterialEditText codeInput;
        private TextView resendButton;
        /**
         * Non-null while a countdown runs; startCountdown does nothing while it is set, so
         * stopCountdown must run before a restart.
         */
        private Timer resendTimer;
        private final Object timerLock = new Object();
        private TextView countdownText;
        /**
         * Wall-clock time of the last tick in milliseconds; each tick subtracts the time since
         * then from remainingMillis.
         */
        private double lastTickTime;
        /**
         * Milliseconds left before resend is allowed. It is volatile because the Timer thread
         * writes it and the UI-thread runnable reads it.
         */
        private volatile int remainingMillis = 60000;
        /**
         * requesting covers the sendsms request (and is also set by setParams); verifying covers
         * the login request. onNextPressed refuses to run while either is set.
         */
        private boolean requesting = false;
        private boolean verifying = false;

        public SmsCodeView(final Context context) {
            super(context);
            setOrientation(VERTICAL);

            infoText = new TextView(context);
            infoText.setTextColor(0xff757575);
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            infoText.setGravity(Gravity.LEFT);
            infoText.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(infoText);
            LayoutParams layoutParams = (LayoutParams) infoText.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            infoText.setLayoutParams(layoutParams);

            codeInput = new MaterialEditText(context);
            codeInput.setBaseColor(0xff212121);
            codeInput.setPrimaryColor(ThemeColors.textPrimaryColor);
            codeInput.setHint("随机密码");
            AndroidUtilities.clearCursorDrawable(codeInput);
            codeInput.setHintTextColor(0xff979797);
            codeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
            codeInput.setMaxLines(1);
            addView(codeInput);
            layoutParams = (LayoutParams) codeInput.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            codeInput.setLayoutParams(layoutParams);
            codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_NEXT) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });

            countdownText = new TextView(context);
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            countdownText.setTextColor(0xff757575);
            countdownText.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            countdownText.setGravity(Gravity.LEFT);
            addView(countdownText);
            layoutParams = (LayoutParams) countdownText.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = AndroidUtilities.dp(30);
            countdownText.setLayoutParams(layoutParams);

            resendButton = new TextView(context);
            resendButton.setText("没有收到短信,重新发送?");
            // With the initial 60000 ms, the resend link starts hidden.
            resendButton.setVisibility(remainingMillis < 1000 ? VISIBLE : GONE);
            resendButton.setGravity(Gravity.LEFT);
            resendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            resendButton.setTextColor(getResources().getColor(R.color.text_primary));
            resendButton.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            resendButton.setPadding(0, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(12));
            addView(resendButton);
            layoutParams = (LayoutParams) resendButton.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.topMargin = AndroidUtilities.dp(20);
            resendButton.setLayoutParams(layoutParams);
            resendButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestSmsCode();
                }
            });

            LinearLayout bottomLayout = new LinearLayout(context);
            bottomLayout.setGravity(Gravity.BOTTOM);
            addView(bottomLayout);
            layoutParams = (LayoutParams) bottomLayout.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            bottomLayout.setLayoutParams(layoutParams);

            final TextView textView = new TextView(context);
            textView.setGravity(Gravity.LEFT);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            textView.setPadding(0, AndroidUtilities.dp(24), 0, 0);
            bottomLayout.addView(textView);
            layoutParams = (LayoutParams) textView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            layoutParams.bottomMargin = AndroidUtilities.dp(10);
            textView.setLayoutParams(layoutParams);
            textView.setText("更改手机号码?");
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // onBackPressed stops the timer and sets params to null before setPage reads
                    // it, so the phone page gets null and keeps the number it already shows.
                    onBackPressed();
                    getActivity().setPage(0, true, params, true);
                }
            });
        }

        /**
         * Ticks every 1000 ms with no initial delay on a java.util.Timer thread and moves the text
         * update to the UI thread.
         */
        private void startCountdown() {
            if (resendTimer != null) {
                return;
            }
            resendTimer = new Timer();
            resendTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    double currentTime = System.currentTimeMillis();
                    // Subtracts the real elapsed time rather than a fixed 1000, so a late tick
                    // still counts the time that passed. lastTickTime must be set first
                    // (showCountdown does this); otherwise the first tick would subtract the whole
                    // epoch time and end the countdown at once.
                    double diff = currentTime - lastTickTime;
                    // The compound assignment narrows the double result back to int, dropping any
                    // fraction of a millisecond.
                    remainingMillis -= diff;
                    lastTickTime = currentTime;

                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (remainingMillis > 0) {
                                // Example: 75400 ms gives 75 whole seconds, so minutes = 1 and
                                // seconds = 75 - 60 = 15, shown as "1:15"; 59000 ms shows "0:59".
                                int minutes = remainingMillis / 1000 / 60;
                                int seconds = remainingMillis / 1000 - minutes * 60;
                                countdownText.setText(String.format("在 %1$d:%2$02d 之后可以重新发送", minutes, seconds));
                                resendButton.setVisibility(View.GONE);
                            } else {
                                countdownText.setText("");
                                resendButton.setVisibility(View.VISIBLE);
                                stopCountdown();
                            }
                        }
                    });
                }
            }, 0, 1000);
        }

        /**
         * Cancels and drops the timer under timerLock, so a later startCountdown creates a fresh
         * one; safe to call when nothing is running.
         */
        private void stopCountdown() {
            try {
                synchronized (timerLock) {
                    if (resendTimer != null) {
                        resendTimer.cancel();
                        resendTimer = null;
                    }

                }
            } catch (Exception e) {
                FileLog.e("welritor", e);
            }
        }

        private void resetCountdownText() {
            countdownText.setText("");
        }

        /**
         * Always resets the countdown to 60000 ms and stamps the start time; minutes and seconds
         * only set the first text shown, and the one call passes 1 and 0 to match.
         */
        private void showCountdown(int minutes, int seconds) {
            remainingMillis = 60000;
            lastTickTime = System.currentTimeMillis();
            countdownText.setText(String.format("在 %1$d:%2$02d 之后可以重新发送", minutes, seconds));
        }

        @Override
        public String getHeaderName() {
            return "短信随机密码";
        }

        /**
         * Logs in with the SMS password through the same UserLoginHealth request the password page
         * uses, with the user name taken from the bundle.
         */
        @Override
        public void onNextPressed() {
            if (requesting) {
                return;
            }
            if (verifying) {
                return;
            }
            final String username = params.getString("UserName");
            // An empty user name in the bundle stops the login with a toast; the phone check fills
            // it from the server's NAME field.
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(SignInActivity.this, "请求的账号解析异常", Toast.LENGTH_SHORT).show();
                return;
            }
            final String password = codeInput.getText().toString();
            // An empty code shows a toast and shakes the input; nothing is sent.
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(SignInActivity.this, "请输入随即密码", Toast.LENGTH_SHORT).show();
                shakeCodeInput(false);
                return;
            }

            needShowProgress("正在验证用户信息...");

            //验证登录信息
            final String encodePassword = UserSession.encodeField(password);
            // verifying, not requesting, guards this request, so the resend flow and the login
            // flow each have their own flag.
            verifying = true;
            requesting = false;

            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("USERNAME", username);
            stringMap.put("PWD", encodePassword);
            stringMap.put("ORGGUID", UserSession.getInstance().getCompanyCode());

            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "UnHandle", "UserLoginHealth",
                    stringMap);
            protocol.withToken(SignatureCache.getInstance().getSignature());

            RMConnect connect = new RMConnect.Builder(SignInActivity.class)
                    .withProtocol(protocol)
                    .withParser(new JSONNodeParser())
                    .withDelegate(new Connect.AckDelegate() {
                        @Override
                        public void onResult(Message requestMessage, Message error) {
                            // Clearing verifying and hiding progress first lets the user retry
                            // after any outcome.
                            verifying = false;
                            needHideProgress();
                            if (error == null) {

                                ResponseProtocol protocol = (ResponseProtocol) requestMessage.protocol;
                                JsonNode response = (JsonNode) protocol.getResponse();

                                if (response == null || response.has("ERROR")) {
                                    ToastCell.toast(getContext(), "登录失败!");
                                } else {
                                    // The whole bundle is passed on so loginInBackground can read
                                    // PhoneNumber and UserGuid from it.
                                    getActivity().loginInBackground(username, encodePassword, params);
                                }
                            } else {
                                ToastCell.toast(getContext(), "登录失败!");
                            }
                        }
                    })
                    .build();
            ConnectManager.getInstance().request(getContext(), connect);
        }

        /**
         * Asks the server to text a password to phoneNumber; on success the countdown restarts, on
         * any failure the reason is shown as a toast and resend is offered at once.
         */
        private void requestSmsCode() {
            final Bundle bundle = params;
            requesting = true;
            needShowProgress("正在请求发送随机密码...");
            Map<String, String> sendMap = new HashMap<>();
            // The organization code comes from the bundle that PhoneView filled, not from
            // UserSession directly.
            sendMap.put("ORGGUID", bundle.getString("OrganizationCode"));
            sendMap.put("USERNAME", bundle.getString("UserName"));
            sendMap.put("PHONENUMBER", phoneNumber);
            sendMap.put("FLAG", requestFlag);

            FacadeProtocol protocol = new FacadeProtocol(ServerConfig.getBaseUrl(), "UnHandle", "sendsms",
                    sendMap);

            RMConnect connect = new RMConnect.Builder(SignInActivity.class)
                    .withProtocol(protocol)
                    .withParser(new JSONNodeParser())
                    .withDelegate(new Connect.AckDelegate() {
                        @Override
                        public void onResult(Message requestMessage, Message error) {
                            requesting = false;
                            needHideProgress();

                            String errorMessage;

                            if (error == null) {
                                JsonNode jsonNode = (JsonNode) ((ResponseProtocol) requestMessage.protocol).getResponse();
                                if (jsonNode != null && jsonNode.size() > 0) {
                                    // path returns a missing node instead of null, so an absent
                                    // SMSRESULT reads as an empty string instead of throwing.
                                    String smsResult = jsonNode.path("SMSRESULT").asText();
                                    if (TextUtils.equals("1", smsResult)) {

                                        // Stop, then reset, then start: startCountdown would do
                                        // nothing while an old timer still exists, and
                                        // showCountdown must stamp lastTickTime before the first
                                        // tick.
                                        stopCountdown();
                                        showCountdown(1, 0);
                                        startCountdown();
                                        resendButton.setVisibility(View.GONE);
                                        return;
                                    } else {
                                        // Any SMSRESULT other than "1" is shown in brackets in the
                                        // toast as the reason.
                                        errorMessage = smsResult;
                                    }

                                } else {
                                    errorMessage = "未知";
                                }
                            } else {
                                errorMessage = "内部错误";
                            }

                            Toast.makeText(getContext(),
                                    String.format("请求发送随机密码发生未知问题,请稍候再试\n[%s]", errorMessage),
                                    Toast.LENGTH_SHORT).show();

                            // On failure the countdown is cleared and the resend link shown, so
                            // the user can try again without waiting.
                            resetCountdownText();
                            stopCountdown();
                            resendButton.setVisibility(View.VISIBLE);
                        }
                    })
                    .build();
            ConnectManager.getInstance().request(SignInActivity.this, connect);
        }

        /**
         * Stops the timer and drops the bundle; the activity's own back handling on page 2
         * finishes the activity, and this is reached from the change-number link.
         */
        @Override
        public void onBackPressed() {
            stopCountdown();
            params = null;
            requesting = false;
        }

        @Override
        public void onDestroyActivity() {
            super.onDestroyActivity();
            stopCountdown();
            requesting = false;
        }

        /**
         * Entering this page always starts a new SMS request, so every setPage(2, ...) and every
         * state restore sends a message.
         */
        @Override
        public void setParams(Bundle bundle) {
            if (bundle == null) {
                return;
            }
            codeInput.setText("");
            params = bundle;
            // requesting stays true when the phone number is empty and the method returns early,
            // which keeps onNextPressed blocked until onBackPressed or onDestroyActivity clears
            // it.
            requesting = true;
            phoneNumber = params.getString("PhoneNumber");
            requestFlag = params.getString("request_flag", "0");
            // Reset here so a leftover value does not hide the resend link once the request
            // finishes.
            remainingMillis = 60000;

            if (TextUtils.isEmpty(phoneNumber)) {
                return;
            }

            PhoneFormat.getInstance().init("86");

            String defaultMessage = String.format("我们已经发送随机密码到你的手机 %s", PhoneFormat.getInstance().format(phoneNumber));

            // Sets the phone number inside the message in the medium typeface. If the formatted
            // number can't be found, indexOf returns -1 and setSpan throws; the catch then shows
            // the plain message.
            try {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(defaultMessage);
                TypefaceSpan spai = new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                int start = defaultMessage.indexOf(PhoneFormat.getInstance().format(phoneNumber));
                spannableStringBuilder.setSpan(spai, start, start + PhoneFormat.getInstance().format(phoneNumber).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                infoText.setText(spannableStringBuilder);
            } catch (Exception e) {
                FileLog.e("welritor", e);
                infoText.setText(defaultMessage);
            }

            AndroidUtilities.showKeyboard(codeInput);
            codeInput.requestFocus();

            // Any countdown from an earlier visit is cleared and the resend link hidden before the
            // new request, which shows one of them again when it answers.
            stopCountdown();
            resetCountdownText();
            resendButton.setVisibility(View.GONE);

            requestSmsCode();
        }

        public void onShow() {
            super.onShow();
            if (codeInput != null) {
                codeInput.requestFocus();
                codeInput.setSelection(codeInput.length());
            }
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            String code = codeInput.getText().toString();
            if (code != null && code.length() != 0) {
                bundle.putString("smsview_code", code);
            }
            if (params != null) {
                bundle.putBundle("smsview_params", params);
            }
            // remainingMillis is stored under "time" unless it is exactly zero.
            if (remainingMillis != 0) {
                bundle.putInt("time", remainingMillis);
            }
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            // setParams runs first and resets the timer to 60000 and clears the code field, so the
            // saved code and remaining time are applied after it; a missing "time" key reads as 0
            // and is ignored.
            params = bundle.getBundle("smsview_params");
            if (params != null) {
                setParams(params);
            }
            String code = bundle.getString("smsview_code");
            if (code != null) {
                codeInput.setText(code);
            }
            Integer time = bundle.getInt("time");
            if (time != 0) {
                remainingMillis = time;
            }
        }

        /**
         * Vibrates for 200 ms and shakes the code input itself, unlike the password page, which
         * shakes its tip text.
         */
        private void shakeCodeInput(boolean clear) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                v.vibrate(200);
            }
            if (clear) {
                codeInput.setText("");
            }
            AndroidUtilities.shakeTextView(codeInput, 2, 0);
        }

        final SignInActivity getActivity() {
            return SignInActivity.this;
        }
    }

    /**
     * Flattens a Bundle into preferences: only String and Integer values are written, and a nested
     * Bundle's entries get its key plus "_|_" as a prefix, for example passview_params holding
     * UserName becomes "passview_params_|_UserName". Booleans such as IsValidityUser are skipped.
     */
    private void putBundleToEditor(Bundle bundle, SharedPreferences.Editor editor, String parentName) {
        Set<String> keySet = bundle.keySet();
        for (String key : keySet) {
            Object obj = bundle.get(key);
            if (obj instanceof String) {
                if (parentName != null) {
                    key = parentName + "_|_" + key;
                }
                editor.putString(key, (String) obj);
            } else if (obj instanceof Integer) {
                if (parentName != null) {
                    key = parentName + "_|_" + key;
                }
                editor.putInt(key, (Integer) obj);
            } else if (obj instanceof Bundle) {
                // The nested call receives the bare key as its prefix, so a bundle nested two
                // levels deep is prefixed only with the innermost bundle's key.
                putBundleToEditor((Bundle) obj, editor, key);
            }
        }
    }

    /**
     * On success, starts the per-user services and returns RESULT_OK with an empty Intent;
     * otherwise returns RESULT_CANCELED. The activity finishes either way.
     */
    protected void finishWithResult(boolean isSucess) {
        if (isSucess) {
            AppCoreManager.getInstance().init();

            UserSession.getInstance().syncAccount();

            // Reads the user name from the session that loginInBackground has just saved and
            // reloaded, and opens the database for that user before the sync entities are loaded.
            String userName = UserSession.getInstance().getUserName();
            DBInterface.instance().initDBHelpForUser(this, userName);

            SyncManager.getInstance().loadSyncEntities();

            // Observers registered for userLoggedIn are notified before the activity finishes.
            NotificationCenter.getInstance().postNotificationName(DeviceNotificationCenter.userLoggedIn);
            setResult(RESULT_OK, new Intent());
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Stores the signed-in user off the main thread and then finishes with success on the main
     * thread. Called only after a UserLoginHealth reply without ERROR.
     */
    protected void loginInBackground(final String username, final String password, final Bundle params) {
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                String phone = params.getString("PhoneNumber");
                String userGuid = params.getString("UserGuid");
                // Clears the old user first so no earlier account data is left in the rebuilt
                // session.
                UserSession.resetUser();
                UserInfo.UserInfoBuilder builder = new UserInfo.UserInfoBuilder();
                // password here is the encoded value that was sent to the server, stored as the
                // account's token.
                builder.setUserNameAndToken(username, password);
                builder.setPhone(phone);
                builder.setUserGuid(userGuid);
                UserInfo userInfo = builder.build();

                UserSession.getInstance().saveUser(userInfo);
                UserSession.getInstance().loadUser();

                // The signature is refreshed after the new user is loaded, so later requests carry
                // a token for this account.
                SignatureCache.getInstance().refresh();

                // Emitting the user name is the only signal; the subscriber ignores the value and
                // just finishes the activity.
                subscriber.onNext(username);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        finishWithResult(true);
                    }
                });
    }

    /**
     * A null message shows nothing; the title may be anything, and the dialog has a single confirm
     * button.
     */
    public void needShowAlert(String title, String text) {
        if (text == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton("确定", null);
        showDialog(builder.create());
    }

    /**
     * Has no body; onBackPressed calls it just before setting RESULT_CANCELED and finishing.
     */
    public void needFinishActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is loaded first so hasCompleteUser at the end of the method can decide whether
        // to prefill the phone page.
        UserSession.getInstance().loadUser();

        LinearLayout actionBarContainer = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBarContainer.addView(actionBar);

        ScrollView scrollView = new ScrollView(this);
        // fillViewport lets the pages' match-parent heights fill the screen inside the scroll
        // view, so bottom-gravity content sits at the bottom.
        scrollView.setFillViewport(true);
        actionBarContainer.addView(scrollView);

        FrameLayout frameLayout = new FrameLayout(this);
        scrollView.addView(frameLayout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        frameLayout.setLayoutParams(layoutParams);

        pages[0] = new PhoneView(this);
        pages[1] = new PasswordView(this);
        pages[2] = new SmsCodeView(this);

        // All pages share the frame; only page 0 starts visible. Page 0 wraps its content and the
        // others fill the height, with wider side margins on tablets (26 dp against 18 dp).
        for (int a = 0; a < pages.length; a++) {
            pages[a].setVisibility(a == 0 ? View.VISIBLE : View.GONE);
            frameLayout.addView(pages[a]);
            layoutParams = (FrameLayout.LayoutParams) pages[a].getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = a == 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.leftMargin = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 26 : 18);
            layoutParams.rightMargin = AndroidUtilities.dp(AndroidUtilities.isTablet() ? 26 : 18);
            layoutParams.topMargin = AndroidUtilities.dp(30);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            pages[a].setLayoutParams(layoutParams);
        }

        setContentView(actionBarContainer, actionBar);

        actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.app_name));
        // Menu id 1 is the done item added below and runs the current page's onNextPressed; id -1
        // is the action bar back arrow and goes through onBackPressed.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == 1) {
                    pages[currentPage].onNextPressed();
                } else if (id == -1) {
                    onBackPressed();
                }
            }
        });

        actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_done, AndroidUtilities.dp(56));

        // Sets the title, the back arrow and visibility from page 0 and calls its onShow, so the
        // phone page gets focus.
        currentPage = 0;
        actionBar.setTitle(pages[currentPage].getHeaderName());
        for (int a = 0; a < pages.length; a++) {
            if (currentPage == a) {
                actionBar.setBackButtonImage(pages[a].needBackButton() ? R.drawable.ic_ab_back : 0);
                pages[a].setVisibility(View.VISIBLE);
                pages[a].onShow();
            } else {
                pages[a].setVisibility(View.GONE);
            }
        }
        // For a returning user, setPage(0, ...) passes the stored organization and phone number,
        // and PhoneView.setParams fills the phone field.
        if (UserSession.getInstance().hasCompleteUser()) {
            Bundle userBundle = new Bundle();
            userBundle.putString("OrganizationCode", UserSession.getInstance().getCompanyCode());
            userBundle.putString("OrganizationName", UserSession.getInstance().getCompanyName());
            userBundle.putString("PhoneNumber", UserSession.getInstance().getPhoneNumber());
            setPage(0, true, userBundle, false);
        }
    }

    @Override
    public void onDestroy() {
        // Requests registered under SignInActivity.class are dropped before teardown, so no
        // callback reaches pages that are being destroyed.
        ConnectManager.getInstance().destroyInitiator(SignInActivity.class);
        super.onDestroy();
        // Every page's onDestroyActivity runs, which stops the SMS countdown timer.
        for (SlideView pageView : pages) {
            if (pageView != null) {
                pageView.onDestroyActivity();
            }
        }
        if (this.progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e("welritor", e);
            }
            progressDialog = null;
        }
    }

    /**
     * Back on the phone page or the SMS page cancels the whole sign-in. On the password page it
     * only returns to the phone page via PasswordView.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        boolean needFinish = false;
        // Before finishing, each page's onDestroyActivity is called so the SMS timer is stopped.
        if (currentPage == 0 || currentPage == 2) {
            for (SlideView pageView : pages) {
                if (pageView != null) {
                    pageView.onDestroyActivity();
                }
            }
            needFinish = true;
        } else if (currentPage == 1) {
            pages[currentPage].onBackPressed();
        }

        if (needFinish) {
            needFinishActivity();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Collects the state of the current page and every page before it into one bundle, strips the
     * typed password and SMS code, and replaces the whole "logininfo" preferences file with the
     * flattened result.
     */
    public void saveSelfArgs(Bundle args) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentPage);
            // The loop stops at currentPage, so pages the user has not reached are not saved.
            for (int a = 0; a <= currentPage; a++) {
                SlideView pageView = pages[a];
                if (pageView != null) {
                    pageView.saveStateParams(bundle);
                }
            }
            // The typed password and SMS code are removed here, so they never reach the
            // preferences file even though the pages put them in the bundle.
            bundle.remove("passview_code");
            bundle.remove("smsview_code");

            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("logininfo", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // clear runs before the new values are written, so keys from an earlier save don't
            // remain; commit writes synchronously.
            editor.clear();
            putBundleToEditor(bundle, editor, null);
            // Any failure while collecting or writing is logged and swallowed, so saving state
            // never breaks the activity.
            editor.commit();
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Called after the system has saved its own state; the page data is written to the
        // preferences file.
        saveSelfArgs(bundle);
    }

    /**
     * Switches to page index page and gives it params; back picks the slide direction (true: the
     * new page comes from the left and the old one leaves to the right).
     */
    public void setPage(int page, boolean animated, Bundle params, boolean back) {
        // Above API 13 the switch is animated with ViewPropertyAnimator; otherwise the pages are
        // swapped at once.
        if (Build.VERSION.SDK_INT > 13) {
            final SlideView outView = pages[currentPage];
            final SlideView newView = pages[page];
            // currentPage is updated before the animations, so a done press or back press during
            // the 300 ms slide already goes to the new page.
            currentPage = page;
            ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonImage(newView.needBackButton() ? R.drawable.ic_ab_back : 0);
            // setParams runs before onShow, so onShow puts focus and the cursor on the text that
            // setParams just filled in.
            newView.setParams(params);
            actionBar.setTitle(newView.getHeaderName());
            newView.onShow();
            // start the incoming page off-screen on the side it slides in from
            newView.setX(back ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x);

            // The old page slides a full screen width the other way over 300 ms.
            outView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the slide ends, the old page is hidden and its X position reset, ready
                    // to be shown again later.
                    outView.setVisibility(View.GONE);
                    outView.setX(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX(back ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();

            newView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The new page turns visible only when its animation starts, having already
                    // been placed off-screen.
                    newView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX(0).start();
        } else {
            // Without animation, the old page is hidden before currentPage changes, then the new
            // page gets its params, becomes visible and is shown.
            ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonImage(pages[page].needBackButton() ? R.drawable.ic_ab_back : 0);
            pages[currentPage].setVisibility(View.GONE);
            currentPage = page;
            pages[page].setParams(params);
            pages[page].setVisibility(View.VISIBLE);
            actionBar.setTitle(pages[page].getHeaderName());
            pages[page].onShow();
        }
    }
}
