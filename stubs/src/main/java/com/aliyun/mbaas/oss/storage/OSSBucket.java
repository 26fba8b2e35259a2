// Stand-in for the Aliyun OSS mbaas SDK's com.aliyun.mbaas.oss.storage.OSSBucket (SDK not served by any registry).
package com.aliyun.mbaas.oss.storage;

/** A storage bucket, named by the app's configuration. */
public class OSSBucket {

    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
