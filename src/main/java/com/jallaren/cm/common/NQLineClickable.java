/*
 * Turns the phone numbers and web addresses that Linkify finds in a TextView into taps handled by
 * this span. attach swaps every URLSpan for an instance carrying that span's URL, then installs
 * LINKS_ONLY, which passes a touch on to LinkMovementMethod only when it lands on a ClickableSpan.
 * On a tap, onClick tests the target against LinkPatterns. A phone number asks the hosting
 * SpamSmsDetailList or PrivacyConversation for a menu, and a web address opens through an
 * ACTION_VIEW intent. Parceling writes only the target string.
 */
package com.jallaren.cm.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Browser;
import android.text.ParcelableSpan;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jallaren.cm.SpamSmsDetailList;
import com.jallaren.cm.privacy.PrivacyConversation;

import java.util.regex.Matcher;

public class NQLineClickable extends ClickableSpan implements
        ParcelableSpan {

    /**
     * Fixed type id, reported by both getSpanTypeId and getSpanTypeIdInternal.
     */
    private final int spanType = 100;

    public NQLineClickable(String code) {
        this.target = code;
    }

    /**
     * The link's URL as Linkify produced it, for example "tel:5551234" for a phone number; onClick
     * strips the scheme itself.
     */
    private String target;

    /** Makes the phone numbers and web addresses of a shown message tappable, each with this span. */
    public static void attach(TextView view) {
        // addLinks returns false when nothing matched, and the view then keeps its movement method
        // and click settings.
        if (Linkify.addLinks(view, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS)) {
            Spannable text = (Spannable) view.getText();
            for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
                // The replacement covers exactly the replaced span's range, so hit-testing finds
                // it at the same offsets.
                text.setSpan(new NQLineClickable(link.getURL()), text.getSpanStart(link), text.getSpanEnd(link), 0);
                text.removeSpan(link);
            }
            // a link still takes its own tap; the rest of the body leaves the tap to the list's row
            view.setMovementMethod(LINKS_ONLY);
            view.setFocusable(false);
            view.setClickable(false);
            view.setLongClickable(false);
        }
    }

    /** Takes a touch only where it lands on a link, so a touch elsewhere reaches the view's parent. */
    private static final LinkMovementMethod LINKS_ONLY = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            // The touch point is moved into layout space by taking off the padding and adding the
            // scroll before the line and offset are looked up.
            int line = layout.getLineForVertical((int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY());
            int off = layout.getOffsetForHorizontal(line, event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX());
            // When no ClickableSpan sits at the offset, && skips super and returns false, so this
            // method does not handle the event.
            return buffer.getSpans(off, off, ClickableSpan.class).length > 0 && super.onTouchEvent(widget, buffer, event);
        }
    };

    public void onClick(View widget) {

        Context context = widget.getContext();

        String t = target;
        if (target.indexOf("tel:") > -1) {
            // "tel:5551234" becomes "5551234", and that is what the phone pattern and the menus
            // receive.
            t = target.substring(4);
        }
        Matcher matcherPhone = LinkPatterns.phonePattern.matcher(t);
        Matcher matcherUrl = LinkPatterns.urlPattern.matcher(t);

        // The phone test runs first, so a target matching both patterns counts as a phone number;
        // in any other activity nothing happens.
        if (matcherPhone.find()) {
            if (context instanceof SpamSmsDetailList) {
                ((SpamSmsDetailList) context).createContextMenu(t).show();
            }   
            if(context instanceof PrivacyConversation){
            	((PrivacyConversation) context).createPhoneMenuDialog(t).show();   
            }
        } else if (matcherUrl.find()) {
            // The URL branch parses target without the stripping applied above.
            Uri uri = Uri.parse(target);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Browser.EXTRA_APPLICATION_ID set to this package lets a browser reuse one window for
            // links opened from this app.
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
