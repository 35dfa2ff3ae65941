package com.ixtetec.kr.model;

import android.content.ContentValues;

import com.ixtetec.kr.common.util.XmlUtil;

/**
 * A KR record that is stored in a table and sent as an XML tag.
 */
public interface Content {

	String getCommand();

	ContentValues getContentValues();

	int getId();

	String toPrettyString();

	void writeContentTag(XmlUtil xml);
}
