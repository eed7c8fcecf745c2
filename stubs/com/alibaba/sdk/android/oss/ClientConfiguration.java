// Stands in for Aliyun OSS Android SDK's ClientConfiguration (com.aliyun.dpa:oss-android-sdk), not served here.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.common.SignVersion;

public class ClientConfiguration {
    private SignVersion signVersion = SignVersion.V1;

    public void setSignVersion(SignVersion signVersion) {
        this.signVersion = signVersion;
    }
}
