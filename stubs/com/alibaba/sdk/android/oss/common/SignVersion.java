// Stands in for Aliyun OSS Android SDK's SignVersion (com.aliyun.dpa:oss-android-sdk), not served here.
package com.alibaba.sdk.android.oss.common;

public enum SignVersion {
    V1,
    V4
}
