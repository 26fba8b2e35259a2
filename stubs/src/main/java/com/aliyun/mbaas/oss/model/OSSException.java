// Stand-in for the Aliyun OSS mbaas SDK's com.aliyun.mbaas.oss.model.OSSException (SDK not served by any registry).
package com.aliyun.mbaas.oss.model;

/** Failure of a storage operation on an object. */
public class OSSException extends Exception {

    public OSSException(String message, Throwable cause) {
        super(message, cause);
    }
}
