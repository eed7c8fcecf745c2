/*
 * Holds the switches that AppWallManager reads in init and dismissAll: enabled, ad display,
 * banner, native and interstitial options, a max count and a loaded flag. Setters return the same
 * instance so calls can be chained, and copyFrom overwrites every field from another instance.
 */
package app.wall2;

public class AppWallConfig {

    private boolean enabled = true;
    private boolean showAd;
    private boolean showBanner = false;
    private boolean showInterstitial = false;
    private int showNative = 1;
    private int maxCount;
    private boolean loaded;

    public int getMaxCount() {
        return this.maxCount;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isShowBanner() {
        return this.showBanner;
    }

    public boolean isShowAd() {
        return this.showAd;
    }

    /**
     * Copies all seven fields one by one, so later changes to the source do not reach this object;
     * the source must not be null because its fields are read directly.
     */
    public void copyFrom(AppWallConfig appWallConfig) {
        this.enabled = appWallConfig.enabled;
        this.showAd = appWallConfig.showAd;
        this.showBanner = appWallConfig.showBanner;
        this.showNative = appWallConfig.showNative;
        this.maxCount = appWallConfig.maxCount;
        this.showInterstitial = appWallConfig.showInterstitial;
        this.loaded = appWallConfig.loaded;
    }

    public AppWallConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public AppWallConfig setShowAd(boolean showAd) {
        this.showAd = showAd;
        return this;
    }
}
