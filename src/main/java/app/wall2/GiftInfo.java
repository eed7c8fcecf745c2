/*
 * A plain data holder for one gift entry: title, package name, detail, icon, banner and share
 * links, UTM source and campaign, and display flags. getReferrer builds a URL query suffix from
 * the two UTM values, and isValid checks the four fields required to show an entry.
 */
package app.wall2;

public class GiftInfo {

    private String title;
    private String packageName;
    private String detailUrl;
    private String iconUrl;
    private String bannerUrl;
    private String shareUrl;
    private String utmSource;
    private String utmCampaign;
    private boolean visible;
    private boolean hot;
    private boolean newGift;
    private boolean recommended;

    public String getTitle() {
        return this.title;
    }

    public String getBannerUrl() {
        return this.bannerUrl;
    }

    /**
     * Returns an empty string unless both UTM values are set. The separators inside the referrer
     * value are percent-encoded (%3D for "=", %26 for "&") so the whole thing stays a single
     * parameter; the values themselves are appended as given. Example: source "app" and campaign
     * "wall" give "&referrer=utm_source%3Dapp%26utm_campaign%3Dwall".
     */
    public String getReferrer() {
        String re = "";
        if (this.utmSource != null && this.utmCampaign != null) {
            re = "&referrer=utm_source%3D" + this.utmSource + "%26utm_campaign%3D" + this.utmCampaign;
        }
        return re;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getDetailUrl() {
        return this.detailUrl;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public boolean isNewGift() {
        return this.newGift;
    }

    public boolean isHot() {
        return this.hot;
    }

    public boolean isRecommended() {
        return this.recommended;
    }

    /**
     * Only title, packageName, bannerUrl and detailUrl must be non-null; iconUrl, shareUrl and the
     * UTM values may be missing.
     */
    public boolean isValid() {
        return this.title != null &&
                this.packageName != null &&
                this.bannerUrl != null &&
                this.detailUrl != null;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public void setUtmSource(String utmSource) {
        this.utmSource = utmSource;
    }

    public void setNewGift(boolean newGift) {
        this.newGift = newGift;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
