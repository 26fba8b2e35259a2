// Stand-in for the Aliyun OSS mbaas SDK's com.aliyun.mbaas.oss.callback.SaveCallback (SDK not served by any registry).
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

/** Progress and outcome of an upload; called on the upload's background thread. */
public interface SaveCallback {
    void onSuccess(String objectKey);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
