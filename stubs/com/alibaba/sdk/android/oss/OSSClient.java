// Stands in for Aliyun OSS Android SDK's OSSClient (com.aliyun.dpa:oss-android-sdk), not served here: builds URLs, no network.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;

/**
 * Builds an object's URL the way OSS addresses it (the bucket as a sub-domain of the endpoint's
 * host, or as the first path segment for an IP endpoint, then the object key) and adds the expiry
 * time. It carries no signature and makes no request.
 */
public class OSSClient {
    private final Uri endpoint;
    private String region;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider, ClientConfiguration configuration) {
        this.endpoint = Uri.parse(endpoint.contains("://") ? endpoint : "https://" + endpoint);
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String presignConstrainedObjectURL(String bucketName, String objectKey, long expiredTimeInSeconds) {
        if (bucketName == null || objectKey == null || endpoint.getHost() == null) {
            throw new IllegalArgumentException("Bucket name, object key and endpoint host must be set");
        }
        long expires = System.currentTimeMillis() / 1000 + expiredTimeInSeconds;
        Uri.Builder url = new Uri.Builder().scheme(endpoint.getScheme());
        if (isIpAddress(endpoint.getHost())) {
            // An endpoint given as an IP address has no sub-domains: the bucket leads the path.
            url.encodedAuthority(endpoint.getEncodedAuthority()).appendPath(bucketName);
        } else {
            url.encodedAuthority(bucketName + "." + endpoint.getEncodedAuthority());
        }
        for (String segment : objectKey.split("/", -1)) {
            url.appendPath(segment);
        }
        return url.appendQueryParameter("Expires", String.valueOf(expires)).build().toString();
    }

    private static boolean isIpAddress(String host) {
        return host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
    }
}
