// Stands in for the maker's in-house app-wall SDK's gift entry, not served here: no gift list is ever loaded.
package com.prisario.appwall;

/**
 * One gift (another app offered on the wall). Two entries are equal when they name the same package.
 */
public class GiftEntity {
    private String packageName;
    private String title;
    private String downloadUrl;
    private String posterUrl;
    private String primaryKey;
    private String secondaryKey;
    private int level;
    private int clickCount;
    private boolean installed;
    private boolean excluded;
    private boolean primaryMatched;
    private boolean secondaryMatched;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public int getLevel() {
        return level;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setPrimaryMatched(boolean primaryMatched) {
        this.primaryMatched = primaryMatched;
    }

    public void setSecondaryMatched(boolean secondaryMatched) {
        this.secondaryMatched = secondaryMatched;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftEntity)) {
            return false;
        }
        String other = ((GiftEntity) o).packageName;
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
