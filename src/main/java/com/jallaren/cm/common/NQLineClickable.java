package com.jallaren.cm.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Browser;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jallaren.cm.SpamSmsDetailList;
import com.jallaren.cm.privacy.PrivacyConversation;

import java.util.regex.Matcher;

public class NQLineClickable extends ClickableSpan implements
        ParcelableSpan {

    private final int spanType = 100;

    public NQLineClickable(String code) {
        this.target = code;
    }

    private String target;

    /** Makes the phone numbers and web addresses of a shown message tappable, each with this span. */
    public static void attach(TextView view) {
        if (Linkify.addLinks(view, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS)) {
            Spannable text = (Spannable) view.getText();
            for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
                text.setSpan(new NQLineClickable(link.getURL()), text.getSpanStart(link), text.getSpanEnd(link), 0);
                text.removeSpan(link);
            }
        }
    }

    public void onClick(View widget) {

        Context context = widget.getContext();

        String t = target;
        if (target.indexOf("tel:") > -1) {
            t = target.substring(4);
        }
        Matcher matcherPhone = LinkPatterns.phonePattern.matcher(t);
        Matcher matcherUrl = LinkPatterns.urlPattern.matcher(t);

        if (matcherPhone.find()) {
            if (context instanceof SpamSmsDetailList) {
                ((SpamSmsDetailList) context).createContextMenu(t).show();
            }   
            if(context instanceof PrivacyConversation){
            	((PrivacyConversation) context).createPhoneMenuDialog(t).show();   
            }
        } else if (matcherUrl.find()) {
            Uri uri = Uri.parse(target);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                    context.getPackageName());
            context.startActivity(intent);

        }
    }

    public int describeContents() {
        return 0;
    }

    public int getSpanTypeId() {
        return spanType;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target);
    }

    public int getSpanTypeIdInternal() {
        return getSpanTypeId();
    }

    public void writeToParcelInternal(Parcel dest, int flags) {
        writeToParcel(dest, flags);
    }

}
