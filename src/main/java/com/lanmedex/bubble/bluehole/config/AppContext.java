package com.lanmedex.bubble.bluehole.config;

import com.aliyun.mbaas.oss.storage.OSSBucket;

/**
 * 阿里云OSS配置: 上传图片用的存储空间(bucket)
 */
public class AppContext {

    /**
     * Bucket name as in ContentsUtils.VIDEO_HOST (http://125.oss-cn-beijing.aliyuncs.com/, OSS
     * addresses a bucket as <bucket>.<region endpoint>).
     */
    private static final String OSS_BUCKET_NAME = "125";

    private static OSSBucket ossBucket;

    public static synchronized OSSBucket getOssBucket() {
        if (ossBucket == null) {
            ossBucket = new OSSBucket(OSS_BUCKET_NAME);
        }
        return ossBucket;
    }
}
