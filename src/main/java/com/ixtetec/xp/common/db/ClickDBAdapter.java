package com.ixtetec.xp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtetec.common.db.BaseDBAdapter;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.model.CampaignItem;
import com.ixtetec.xp.model.ClickInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * click_table: campaigns the user clicked, kept until their package is installed.
 */
public class ClickDBAdapter extends BaseDBAdapter {

	public ClickDBAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "click_table";
	}

	public long insert(CampaignItem item) {
		ClickInfo info = new ClickInfo();
		info.setPackageName(item.getPkgName());
		info.setCampaignId(item.getCampaignId());
		info.setCampaignType(item.getCampaignType());
		info.setRealCampaignType(item.getRealCampaignType());
		info.setClickTime(item.getClickTime());
		info.setAppName(item.getAppName());
		info.setImpressionUrl(item.getImpressionUrl());
		info.setAppAlias(item.getAppAlias());
		info.setPlacementName(item.getPlacementName());
		info.setPlacementId(item.getPlacementId());
		info.setExpandParameter(item.getExpandParameter());
		return insert(info);
	}

	public long insert(ClickInfo info) {
		ContentValues values = new ContentValues();
		values.put("package_name", info.getPackageName());
		values.put("campaign_id", info.getCampaignId());
		values.put("campaign_type", info.getCampaignType());
		values.put("real_campaign_type", info.getRealCampaignType());
		values.put("click_time", info.getClickTime());
		values.put("app_name", info.getAppName());
		values.put("impression_url", info.getImpressionUrl());
		values.put("app_alias", info.getAppAlias());
		values.put("placement_name", info.getPlacementName());
		values.put("placement_id", info.getPlacementId());
		values.put("expand_parameter", info.getExpandParameter());
		return insert(null, values);
	}

	public List<ClickInfo> get(String packageName) {
		List<ClickInfo> result = new ArrayList<ClickInfo>();
		Cursor cursor = null;
		try {
			cursor = databaseManager.openDatabase().query(getTableName(), null, "package_name = ?",
					new String[] { packageName }, null, null, "click_time");
			while (cursor != null && cursor.moveToNext()) {
				ClickInfo info = new ClickInfo();
				info.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
				info.setCampaignId(cursor.getString(cursor.getColumnIndex("campaign_id")));
				info.setCampaignType(cursor.getInt(cursor.getColumnIndex("campaign_type")));
				info.setRealCampaignType(cursor.getInt(cursor.getColumnIndex("real_campaign_type")));
				info.setClickTime(cursor.getLong(cursor.getColumnIndex("click_time")));
				info.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
				info.setImpressionUrl(cursor.getString(cursor.getColumnIndex("impression_url")));
				info.setAppAlias(cursor.getString(cursor.getColumnIndex("app_alias")));
				info.setPlacementName(cursor.getString(cursor.getColumnIndex("placement_name")));
				info.setPlacementId(cursor.getString(cursor.getColumnIndex("placement_id")));
				info.setExpandParameter(cursor.getString(cursor.getColumnIndex("expand_parameter")));
				result.add(info);
			}
		} catch (Exception e) {
			LogUtil.w(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseManager.closeDatabase();
		}
		return result;
	}

	public int remove(String packageName) {
		return delete("package_name = ?", new String[] { packageName });
	}
}
