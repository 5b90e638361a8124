/*
 * Builds the agreement sentence in one SpannableStringBuilder: a prefix, a clickable
 * user-agreement link, a joining word, a clickable privacy-policy link and, for the dialog
 * variant, a suffix. It then lets the TextView pass touches to those spans. A link click goes to
 * the caller's listener if there is one. Otherwise it opens in-app when the activity can host
 * fragments, or in an external viewer.
 */
package com.dorvolin.sdk.module.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dorvolin.sdk.base.view.BaseActivity;
import com.dorvolin.sdk.config.UrlConstants;
import com.dorvolin.sdk.module.common.fragment.WebViewFragment;
import com.dorvolin.sdk.util.ProtocolUtil;
import com.dorvolin.sdk.util.ResUtil;

/**
 * 协议文字：《用户协议》《隐私政策》可点击，打开对应的网页
 */
public class AgreementSpanHelper {

    private static final String AGREEMENT_PATH = "sdk/agreement";

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    /**
     * @param type     1：登录页勾选框旁的一行；2：协议弹框里的说明
     * @param listener 点击协议时回调；为 null 时在登录页里打开网页
     */
    public static void setAgreementText(Activity activity, TextView textView, int type, OnLinkClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Any type other than 1 is treated as the dialog variant, both for this prefix and for the
        // suffix below.
        builder.append(ResUtil.getString(activity, type == 1 ? "com_dorvolin_agreement_prefix" : "com_dorvolin_agreement_dialog_prefix"));
        // The agreement URL is built from BASE_URL, so it is correct only after SdkManager.init
        // has set that value.
        appendLink(activity, builder, ResUtil.getString(activity, "com_dorvolin_user_agreement"),
                UrlConstants.BASE_URL + AGREEMENT_PATH, listener);
        builder.append(ResUtil.getString(activity, "com_dorvolin_agreement_and"));
        appendLink(activity, builder, ResUtil.getString(activity, "com_dorvolin_privacy_policy"),
                ProtocolUtil.getPrivacyUrl(activity), listener);
        if (type != 1) {
            builder.append(ResUtil.getString(activity, "com_dorvolin_agreement_dialog_suffix"));
        }
        textView.setText(builder);
        // Without LinkMovementMethod, the ClickableSpans are drawn but never receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void appendLink(final Activity activity, SpannableStringBuilder builder, String text,
                                   final String url, final OnLinkClickListener listener) {
        // The colour is read once when the span is created, not at each draw.
        final int linkColor = activity.getResources().getColor(ResUtil.getColorId(activity, "com_dorvolin_link"));
        // start is taken before appending, so the span covers exactly the link text.
        // EXCLUSIVE_EXCLUSIVE keeps text appended later out of the link.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onLinkClick(url);
                } else {
                    openUrl(activity, url);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                // Links keep the link colour but drop the default underline.
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void openUrl(Activity activity, String url) {
        // A BaseActivity hosts the page as a fragment, with the URL stored under KEY_URL. Other
        // activities hand the URL to the system with ACTION_VIEW, which throws
        // ActivityNotFoundException if nothing can open it.
        if (activity instanceof BaseActivity) {
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString(WebViewFragment.KEY_URL, url);
            fragment.setArguments(bundle);
            ((BaseActivity) activity).addFragment(fragment, "webview_tag");
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
