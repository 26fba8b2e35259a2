package com.lanmedex.bubble.bluehole.util;

import android.util.Log;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.storage.OSSData;
import com.lanmedex.bubble.bluehole.config.AppContext;

/**
 * 上传文件到阿里云OSS
 */
public class FileUploadUtil {

    private static final String TAG = "FileUploadUtil";

    /**
     * Starts the upload of data under the key fileName (e.g. "user_post/<uuid>.jpg") into
     * AppContext.getOssBucket(), with an MD5 check, and returns at once; the upload runs on a
     * background thread and its outcome is logged.
     */
    public static void doUploadFile(byte[] data, String fileName) throws Exception {
        OSSData ossData = new OSSData(AppContext.getOssBucket(), fileName);
        ossData.setData(data, "raw");
        ossData.enableUploadCheckMd5sum();
        ossData.uploadInBackground(new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                Log.i(TAG, "uploaded " + objectKey);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.e(TAG, "upload of " + objectKey + " failed", ossException);
            }
        });
    }
}
