package com.library.ad;

import com.library.ad.data.bean.AdBean;
import com.library.ad.data.bean.PlaceConfig;
import com.library.ad.util.AdLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad places' configuration, read from the JSON the remote config delivers:
 * {"places":[{"placeId":"..","enabled":true,"adList":[{"source":"FB","adType":1,"unitId":"..","priority":1}]}]}
 */
public final class AdConfig {
	private static final AdConfig instance = new AdConfig();
	private final Map<String, PlaceConfig> places = new ConcurrentHashMap<String, PlaceConfig>();

	private AdConfig() {
	}

	public static AdConfig getInstance() {
		return instance;
	}

	public PlaceConfig getConfig(String placeId) {
		return placeId == null ? null : places.get(placeId);
	}

	public List<String> getPlaceIds() {
		return new ArrayList<String>(places.keySet());
	}

	/** Replaces the configuration; malformed JSON leaves the old one in place. */
	public boolean load(String json) {
		if (json == null || json.isEmpty()) {
			return false;
		}
		try {
			JSONArray arr = new JSONObject(json).getJSONArray("places");
			Map<String, PlaceConfig> parsed = new ConcurrentHashMap<String, PlaceConfig>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject p = arr.getJSONObject(i);
				JSONArray ads = p.optJSONArray("adList");
				List<AdBean> list = new ArrayList<AdBean>();
				for (int j = 0; ads != null && j < ads.length(); j++) {
					JSONObject a = ads.getJSONObject(j);
					list.add(new AdBean(a.getString("source"), a.getInt("adType"), a.getString("unitId"), a.optInt("priority", j)));
				}
				String id = p.getString("placeId");
				parsed.put(id, new PlaceConfig(id, p.optBoolean("enabled", true), Collections.unmodifiableList(list)));
			}
			places.putAll(parsed);
			places.keySet().retainAll(parsed.keySet());
			return true;
		} catch (JSONException e) {
			AdLogger.log("bad ad config: " + e.getMessage());
			return false;
		}
	}
}
