/*
 * Shows a styled dialog with an agreement notice in which two bracketed titles are tappable links,
 * plus cancel and exit buttons whose handlers the caller supplies. The constructor inflates the
 * layout and builds each title as a SpannableString that carries a ClickableSpan and a color span.
 * It appends both titles between plain text in the title TextView and installs LinkMovementMethod
 * so that taps reach the spans. The first link starts ServerActivity and the second starts
 * SecretActivity, both from the context passed in.
 */
package com.welritor.rhealth.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welritor.rhealth.ui.activity.SecretActivity;
import com.welritor.rhealth.ui.activity.ServerActivity;
import com.welritor.rhealth.xszk.R;

public class Mdialog extends Dialog {
    private TextView tv;
    private Button button_cancel;
    private Button button_exit;
    /**
     * Both span callbacks capture this context and use it to start the linked activities.
     */
    public Mdialog(final Context context) {
        super(context, R.style.mdialog);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.mdialoglayout, null);
        tv = (TextView) rootView.findViewById(com.welritor.android.R.id.title);
        SpannableString rulers = new SpannableString("《示例健康秤服务协议》");
        ClickableSpan onClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ServerActivity.class);
                context.startActivity(intent);
            }
        };
        // Each span runs from 0 to the string's length, so the whole bracketed title is clickable
        // and colored. EXCLUSIVE_EXCLUSIVE stops text appended later from joining the span.
        rulers.setSpan(onClickableSpan, 0, rulers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rulers.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0288d1")), 0, rulers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString secret_policy = new SpannableString("《示例健康秤隐私政策》");
        ClickableSpan secret_ClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, SecretActivity.class);
                context.startActivity(intent);
            }
        };
        secret_policy.setSpan(secret_ClickableSpan, 0, secret_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secret_policy.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0288d1")), 0, secret_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText replaces the old text and each append adds to the end. The final order is the
        // lead-in, the first link, the joining word, the second link, then the closing paragraph.
        tv.setText("        为了更好地为您提供服务，请您仔细阅读");
        tv.append(rulers);
        tv.append("和");
        tv.append(secret_policy);
        tv.append("在您开始使用 示例健康秤 软件及相关服务之前，请您务必认真阅读并充分理解本协议，特别是涉及免除或者限制责任的条款、权利许可和信息使用的条款、同意开通和使用特殊单项服务的条款、法律适用和争议解决条款等。如您未满18周岁，请您在法定监护人陪同下仔细阅读并充分理解本协议，并征得法定监护人的同意后下载本软件。\n");
        // Without a movement method the TextView ignores taps on a ClickableSpan, so neither link
        // would open.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        button_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
        button_exit = (Button) rootView.findViewById(R.id.btn_exit);

        // The buttons are looked up before this point, so both listener setters work as soon as
        // the constructor returns.
        setContentView(rootView);
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener) {
        button_cancel.setOnClickListener(onCancelListener);
    }

    public void setOnExitListener(View.OnClickListener onExitListener) {
        button_exit.setOnClickListener(onExitListener);
    }

    /**
     * Replaces the whole message, links included, with plain text that has no clickable spans.
     */
    public void setTv(String string) {
        tv.setText(string);
    }
}
