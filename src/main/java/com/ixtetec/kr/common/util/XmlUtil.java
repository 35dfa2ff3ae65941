/*
 * Builds XML text by appending tags to one StringBuffer, and reads a tag's text back with plain
 * string search. Nothing is escaped or parsed, so callers must open and close tags in matching
 * order themselves.
 */
package com.ixtetec.kr.common.util;

import android.text.TextUtils;

import java.util.Locale;

public class XmlUtil {

    private final StringBuffer buffer;

    public XmlUtil() {
        buffer = new StringBuffer();
    }

    /**
     * 获得xml标签包含内容
     *
     * @return 以tagName为标签的内容，未找到标签时为null，参数为空时为""
     */
    public static String getXmlTag(final String tagName, final String xml) {
        // Uses the first opening tag and the first closing tag. Example: "Result" in
        // "<Result>Success</Result>" gives "Success". A tag written with attributes or in
        // self-closing form is not matched, so the result is null.
        String result = null;
        if (TextUtils.isEmpty(xml) || TextUtils.isEmpty(tagName)) {
            result = "";
            return result;
        }

        String start = String.format(Locale.getDefault(), "<%s>", tagName);
        String end = String.format(Locale.getDefault(), "</%s>", tagName);
        int tagStart = xml.indexOf(start);
        int tagEnd = xml.indexOf(end);
        if (tagStart != -1 && tagEnd != -1) {
            result = xml.substring(tagStart + start.length(), tagEnd);
        }
        return result;
    }

    public void endTag(String tagName) {
        this.buffer.append("</").append(tagName).append(">");
    }

    public String getXML() {

        return this.buffer.toString();
    }

    public void startTag(String tagName) {
        this.buffer.append("<").append(tagName).append(">");
    }

    /**
     * 创建标签包含值为CDATA方式
     */
    public void writeCDATATag(String tagName, String data) {
        startTag(tagName);
        // The data goes in unescaped, so it must not itself contain "]]>".
        buffer.append("<![CDATA[");
        buffer.append(data);
        buffer.append("]]>");
        endTag(tagName);
    }

    public void writeString(String content) {
        buffer.append(content);
    }

    public void writeTag(String tagName, String value) {
        startTag(tagName);
        // The value is appended as-is, so it must already be XML-safe text.
        buffer.append(value);
        endTag(tagName);
    }


}
