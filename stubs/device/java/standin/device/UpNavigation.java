// Part of the device stand-in: the system's side of up navigation (Activity.navigateUpTo, which a
// toolbar's up icon reaches through the manifest's parentActivityName). The request is kept here;
// the Device closes the screens above the parent (registered in robolectric.properties).
package standin.device;

import android.content.Intent;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
public class UpNavigation {

    /** The parent screen the app last navigated up to, until the Device carries it out. */
    static Intent requested;

    @Implementation
    protected boolean navigateUpTo(IBinder token, Intent destIntent, String resolvedType, int resultCode, Intent resultData) {
        requested = destIntent;
        return true;
    }
}
