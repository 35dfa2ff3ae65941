/*
 * A timed span for one command that is saved as a database row and written into request XML as two
 * raw timestamps. begin is stamped at construction and end is set by callers. Two string forms
 * exist: a readable one with formatted dates and a compact cmd-begin-end one used by toString.
 */
package com.ixtetec.kr.model;

import android.content.ContentValues;

import com.ixtetec.kr.common.util.Utils;
import com.ixtetec.kr.common.util.XmlUtil;

import java.io.Serializable;
import java.util.Locale;

public class Session implements Content, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null-tolerant form of the instance toPrettyString; a null session gives "null".
     */
    public static String toPrettyString(Session session) {
        return session == null ? "null" : String.format(" %s, %s, %s ", session.cmd, Utils
                .getFormattedTime(session.begin), Utils.getFormattedTime(session.end));
    }

    public long begin;
    public final String cmd;

    /**
     * Stays 0 until a caller assigns it, and writeContentTag then emits an EndTimestamp of 0.
     */
    public long end;

    public int id;

    public Session(String cmd) {
        this.cmd = cmd;
        this.begin = System.currentTimeMillis();
    }

    /**
     * Compares cmd, begin and end but not id, so a saved copy and an unsaved copy of the same span
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o != null && o instanceof Session) {
            Session s = (Session) o;
            if (s.cmd.equals(this.cmd) && s.begin == this.begin && s.end == this.end) {
                res = true;
            }
        }
        return res;
    }

    @Override
    public String getCommand() {
        return this.cmd;
    }

    @Override
    public ContentValues getContentValues() {
        // The id is left out, so the row's key is not taken from this object.
        ContentValues v = new ContentValues();
        v.put("begin", this.begin);
        v.put("end", this.end);
        v.put("cmd", this.cmd);
        return v;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String toPrettyString() {
        String res = String.format(" %s, %s, %s ", this.cmd, Utils.getFormattedTime(this.begin),
                Utils.getFormattedTime(this.end));
        return res;
    }

    @Override
    public String toString() {
        // Example: cmd "1", begin 1000 and end 2000 give "1-1000-2000".
        return String.format(Locale.getDefault(), "%s-%d-%d", this.cmd, this.begin, this.end);
    }

    @Override
    public void writeContentTag(XmlUtil xml) {
        // Times are written as millisecond numbers, and cmd is not part of the Session element.
        xml.startTag("Session");
        xml.writeTag("BeginTimestamp", String.valueOf(this.begin));
        xml.writeTag("EndTimestamp", String.valueOf(this.end));
        xml.endTag("Session");
    }
}
