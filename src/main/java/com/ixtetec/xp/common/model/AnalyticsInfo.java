/*
 * Holds one analytics hit as a category, action, label and optional numeric value, and supplies
 * the fixed action strings for each ad kind's show, click and install. Callers build an instance
 * either with the four-argument constructor or with the setters. getNativeLabel builds a label
 * from a placement and an app name, and getInstallActionByCampaignType picks the install action
 * that matches a numeric campaign type.
 */
package com.ixtetec.xp.common.model;

public class AnalyticsInfo {
    public static final String AD_SHOW = "Ad Impressions";
    public static final String AD_CLICKS = "Ad Clicks";
    public static final String AD_INSTALL = "Ad install";
    
    public static final String REWARD_SHOW = "Rewards Wall Ad Show";
    public static final String REWARD_CLICK = "Rewards Wall Ad Click";
    public static final String REWARD_INSTALL = "Rewards Wall Ad install";

    public static final String FEATURE_SHOW = "Feature App Ad Show";
    public static final String FEATURE_CLICK = "Feature App Ad Click";
    public static final String FEATURE_INSTALL = "Feature App Ad install";

    public static final String NATIVE_SHOW = "Implanted Ad Show";
    public static final String NATIVE_CLICK = "Implanted Ad Clicks";
    public static final String NATIVE_INSTALL = "Implanted Ad install";

    public static final String CUSTOM_SHOW = "Customized Ad Show";
    public static final String CUSTOM_CLICK = "Customized Ad Clicks";
    public static final String CUSTOM_INSTALL = "Customized Ad install";
    
    private String category;
    private String action;
    private String label;
    /**
     * Boxed so that a hit can carry no value at all: click hits in EventRecorderImpl pass null
     * here, while show hits pass a count.
     */
    private Long value;
    public String getAction() {
        return action;
    }
    public String getCategory() {
        return category;
    }
    public String getLabel() {
        return label;
    }
    /**
     * Joins the two parts with a spaced bar, so place "p1" and app "Chess" give "p1 | Chess". A
     * null part appears as the text "null" because of string concatenation.
     */
    public static String getNativeLabel(String placeId, String appName) {
        return placeId + " | " + appName;
    }
    public Long getValue() {
        return value;
    }
    public void setAction(String action) {
        this.action = action;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setValue(Long value) {
        this.value = value;
    }
    public AnalyticsInfo() {}
    public AnalyticsInfo(String category, String action, String label, Long value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }
    
    /**
     * Any type other than 2, 3 or 5 falls through the switch and keeps the feature-app install
     * action set as the default. For example, type 1 gives FEATURE_INSTALL.
     */
    public static String getInstallActionByCampaignType(int campaignType) {
        String install = FEATURE_INSTALL;
        // campaign types: 2 rewards wall, 5 implanted (native) ad, 3 customized ad
        switch (campaignType) {
        case 2:
            install = REWARD_INSTALL;
            break;
        case 5:
            install = NATIVE_INSTALL;
            break;
        case 3:
            install = CUSTOM_INSTALL;
            break;
        }
        return install;
    }
    
}
