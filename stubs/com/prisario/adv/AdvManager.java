// Stands in for the older version's in-house ad SDK entry, not served here: shows no ads.
package com.prisario.adv;

public class AdvManager {
    private static final AdvManager instance = new AdvManager();

    public static AdvManager getInstance() {
        return instance;
    }

    public void setState(boolean state) {
    }
}
