/*
 * Keeps a local table of campaign rows, each tagged with a numeric real_campaign_type, and
 * converts them to and from CampaignItem objects. Refresh methods replace every row of one type
 * with a new list: they delete first, then insert. For types 4 and 5 they read the old rows
 * beforehand, so click and time fields survive the refresh. Reads open the shared database
 * manager, build items through generateCampaignItem, and close both the cursor and the database in
 * a finally block, while writes go through the inherited delete, insert and update helpers.
 * Promotion rows (type 4) also feed a new-item count sent to the SDK callback and an MD5
 * fingerprint stored in SdkPreferences.
 */
package com.ixtetec.xp.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixtetec.common.db.BaseDBAdapter;
import com.ixtetec.xp.CampaignNotifyInterface;
import com.ixtetec.xp.CampaignSdk;
import com.ixtetec.xp.common.SdkPreferences;
import com.ixtetec.xp.common.util.LogUtil;
import com.ixtetec.xp.common.util.Utils;
import com.ixtetec.xp.model.CampaignItem;
import com.ixtetec.xp.model.CampaignList;
import com.ixtetec.xp.task.SdkGetCampaignDataTask;
import com.ixtetec.xp.view.ListCampaignView;

import java.util.Arrays;

public class CampaignDBAdapter extends BaseDBAdapter {

    /**
     * Flag values for the 0/1 state columns; DONE is the value updatePromotionListShowStatus
     * writes into is_show for every type 4 row.
     */
    public static final int NOT_DO = 0;
    public static final int DONE = 1;

    @Override
    protected String getTableName() {
        // Every query in this class passes this name to SQLiteDatabase.query, so all rows of every
        // campaign type share one table.
        return "campaign_table";
    }

    public CampaignDBAdapter(Context context) {
        super(context);
    }

    /**
     * Removes every row of one real_campaign_type and returns the number deleted. Each refresh
     * method calls it before re-inserting that type.
     */
    private int deleteCampaignByType(int campaignType) {
        String where = "real_campaign_type= ?";
        String[] whereArgs = {String.valueOf(campaignType)};
        LogUtil.v("whereClause: " + where);
        LogUtil.v("whereArgs: " + campaignType);
        return super.delete(where, whereArgs);
    }

    /**
     * Builds one placeholder per id joined by "or", for example two ids give "placement_id= ? or
     * placement_id= ?", and binds the array itself as the arguments. A null or empty array skips
     * the delete and returns 0.
     */
    private int deleteCampaignByPlacementId(String[] placementIds) {
        int count = 0;
        if (placementIds != null && placementIds.length > 0) {
            String where = "";
            for (int i = 0; i < placementIds.length; i++) {
                where += "placement_id= ?";
                if (i != placementIds.length - 1) {
                    where += " or ";
                }
            }
            LogUtil.v("whereClause: " + where);
            count = super.delete(where, placementIds);
        }
        return count;
    }

    /**
     * Unlike deleteCampaignByPlacementId, this matches both the placement id and type 5, so rows
     * of other types that share the placement id stay in the table.
     */
    private int deleteNativeCampaignByPlacementId(String placementId) {
        String where = "real_campaign_type= ? and placement_id= ? ";
        String[] whereArgs = {String.valueOf(5), placementId};
        LogUtil.v("whereClause: " + where);
        LogUtil.v("whereArgs: " + Arrays.toString(whereArgs));
        return super.delete(where, whereArgs);
    }

    /**
     * 删除一条记录和对应的图片
     */
    private int deleteOneCampaignAndLogo(CampaignItem campaign) {
        String[] whereArgs = new String[]{String.valueOf(campaign.getCampaignId())};

        // For type 0 the cached logo file is named from the campaign id plus the text after the
        // last dot of the logo URL, for example id "42" with a URL ending in "logo.png" gives
        // "42.png". If the URL has no dot, lastIndexOf returns -1 and the whole URL becomes the
        // suffix.
        if (campaign.getRealCampaignType() == 0) {
            if (campaign.getLogoURL() != null) {
                Utils.deleteCacheFile(mContext, campaign.getCampaignId() + "."
                        + campaign.getLogoURL().substring(campaign.getLogoURL().lastIndexOf(".") + 1));
            }
        } else {
            // Every non-zero type deletes the same single cached file, so that file is not tied to
            // this one campaign.
            Utils.deleteCacheFile(mContext, "dialogcontent.html");
        }
        return super.delete("campaign_id= ?", whereArgs);
    }

    /**
     * Reads the current cursor row without moving it; callers position the cursor first. Columns
     * are looked up by name, so column order in the query does not matter.
     */
    private CampaignItem generateCampaignItem(Cursor cursor) {
        CampaignItem tempCampaignItem = new CampaignItem();
        tempCampaignItem.setCampaignId(cursor.getString(cursor.getColumnIndex("campaign_id")));
        tempCampaignItem.setPkgName(cursor.getString(cursor.getColumnIndex("package_name")));
        tempCampaignItem.setPkgVersion(cursor.getString(cursor.getColumnIndex("package_version")));
        tempCampaignItem.setCampaignType(cursor.getInt(cursor.getColumnIndex("campaign_type")));
        tempCampaignItem.setRealCampaignType(cursor.getInt(cursor
                .getColumnIndex("real_campaign_type")));
        tempCampaignItem.setLogoURL(cursor.getString(cursor.getColumnIndex("logo_url")));
        tempCampaignItem.setDownloadURL(cursor.getString(cursor.getColumnIndex("downloadUrl")));
        tempCampaignItem.setContentURL(cursor.getString(cursor.getColumnIndex("content_url")));
        tempCampaignItem.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        tempCampaignItem.setAppDescription(cursor.getString(cursor
                .getColumnIndex("app_description")));
        tempCampaignItem.setClick(cursor.getInt(cursor.getColumnIndex("is_click")));
        tempCampaignItem.setShow(cursor.getInt(cursor.getColumnIndex("is_show")));
        tempCampaignItem.setPromotion(cursor.getInt(cursor.getColumnIndex("promotion")));
        tempCampaignItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        tempCampaignItem.setSubTitle(cursor.getString(cursor.getColumnIndex("subtitle")));
        tempCampaignItem.setIsOld(cursor.getInt(cursor.getColumnIndex("is_old")));
        // The status column holds text; only the exact string "ENABLE" (as written by
        // insertCampaignByObj) makes the item enabled, and any other value or null disables it.
        tempCampaignItem.setEnabled("ENABLE".equals(cursor.getString(cursor
                .getColumnIndex("status"))));
        tempCampaignItem.setClickTime(cursor.getLong(cursor.getColumnIndex("click_time")));
        tempCampaignItem.setOrder(cursor.getInt(cursor.getColumnIndex("display_order")));
        tempCampaignItem.setPromotionPriority(cursor.getInt(cursor
                .getColumnIndex("promotionPriority")));
        tempCampaignItem.setPromotionPic(cursor.getString(cursor.getColumnIndex("promotionPic")));
        tempCampaignItem.setImpressionUrl(cursor.getString(cursor
                .getColumnIndex("impression_url")));
        tempCampaignItem
                .setExpandParameter(cursor.getString(cursor.getColumnIndex("expand_parameter")));
        tempCampaignItem.setPromotionId(cursor.getString(cursor.getColumnIndex("promotion_id")));
        tempCampaignItem
                .setPromotionTime(cursor.getInt(cursor.getColumnIndex("promotion_time")));
        tempCampaignItem.setAppAlias(cursor.getString(cursor.getColumnIndex("app_alias")));
        tempCampaignItem
                .setPlacementName(cursor.getString(cursor.getColumnIndex("placement_name")));
        tempCampaignItem.setButtonWord(cursor.getString(cursor.getColumnIndex("button_word")));
        tempCampaignItem.setScreenPic(cursor.getString(cursor.getColumnIndex("screen_pic")));
        tempCampaignItem.setPlacementId(cursor.getString(cursor.getColumnIndex("placement_id")));
        tempCampaignItem.setExpiredAt(cursor.getLong(cursor.getColumnIndex("expired_at")));
        tempCampaignItem.setMedia(cursor.getString(cursor.getColumnIndex("media")));
        return tempCampaignItem;
    }

    /**
     * Builds the values for updates. It writes fewer columns than insertCampaignByObj: promotion,
     * title, subtitle, status, display_order, promotionPriority, promotionPic, impression_url,
     * expand_parameter, promotion_id, button_word and screen_pic are not included, so an update
     * keeps their stored values.
     */
    private ContentValues getContentValuesByCampaign(CampaignItem campaign) {
        ContentValues values = new ContentValues();
        values.put("campaign_id", campaign.getCampaignId());
        values.put("campaign_type", campaign.getCampaignType());
        values.put("real_campaign_type", campaign.getRealCampaignType());
        values.put("app_description", campaign.getAppDescription());
        values.put("app_name", campaign.getAppName());
        values.put("package_name", campaign.getPkgName());
        values.put("package_version", campaign.getPkgVersion());
        values.put("logo_url", campaign.getLogoURL());
        values.put("downloadUrl", campaign.getDownloadURL());
        values.put("content_url", campaign.getContentURL());
        values.put("is_click", campaign.isClick());
        values.put("is_show", campaign.isShow());
        values.put("is_old", campaign.getIsOld());
        values.put("click_time", campaign.getClickTime());
        values.put("promotion_time", campaign.getPromotionTime());

        values.put("app_alias", campaign.getAppAlias());
        values.put("placement_name", campaign.getPlacementName());
        values.put("placement_id", campaign.getPlacementId());
        values.put("expired_at", campaign.getExpiredAt());
        values.put("media", campaign.getMedia());
        return values;
    }

    /**
     * Writes every column that generateCampaignItem reads, so a row inserted here round-trips into
     * an equal set of fields. The boolean enabled flag is stored as "ENABLE" or "DISABLE" text.
     */
    private long insertCampaignByObj(CampaignItem campaign) {
        ContentValues values = new ContentValues();
        values.put("campaign_id", campaign.getCampaignId());
        values.put("campaign_type", campaign.getCampaignType());
        values.put("real_campaign_type", campaign.getRealCampaignType());
        values.put("app_description", campaign.getAppDescription());
        values.put("app_name", campaign.getAppName());
        values.put("package_name", campaign.getPkgName());
        values.put("package_version", campaign.getPkgVersion());
        values.put("logo_url", campaign.getLogoURL());
        values.put("downloadUrl", campaign.getDownloadURL());
        values.put("content_url", campaign.getContentURL());
        values.put("is_click", campaign.isClick());
        values.put("is_show", campaign.isShow());
        values.put("is_old", campaign.getIsOld());
        values.put("click_time", campaign.getClickTime());
        values.put("promotion", campaign.getPromotion());
        values.put("title", campaign.getTitle());
        values.put("subtitle", campaign.getSubTitle());
        values.put("status", campaign.isEnabled() ? "ENABLE"
                : "DISABLE");
        values.put("click_time", campaign.getClickTime());
        values.put("display_order", campaign.getOrder());
        values.put("promotionPriority", campaign.getPromotionPriority());
        values.put("promotionPic", campaign.getPromotionPic());
        values.put("impression_url", campaign.getImpressionUrl());
        values.put("expand_parameter", campaign.getExpandParameter());
        values.put("promotion_id", campaign.getPromotionId());
        values.put("placement_name", campaign.getPlacementName());
        values.put("button_word", campaign.getButtonWord());
        values.put("screen_pic", campaign.getScreenPic());

        values.put("app_alias", campaign.getAppAlias());
        values.put("promotion_time", campaign.getPromotionTime());
        values.put("placement_id", campaign.getPlacementId());
        values.put("expired_at", campaign.getExpiredAt());
        values.put("media", campaign.getMedia());
        return super.insert(null, values);
    }

    /**
     * Replaces all type 4 rows with the items from the new list whose promotion flag is non-zero,
     * and counts new promotions whose package is not installed.
     */
    private void operationListItemForUpdate(CampaignList campaignItems) {
        int newPromotionCount = 0;
        // query all existed promotion campaign
        CampaignList existedPromotionCampaigns = queryCampaignByType(4);

        // A null or empty list only clears type 4, leaving newPromotionCount at 0, so no
        // notification is sent.
        if (campaignItems != null && campaignItems.size() != 0) {
            // delete all existed promotion campaign
            deleteCampaignByType(4);
            // traverse the new campaign list
            for (CampaignItem campaignItem : campaignItems) {
                if (campaignItem.getPromotion() == 0) {
                    continue; // not a promotion campaign
                }
                CampaignItem existedItem = existedPromotionCampaigns.getCampaignItemById(campaignItem.getCampaignId());
                // exist in db
                boolean isNewCampaign = true;
                if (existedItem == null) {
                    isNewCampaign = true; // new item
                } else {
                    // A stored item counts as already seen only when its is_show is non-zero. A
                    // stored item never shown is handled like a new one: its old flags are dropped
                    // and it can add to the count.
                    isNewCampaign = (existedItem.isShow() != 0) ? false : true;
                }

                // Seen items keep their click, show, click time and promotion time. New items add
                // to the count only if Utils.isApkAvailable reports their package as not available
                // on the device.
                if (!isNewCampaign) {
                    campaignItem.setClick(existedItem.isClick());
                    campaignItem.setShow(existedItem.isShow()); 
                    campaignItem.setClickTime(existedItem.getClickTime());
                    campaignItem.setPromotionTime(existedItem.getPromotionTime());
                } else if (!Utils.isApkAvailable(mContext, campaignItem.getPkgName())) {
                    newPromotionCount += 1;
                }
                // The type is forced to 4 on the caller's object, so the list passed in is changed
                // as well as stored.
                campaignItem.setRealCampaignType(4);
                insertCampaignByObj(campaignItem);
            }
        } else {
            // delete all existed promotion campaign
            deleteCampaignByType(4);
        }

        CampaignNotifyInterface campaignNotifyInf = CampaignSdk.getCampaignCallBack();
        // The callback fires only when one is registered, at least one new uninstalled promotion
        // was found, and the list view is not currently visible.
        if (campaignNotifyInf != null && newPromotionCount > 0 && !ListCampaignView.isViewVisible()) {
            LogUtil.i("notify publisher new item count: " + newPromotionCount);
            campaignNotifyInf.notifyListCampaignNumber(newPromotionCount);
        }
    }

    /**
     * 查询获取所有的活动
     * 
     * @return CampaignList
     */
    public CampaignList queryAllListCampaign() {
        // Both arguments are "0": only rows not marked old and of type 0. Row order is left to the
        // database.
        String selection = "is_old= ? and real_campaign_type=?";
        String[] selectionArgs = {"0", "0"};
        return queryListCampaign(selection, selectionArgs, null);
    }

    /**
     * 查询获取所有的活动，根据display_order降序排列
     * 
     * @return CampaignList
     */
    public CampaignList queryAllListCampaignByOrder() {
        String selection = "is_old= ? and real_campaign_type=?";
        String[] selectionArgs = {"0", "0"};
        // Highest display_order first.
        String orderBy = "display_order desc ";
        return queryListCampaign(selection, selectionArgs, orderBy);
    }

    public CampaignItem queryCampaignById(String campaignId) {
        String where = "campaign_id= ?";
        String[] whereArgs = {campaignId};
        // Returns the first matching row, or null when none matches or the query fails.
        return queryCampaignItem(where, whereArgs, null);
    }

    /**
     * 根据广告活动类型查询广告活动
     */
    public CampaignList queryCampaignByType(int campaignType) {
        String selection = "real_campaign_type= ?";
        String[] selectionArgs = {String.valueOf(campaignType)};
        LogUtil.v("selection: " + selection);
        LogUtil.v("selectionArgs: " + campaignType);
        return queryListCampaign(selection, selectionArgs, null);
    }

    public CampaignList queryCampaignByType(int campaignType, String orderBy) {
        String selection = "real_campaign_type= ?";
        String[] selectionArgs = {String.valueOf(campaignType)};
        LogUtil.v("selection: " + selection);
        LogUtil.v("selectionArgs: " + campaignType);
        LogUtil.v("orderBy: " + orderBy);
        return queryListCampaign(selection, selectionArgs, orderBy);
    }

    /**
     * Returns only the first row of the result, or null when there are no rows or an exception is
     * logged. The finally block closes the cursor and always calls closeDatabase, which pairs with
     * the openDatabase call here.
     */
    public CampaignItem queryCampaignItem(String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        CampaignItem campaignItem = null;
        try {
            cursor = databaseManager.openDatabase()
                    .query(getTableName(), null, selection, selectionArgs, null, null, orderBy);
            LogUtil.v("selection: " + selection);
            LogUtil.v("orderBy: " + orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                campaignItem = generateCampaignItem(cursor);
            }
        } catch (Exception ex) {
            LogUtil.w(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            databaseManager.closeDatabase();
        }
        return campaignItem;
    }

    /**
     * 统计未展示且未安装的推荐活动数量
     * 
     * @return count of new promotion
     */
    public int queryCountByStatus() {
        // Only package_name is fetched because the count needs just the install check for each
        // row.
        String[] columns = {"package_name"};
        String selection = "is_show= ? and real_campaign_type=? and promotion = ?";
        // Selects type 4 rows that have is_show 0 and promotion 1, then counts only those whose
        // package is not available. For example, three matching rows with one installed package
        // give 2.
        String[] selectionArgs = {"0", "4", "1"};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        LogUtil.v("selection: " + selection);
        LogUtil.v("selectionArgs: 0,4,1");

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = databaseManager.openDatabase()
                    .query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy);
            if (cursor == null) {
                // Returning inside try still runs the finally block, so closeDatabase is called on
                // this path too.
                return 0;
            }
            if (cursor.moveToFirst()) {
                do {
                    String pkgName = cursor.getString(cursor.getColumnIndex("package_name"));
                    if (!Utils.isApkAvailable(mContext, pkgName)) {
                        count += 1;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.w(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            databaseManager.closeDatabase();
        }
        return count;
    }

    /**
     * 返回Dialog类广告活动数量
     */
    public int queryDialogCountByStatus() {
        // Counts rows of type 1 that are not marked old; the single column is enough because only
        // cursor.getCount is used.
        String[] columns = {"campaign_id"};
        String selection = "real_campaign_type=? and is_old=?";
        String[] selectionArgs = {"1", "0"};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = databaseManager.openDatabase()
                    .query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy);
            if (cursor == null) {
                return 0;
            }
            count = cursor.getCount();
        } catch (Exception e) {
            LogUtil.w(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            databaseManager.closeDatabase();
        }
        return count;
    }

    /**
     * Never returns null: with no rows, or after a logged exception, the caller gets an empty
     * list. The caller gets rows in cursor order, which follows orderBy when one is given.
     */
    public CampaignList queryListCampaign(String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        CampaignList campaignList = new CampaignList();
        try {
            cursor = databaseManager.openDatabase()
                    .query(getTableName(), null, selection, selectionArgs, null, null, orderBy);
            LogUtil.v("selection: " + selection);
            LogUtil.v("orderBy: " + orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                campaignList = new CampaignList();
                do {
                    campaignList.add(generateCampaignItem(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LogUtil.w(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            databaseManager.closeDatabase();
        }
        return campaignList;
    }

    /**
     * 获取Dialog类广告活动
     */
    public CampaignItem queryNewDialogItem() {
        // Returns the first type 1 row not marked old. No order is given, so when several match,
        // which one comes first is left to the database.
        String where = "real_campaign_type= ? and is_old= ?";
        String[] whereArgs = {"1", "0"};
        return queryCampaignItem(where, whereArgs, null);
    }

    public CampaignList queryPromotionsOrderByPriority() {
        // Selects type 4 rows that are not old and have promotion 1, highest promotionPriority
        // first. isPromotionListUpdated depends on this fixed order for its fingerprint.
        String selection = "is_old= ? and real_campaign_type=? and promotion= ? ";
        String[] selectionArgs = {"0", "4", String.valueOf(1)};
        LogUtil.v("selection: " + selection);
        LogUtil.v("selectionArgs: 0,4,1");
        String orderBy = "promotionPriority desc ";
        LogUtil.v("orderBy: " + orderBy);
        return queryListCampaign(selection, selectionArgs, orderBy);
    }

    /**
     * 根据campaign_id更新数据
     */
    public int updateCampaign(CampaignItem campaignItem) {
        // Matches by campaign_id alone, so every row with that id is updated, across all types and
        // placements.
        String whereClause = "campaign_id = ?";
        String whereArgs = String.valueOf(campaignItem.getCampaignId());
        return super.update(getContentValuesByCampaign(campaignItem), whereClause, new String[]{whereArgs});
    }

    /**
     * 根据placement_id更新数据
     */
    public int updateCampaignByPlacementId(CampaignItem campaignItem) {
        // Updates the row of this ad: its placement id and campaign id.
        String whereClause = "placement_id = ? and campaign_id = ?";
        // The placement id and the campaign id are bound in that order to the two placeholders, so
        // only the row matching both changes.
        String whereArgs = campaignItem.getPlacementId();
        return super.update(getContentValuesByCampaign(campaignItem), whereClause, new String[]{whereArgs, campaignItem.getCampaignId()});
    }

    /**
     * A pop campaign found in the list is handed to SdkGetCampaignDataTask with its content URL
     * and removed from the list before the rest is processed as promotions. This removal changes
     * the caller's list.
     */
    public void updateCampaignListForServer(CampaignList campaignList) {
        CampaignItem dialogCampaign = campaignList.hasPopCampaignItem();
        if (dialogCampaign != null) {
            LogUtil.i("get dialog campaign==" + dialogCampaign.getContentURL());
            SdkGetCampaignDataTask.getSDKDownloadTask(mContext, dialogCampaign.getContentURL(), true, null,
                    1);
            campaignList.remove(dialogCampaign);
        }

        operationListItemForUpdate(campaignList);
    }

    /**
     * 更新自定义广告活动列表
     */
    public void updateCustomList(CampaignList campaignItems) {
        // The old type 3 rows are deleted before inserting, and the caller's items are retagged as
        // type 3 in place. No old state is carried over.
        deleteCampaignByType(3);
        // traverse the new campaign list
        for (CampaignItem campaignItem : campaignItems) {
            campaignItem.setRealCampaignType(3);
            insertCampaignByObj(campaignItem);
        }

    }

    /**
     * This method will update the native campaign list of each placement id
     * in the array. The stored native items of a placement id are deleted and
     * replaced by the items of the new list that belong to it.
     * 
     * @param placementIds placement id array
     * @param campaignItems a new campaign list which contains items of all placement ids
     * @return the given campaign list
     */
    public CampaignList updateNativeAdList(String[] placementIds, CampaignList campaignItems) {
        // A null or empty id array leaves the table untouched and returns the list unchanged.
        if (placementIds == null || placementIds.length == 0) {
            return campaignItems;
        }
        // get all records of this type
        CampaignList oldCampaign = queryCampaignByType(5);

        // Each placement's rows are deleted even when the new list is null or empty, so such a
        // call clears the native rows of every given placement.
        for (String placementId : placementIds) {
            // delete all native items for this placement id
            deleteNativeCampaignByPlacementId(placementId);
            // traverse the new campaign list
            if (campaignItems == null || campaignItems.size() == 0) {
                continue;
            }
            for (CampaignItem newItem : campaignItems) {
                // Only items whose placement id matches the current one are inserted; items for
                // placements not in the array are never stored.
                if (placementId.equals(newItem.getPlacementId())) {
                    CampaignItem oldItem = oldCampaign.getCampaignItemByPlacementIdAndCampaignId(
                            newItem.getPlacementId(), newItem.getCampaignId());
                    // The lookup needs both placement id and campaign id to match. Click, click
                    // time and promotion time are carried over, but the show flag is not copied.
                    if (oldItem != null) {
                        newItem.setClick(oldItem.isClick());
                        newItem.setClickTime(oldItem.getClickTime());
                        newItem.setPromotionTime(oldItem.getPromotionTime());
                    }
                    newItem.setRealCampaignType(5);
                    insertCampaignByObj(newItem);
                }
            }
        }
        return campaignItems;
    }

    /**
     * 将推荐活动中已展示的活动字段更新展示状态 is_show
     * 
     * @return Update Promotion Campaign List Status
     */
    public int updatePromotionListShowStatus() {
        // Marks every type 4 row as shown at once, whatever its promotion flag. After this,
        // queryCountByStatus returns 0, and the next refresh keeps these rows' state because
        // is_show is non-zero.
        ContentValues cv = new ContentValues();
        cv.put("is_show", DONE);

        String where = "real_campaign_type = ?";
        String[] whereArgs = {String.valueOf(4)};
        LogUtil.v("where: " + where);
        LogUtil.v("whereArgs: 4");
        return super.update(cv, where, whereArgs);
    }

    public void updateRewardList(CampaignList campaignItems) {
        // Same delete-then-insert refresh as updateCustomList, for type 2; the caller's items are
        // retagged as type 2.
        deleteCampaignByType(2);
        // traverse the new campaign list
        for (CampaignItem campaignItem : campaignItems) {
            campaignItem.setRealCampaignType(2);
            insertCampaignByObj(campaignItem);
        }

    }

    /**
     * Fingerprints the current promotion list and compares it with the fingerprint stored by the
     * previous call. It always saves the new value first, so two calls in a row with no change in
     * between return true at most once.
     */
    public boolean isPromotionListUpdated() {
        String cachedMD5 = SdkPreferences.getInstance(mContext).getString(SdkPreferences.XP_PROMOTION_LIST_MD5, "");
        String currentMd5 = "";
        CampaignList promotions = queryPromotionsOrderByPriority();
        if (promotions != null) {
            // The ids are joined with no separator in priority order, so a change in ids, their
            // count or their order changes the hash. For example, ids "1","23" and "12","3" both
            // join to "123".
            StringBuilder campaignIds = new StringBuilder();
            for (CampaignItem ci : promotions) {
                campaignIds.append(ci.getCampaignId());
            }
            currentMd5 = Utils.encryptMD5(campaignIds.toString().getBytes());
        }

        SdkPreferences.getInstance(mContext).setString(SdkPreferences.XP_PROMOTION_LIST_MD5, currentMd5);
        LogUtil.v("currentMd5: " + currentMd5);
        LogUtil.v("cachedMD5: " + cachedMD5);
        // True when the stored fingerprint differs from the current one, which includes the first
        // call, when nothing was stored and the default is used.
        return !cachedMD5.equals(currentMd5);
    }
}
