// Stand-in for the Baidu map SDK's com.baidu.mapapi.cloud.CloudListener (SDK not served by any registry).
package com.baidu.mapapi.cloud;

/** Receives the answers of {@link CloudManager} searches on the main looper. */
public interface CloudListener {
    void onGetSearchResult(CloudSearchResult result, int error);

    void onGetDetailSearchResult(DetailSearchResult result, int error);
}
