/*
 * Reads the server's version XML into an UpdataInfo by walking pull-parser events and copying the
 * text of the version, url, description and down elements; other tags are passed over, and a
 * missing element leaves its setter uncalled.
 */
package com.lanmedex.bubble.bluehole.util;

import android.util.Xml;

import com.lanmedex.bubble.bluehole.entity.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析服务器上的版本文件 (ContentsUtils.version_number), 例如:
 * <pre>
 * &lt;info&gt;
 *     &lt;version&gt;1.0.2&lt;/version&gt;          与 versionName 比较
 *     &lt;url&gt;修复了若干问题&lt;/url&gt;          对话框里显示的文字
 *     &lt;description&gt;0&lt;/description&gt;     0 可忽略, 其他值强制更新
 *     &lt;down&gt;http://.../xunxun.apk&lt;/down&gt; apk下载地址
 * &lt;/info&gt;
 * </pre>
 */
public class UpdataInfoParser {

    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdataInfo info = new UpdataInfo();
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("version".equals(name)) {
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the next() below moves past it.
                    info.setVersion(parser.nextText());
                } else if ("url".equals(name)) {
                    info.setUrl(parser.nextText());
                } else if ("description".equals(name)) {
                    info.setDescription(parser.nextText());
                } else if ("down".equals(name)) {
                    info.setDown(parser.nextText());
                }
            }
            // If a tag appears twice, the later text overwrites the earlier one.
            type = parser.next();
        }
        return info;
    }
}
