/*
 * A list of a_2 items, filled either from a JSON array or from a given list. It keeps a second
 * list, adsList, which only the copy constructor fills and getItems returns. A copied instance is
 * empty as a List, and its items are reachable only through getItems.
 */
package com.nq.sdk.xp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Campaign list class.
 * 
 * 
 */
public class CampaignList extends ArrayList<a_2> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CAMPAIGN_DATA = "campaignData";

    // 从另一个CampaignList复制的广告数据
    private List<a_2> adsList = new ArrayList<a_2>();

    public CampaignList() {
    };

    public CampaignList(CampaignList ads) {
        if (ads != null) {
            adsList.clear();
            adsList.addAll(ads.getItems());
        }
    }

    /**
     * Returns null for a null array and skips entries that are not objects, so [{...}, 5, {...}]
     * gives two items.
     */
    public static CampaignList getCampaignListByJson(JSONArray ja) throws JSONException {
        CampaignList ret = null;
        if (ja != null) {
            ret = new CampaignList();
            for (int i = 0; i < ja.length(); i++) {
                Object o = ja.get(i);
                if (o instanceof JSONObject) {
                    ret.add(new a_2((JSONObject) o));
                }
            }
        }
        return ret;
    }

    /**
     * New instance.
     * 
     * @param items
     * @return
     */
    public static CampaignList newInstance(List<a_2> items) {
        CampaignList ads = new CampaignList();
        ads.addAll(items);
        return ads;
    }

    /**
     * 获取广告的ITEMS
     */
    public List<a_2> getItems() {
        // Returns the internal list itself when it is not empty, so changes to the result change
        // adsList; otherwise returns a new empty list.
        if (adsList.size() != 0) {
            return adsList;
        }
        return new ArrayList<a_2>();
    }

    /**
     * Scans this list's own elements, not adsList, and returns the first item whose a() is 1, or
     * null if there is none.
     */
    public a_2 hasPopCampaignItem() {

        for (a_2 campaignItem : this) {
            if (campaignItem.a() == 1) {
                return campaignItem;
            }
        }

        return null;
    }

}
