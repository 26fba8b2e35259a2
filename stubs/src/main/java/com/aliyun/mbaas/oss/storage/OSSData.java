// Stand-in for the Aliyun OSS mbaas SDK's com.aliyun.mbaas.oss.storage.OSSData (SDK not served by any registry).
package com.aliyun.mbaas.oss.storage;

import android.util.Base64;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An object to store under a key. The upload is an HTTP PUT of the bytes to the app's image
 * host {@code http://ossimg.example/<objectKey>} (where the app reads the images back), made on
 * a background thread.
 */
public class OSSData {

    /** Host that serves the bucket's objects (ContentsUtils.IMAGE_HOST of the app). */
    static final String OBJECT_HOST = "http://ossimg.example/";
    private static final int CHUNK = 8192;

    private final OSSBucket bucket;
    private final String objectKey;
    private byte[] data;
    private String contentType;
    private boolean checkMd5;

    public OSSData(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    /** The bytes to store and their content type. */
    public void setData(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    /** Sends the MD5 of the bytes (Content-MD5) so the store can check what it received. */
    public void enableUploadCheckMd5sum() {
        checkMd5 = true;
    }

    /**
     * Uploads on a background thread: onProgress after each chunk written, then onSuccess,
     * or onFailure if the request fails or the store does not answer 2xx.
     */
    public void uploadInBackground(final SaveCallback callback) {
        final byte[] bytes = data;
        final String type = contentType;
        final boolean md5 = checkMd5;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = put(bytes, type, md5, callback);
                    if (code / 100 == 2) {
                        callback.onSuccess(objectKey);
                    } else {
                        callback.onFailure(objectKey, new OSSException(
                                "upload of " + objectKey + " to bucket " + bucket.getBucketName()
                                        + " answered HTTP " + code, null));
                    }
                } catch (IOException e) {
                    callback.onFailure(objectKey, new OSSException(
                            "upload of " + objectKey + " failed: " + e.getMessage(), e));
                }
            }
        }, "OSSData-upload").start();
    }

    private int put(byte[] bytes, String type, boolean md5, SaveCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(OBJECT_HOST + objectKey).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setFixedLengthStreamingMode(bytes.length);
            if (type != null) {
                connection.setRequestProperty("Content-Type", type);
            }
            if (md5) {
                connection.setRequestProperty("Content-MD5", Base64.encodeToString(md5(bytes), Base64.NO_WRAP));
            }
            OutputStream out = connection.getOutputStream();
            try {
                int done = 0;
                while (done < bytes.length) {
                    int n = Math.min(CHUNK, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    callback.onProgress(objectKey, done, bytes.length);
                }
            } finally {
                out.close();
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
