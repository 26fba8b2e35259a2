// Stand-in for the app's update server: the version file
// http://203.0.113.10/boxUpload/version.xml that util/CheckVersionTask reads (through the
// missing UpdataInfoParser into UpdataInfo {version, description, url, down}) and the APK at
// http://203.0.113.10/boxUpload/xunxun.apk. The offered version can be changed so a run can
// offer a newer one than the app's versionName.
package standin.http;

import java.nio.charset.StandardCharsets;

public class VersionFile {

    /** The app's own versionName (AndroidManifest.xml): by default no update is offered. */
    public static final String APP_VERSION = "1.0";
    public static final String APK_URL = "http://203.0.113.10/boxUpload/xunxun.apk";

    private String version = APP_VERSION;
    /** "0" = optional update (update / ignore buttons), anything else = forced. */
    private String description = "0";
    /** Text the app shows in the update dialog. */
    private String url = "发现新版本";
    /** Where the app downloads the APK from. */
    private String down = APK_URL;
    private byte[] apk = "standin apk bytes".getBytes(StandardCharsets.US_ASCII);

    public synchronized void set(String version, String description, String url, String down) {
        if (version != null) {
            this.version = version;
        }
        if (description != null) {
            this.description = description;
        }
        if (url != null) {
            this.url = url;
        }
        if (down != null) {
            this.down = down;
        }
    }

    public synchronized void setApk(byte[] apk) {
        this.apk = apk;
    }

    public synchronized String xml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<info>\n"
                + "    <version>" + escape(version) + "</version>\n"
                + "    <description>" + escape(description) + "</description>\n"
                + "    <url>" + escape(url) + "</url>\n"
                + "    <down>" + escape(down) + "</down>\n"
                + "</info>\n";
    }

    public synchronized byte[] apk() {
        return apk;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
