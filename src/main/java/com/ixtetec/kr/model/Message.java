/*
 * A record of one command plus a list of text fields that is saved to a database row, loaded back,
 * and written into request XML. packageMessage joins the fields with " - " into one "message"
 * column, and the Cursor constructor splits them back. writeContentTag instead emits each field
 * separately as a CDATA Field inside a Message element.
 */
package com.ixtetec.kr.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixtetec.kr.common.util.XmlUtil;

import java.io.Serializable;

public class Message implements Content, Serializable {


    public static final String SEPARATOR = " - ";
    /**
     * Set only when loading from a row; getContentValues does not write it, so new messages keep
     * 0.
     */
    public int id;
    public final String cmd;
    public long time;
    public String[] messages;
    /**
     * Stamps the creation time; messages stays null until a caller assigns it.
     */
    public Message(String cmd) {
        this.time = System.currentTimeMillis();
        this.cmd = cmd;
    }

    public Message(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.cmd = cursor.getString(cursor.getColumnIndex("cmd"));
        this.time = cursor.getLong(cursor.getColumnIndex("time"));
        String message = cursor.getString(cursor.getColumnIndex("message"));
        if (message != null) {
            // Limit -1 keeps trailing empty fields, so "a - b - " splits to ["a", "b", ""]. A
            // field that itself contained " - " comes back as two fields.
            this.messages = message.split(SEPARATOR, -1);
        }
    }



    /**
     * Example: ["a", "b"] gives "a - b". Both a null and an empty array give "", which a later
     * load splits into [""].
     */
    private String packageMessage() {
        String res = "";
        if (this.messages != null) {
            for (int i = 0; i < messages.length; i++) {
                String s = messages[i];
                if (i != 0) {
                    res += SEPARATOR;
                }
                res += s;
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
        ContentValues c = new ContentValues();
        c.put("cmd", this.cmd);
        c.put("time", this.time);
        c.put("message", packageMessage());
        return c;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String toPrettyString() {
        String res = String.valueOf(this.time) + ": " + packageMessage();
        return res;
    }

    @Override
    public String toString() {
        return toPrettyString();
    }

    @Override
    public void writeContentTag(XmlUtil xml) {
        // A null array writes nothing at all, not even an empty Message element.
        if (this.messages != null) {
            xml.startTag("Message");
            for (String string : messages) {
                xml.writeCDATATag("Field", string);
            }
            xml.endTag("Message");
        }
    }

}
