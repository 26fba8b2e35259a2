/*
 * Shows a box image with labelled tag points on a TagsView. onCreate starts two independent loads:
 * a GET for the box's tags by boxCode, and a Universal Image Loader fetch of the image built from
 * image_url. Whichever finishes first updates the view, so tags and bitmap can arrive in either
 * order. A failed tag request shows a short toast. A failed image load does nothing.
 */
package com.lanmedex.bubble.bluehole.activity.nearby;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.BaseActionBarActivity;
import com.lanmedex.bubble.bluehole.entity.BoxImageTag;
import com.lanmedex.bubble.bluehole.entity.Result;
import com.lanmedex.bubble.bluehole.entity.TagInfoModel;
import com.lanmedex.bubble.bluehole.util.CaoNiMeiToast;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.TokenUtil;
import com.lanmedex.bubble.bluehole.view.tagview.TagsView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.apache.http.Header;

@EActivity
public class ActivityTagsShow extends BaseActionBarActivity {


    /**
     * Looked up after setContentView. Both async callbacks write into it: the tag list from
     * loadBoxTag and the bitmap from the image loader.
     */
    private TagsView tagsView;

    /**
     * Supplied as intent extras and injected by the AndroidAnnotations-generated subclass, so they
     * are available when onCreate runs.
     */
    @Extra("boxCode")
    String boxCode;

    @Extra("image_url")
    String image_url;

    /**
     * Only read in onBackPressed, which recycles it when it is non-null and not already recycled.
     */
    public Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags_show);
        tagsView = (TagsView) findViewById(R.id.tagsView);
        /**
         * 加载箱内图片标签
         */
        loadBoxTag(boxCode);
        // 加载图片
        ImageManager.imageLoader.loadImage("http://img.example/" + image_url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The bitmap parameter here is the loaded image and is passed straight to the
                // view.
                tagsView = (TagsView) findViewById(R.id.tagsView);
                tagsView.setImage(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * 加载标签
     */
    private void loadBoxTag(String _bixCode) {
        // The tags are requested by box code only; TokenUtil builds the final request parameters
        // from this map.
        Map<String, Object> params = new HashMap<>();
        params.put("boxCode", _bixCode);
        RequestParams pSet = TokenUtil.getRequestParams(params);
        getClient().get("http://203.0.113.10/box/boxdata/loadBoxImageTags.do",
                pSet, new BaseJsonHttpResponseHandler<Result<BoxImageTag, String>>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          Result<BoxImageTag, String> obj) {
                        List<TagInfoModel> tagInfoModels = new ArrayList<>();
                        // Each BoxImageTag becomes one TagInfoModel carrying its name and x/y
                        // point. For example, two tags in aaData give a list of two models.
                        if (obj != null && obj.aaData != null && !obj.aaData.isEmpty()) {
                            for (BoxImageTag ls : obj.aaData) {
                                TagInfoModel infoModel = new TagInfoModel();
                                infoModel.tag_name = ls.getTagName();
                                infoModel.x = ls.getPointX();
                                infoModel.y = ls.getPointY();
                                tagInfoModels.add(infoModel);
                            }
                            tagsView.setTagInfoModels(tagInfoModels);
                        } else {
                            tagInfoModels.clear();
                            tagsView.setTagInfoModels(tagInfoModels);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Result<BoxImageTag, String> errorResponse) {
                        CaoNiMeiToast.makeShortText("获取数据失败");
                    }


                    @Override
                    protected Result<BoxImageTag, String> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        // The TypeToken keeps both generic arguments so Gson can fill aaData with
                        // BoxImageTag objects. The same parse is used for failure bodies.
                        return gson.fromJson(rawJsonData,
                                new TypeToken<Result<BoxImageTag, String>>() {
                                }.getType());
                    }
                });
    }

    @Click(R.id.action_bar_left_container)
    void clickBackBtn() {
        // finish() closes the screen directly without going through onBackPressed below.
        finish();
    }

    @Override
    public void onBackPressed() {
        // The recycled check keeps recycle() from running twice on the same bitmap before the
        // normal back handling.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onBackPressed();
    }
}
