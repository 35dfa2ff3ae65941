package com.ixtetec.xp.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Rows of event_table to upload; each row is one "actions" entry of the upload request.
 */
public class EventItemList implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<String> items = new ArrayList<String>();

	public void add(JSONObject action) {
		items.add(action.toString());
	}

	public int size() {
		return items.size();
	}

	public JSONArray getJsonArray() throws JSONException {
		JSONArray array = new JSONArray();
		for (String item : items) {
			array.put(new JSONObject(item));
		}
		return array;
	}
}
