// Stands in for Aliyun OSS Android SDK's OSSStsTokenCredentialProvider (com.aliyun.dpa:oss-android-sdk), not served here.
package com.alibaba.sdk.android.oss.common.auth;

/** Holds the keys; this stand-in signs nothing with them. */
public class OSSStsTokenCredentialProvider {
    private final String accessKeyId;
    private final String secretKeyId;
    private final String securityToken;

    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.secretKeyId = secretKeyId;
        this.securityToken = securityToken;
    }
}
