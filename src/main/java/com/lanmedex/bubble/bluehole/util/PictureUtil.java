package com.lanmedex.bubble.bluehole.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传前压缩图片
 */
public class PictureUtil {

    // 压缩后图片的最大宽高和JPEG质量
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;
    private static final int QUALITY = 60;

    /**
     * Decodes the picture at uri scaled down (power of two) to fit 480x800, writes it as a JPEG
     * (quality 60) to a new file in the app's temp (cache) directory and returns that file's path.
     * If the picture cannot be read or written, the uri's own path is returned.
     */
    public static String getSmallImagePath(ContentResolver resolver, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(resolver, uri, options);
            options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(resolver, uri, options);
            if (bitmap == null) {
                return uri.getPath();
            }
            File file = File.createTempFile("small_", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return uri.getPath();
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws IOException {
        InputStream is = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    /**
     * 计算缩放比例(2的幂), 使宽高都不超过要求
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
