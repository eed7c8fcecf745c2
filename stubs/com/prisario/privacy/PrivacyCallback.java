// Stands in for the older version's in-house privacy-consent SDK callback.
package com.prisario.privacy;

public interface PrivacyCallback {
    PrivacyPolicy getPolicy();

    void onAgreed();
}
