// Stands in for the older version's in-house privacy-consent SDK policy text source: no notice is shown, so it is only held.
package com.prisario.privacy;

/** Where the policy text is read: an asset file, or a web address. */
public class PrivacyPolicy {
    private String assetPath;
    private String url;

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
