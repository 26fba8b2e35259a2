/*
 * Holds shared Universal Image Loader display options for cached, uncached, memory-saving and
 * rounded images. All of them are null until init() builds them, which it does after the library's
 * ImageLoader has been configured.
 */
package com.lanmedex.bubble.bluehole.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 网络图片加载 (Universal Image Loader)
 * MyApplication configures the ImageLoader singleton and then calls init().
 */
public class ImageManager {

    /**
     * Already set when the class loads. init() reads the same singleton again.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /** 内存和磁盘缓存 */
    public static DisplayImageOptions options;

    /** 不缓存, 每次都重新下载(头像等会变的图片) */
    public static DisplayImageOptions nohcOptions;

    /** 聊天和相册里的大图: 缓存, 按2的幂缩小, RGB_565 */
    public static DisplayImageOptions photoOptions;

    private static DisplayImageOptions roundOptions;

    /**
     * Each call rebuilds every option set and replaces the objects the static fields held.
     */
    public static void init() {
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        nohcOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // IN_SAMPLE_POWER_OF_2 decodes at 1/2, 1/4 and so on of full size, and RGB_565 uses 2
        // bytes per pixel instead of 4, trading colour depth for memory.
        photoOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Same as options, except that RoundedBitmapDisplayer(10) draws corners with a 10-pixel
        // radius.
        roundOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 圆角(10px)显示
     */
    public static DisplayImageOptions getRoundOptions() {
        return roundOptions;
    }
}
