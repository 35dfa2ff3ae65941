/*
 * An ArrayList of CampaignItem that can be built from a JSON array and offers linear scans to find
 * or remove entries by campaign id, placement id, package name or real campaign type. Every lookup
 * returns the first match in list order or null, and each removal deletes at most that first
 * match.
 */
package com.ixtetec.xp.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignList extends ArrayList<CampaignItem> implements Serializable
{

	private static final long serialVersionUID = 1L;

	public CampaignList()
	{
	}
	
	public CampaignList(CampaignList s) 
	{
		// A null source leaves the list empty instead of throwing.
		if (s != null) 
		{
			clear();
			addAll(s);
		}
	}
	
	public static CampaignList getCampaignListByJson(JSONArray json) throws JSONException
	{
		CampaignList ret;
		// A null array yields null rather than an empty list, so callers must null-check the
		// result.
		if (json == null) 
        {
            ret = null;
        } 
        else 
        {
            ret = new CampaignList();
            for (int i = 0; i < json.length(); i++) 
            {
                Object json_obj = json.get(i);
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (json_obj instanceof JSONObject) 
                {
                    JSONObject json_item = (JSONObject)json_obj;
                    
                    ret.add(new CampaignItem(json_item)); 
                }
            }
        }
		return ret;
	}
	
    public CampaignItem getCampaignItemById(String campaignid) 
    {
		for (CampaignItem item : this) 
		{
			// equals is called on the stored id, so a null argument never matches, while an item
			// with a null id throws.
			if (item.getCampaignId().equals(campaignid)) 
			{
				return item;
			}
		}
		return null;
	}
    
    public CampaignItem getCampaignItemByPlacementIdAndCampaignId(String placementid, String campaignid) 
    {
		for (CampaignItem item : this) 
		{
			if (item.getPlacementId().equals(placementid) &&  item.getCampaignId().equals(campaignid)) 
			{
				return item;
			}
		}
		return null;
	}
    
    public  CampaignItem getItemByPackageName(String pkg)
    {
    	for (CampaignItem item : this)
    	{if (item.getPkgName().equals(pkg))
    	 {return item;}
    	}
    	return null;
    }
    
    public CampaignItem hasPopCampaignItem()
    {
    	for(CampaignItem item : this)
    	{
    		// real campaign type 1 is a pop campaign
    		if(item.getRealCampaignType() == 1)
    		{
    			return item;
    		}
    	}
    	return null;
    }
    
    public CampaignItem removeByCampaignId(String campaignid) {
		
		// Null or empty ids return null without scanning; removing by index hands back the removed
		// item.
		if (!TextUtils.isEmpty(campaignid)) {
			for (int i = 0; i < this.size(); i++) {
				if (this.get(i).getCampaignId().equals(campaignid)) {
					return this.remove(i);
				}
			}
			return null;
		}
		return null;
	}
	
	public CampaignItem removeByPackageName(String pkgName) {
		
		if (!TextUtils.isEmpty(pkgName)) {
			for (int i = 0; i < this.size(); i++) {
				if (this.get(i).getPkgName().equals(pkgName)) {
					return this.remove(i);
				}
			}
			return null;
		}
		return null;
	}
}
