// Stands in for the maker's in-house privacy SDK's policy-page settings, not served here.
package policy;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/** What the policy page shows: a web address or an asset file (each with a Chinese variant) under a title. */
public class PolicyConfig implements Serializable {
    public String title;
    public String url;
    public String urlCn;
    public String assetFile;
    public String assetFileCn;
    public int textColor;
    public int toolbarColor;
    public boolean darkMode;
    public transient Drawable background;

    public PolicyConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public PolicyConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public PolicyConfig setUrlCn(String urlCn) {
        this.urlCn = urlCn;
        return this;
    }

    public PolicyConfig setAssetFile(String assetFile) {
        this.assetFile = assetFile;
        return this;
    }

    public PolicyConfig setAssetFileCn(String assetFileCn) {
        this.assetFileCn = assetFileCn;
        return this;
    }

    public PolicyConfig setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public PolicyConfig setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public PolicyConfig setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
        return this;
    }

    public PolicyConfig setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        return this;
    }

    /** The page to load: the Chinese variant for a Chinese locale when there is one, an asset file before a web address. */
    public String pageAddress(boolean chinese) {
        String asset = chinese && assetFileCn != null ? assetFileCn : assetFile;
        if (asset != null) {
            return "file:///android_asset/" + asset;
        }
        return chinese && urlCn != null ? urlCn : url;
    }
}
