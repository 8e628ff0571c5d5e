/*
 * Mutable record of one ad, filled field by field by AdManager.parseAds from an AD_LIST entry.
 * AdManager changes showCount and showTime as the ad is shown. toString prints every field except
 * id.
 */
package com.calleto.untilb;

public final class AdOffer {
    public int id;
    public String packageName;
    public String title;
    public String description;
    public String url;
    public String logoUrl;
    public String bannerUrl;
    public int showCount;
    public boolean isLionProduct;
    public String rating;
    public int reviewCount;
    public String downloadCount;
    public String category;
    public long showTime; //用于 onAdShowBegin()

    final public String toString(){
        return "packageName: " + packageName +" title: " + title + " descrption: "+description
                + " url: " + url + " logoURL: " +logoUrl + " bannerURL: " + bannerUrl + " showCount: "+showCount
                + " isLionProduct: " + isLionProduct +" rating: " +rating +" reviewCount: "+reviewCount
                + " downloadCount: "+downloadCount + " category: " + category + " showTime: " + showTime;
    }
}
