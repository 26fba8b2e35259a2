/*
 * Stand-in for the Android device around the app under Robolectric: it plays the system's part
 * as Android would. It starts the activity the manifest names as the launcher, builds each
 * activity the app starts from its intent (with a back stack, results for startActivityForResult
 * and the clear-task / clear-top flags), creates the services the app starts or binds and hands
 * their binders to the binding screens, lets time pass on the main looper while background
 * threads (HTTP, Mina, XMPP) work, and draws the top screen into a PNG.
 */
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.lanmedex.bubble.bluehole.service.MainMinaService;
import com.lanmedex.bubble.bluehole.util.ContentsUtils;
import com.lanmedex.bubble.bluehole.service.MainSmackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIns;

public class Device {
    /** Services the app binds with BIND_AUTO_CREATE from its screens. */
    private static final Class<?>[] BOUND_SERVICES = {MainMinaService.class, MainSmackService.class};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<String, Intent> answers = new HashMap<>();
    private static int shots;

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public Device() {
        StandIns.start();
        ContentsUtils.mina_server_port = StandIns.MINA_PORT;
        // the phone's notification sound, a one-second tone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the app from the launcher, as tapping its icon does. */
    public Activity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity an intent names (the launcher's, or one the app started from elsewhere). */
    public Activity launch(Intent intent) {
        open(intent, null, -1);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public Application application() {
        return app;
    }

    /** Lets {@code millis} of device time pass, with real time for background threads to answer. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step(50);
        }
    }

    /** Runs until the top screen is of the given class, at most {@code millis} of device time. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T await(Class<T> cls, long millis) {
        for (long t = 0; t <= millis; t += 50) {
            Activity top = top();
            if (cls.isInstance(top)) {
                return (T) top;
            }
            step(50);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " on top after " + millis + " ms; top is " + top());
    }

    /** Runs until the condition holds, at most {@code millis} of device time. */
    public void until(java.util.function.BooleanSupplier condition, long millis) {
        for (long t = 0; t <= millis; t += 50) {
            if (condition.getAsBoolean()) {
                return;
            }
            step(50);
        }
        throw new AssertionError("condition not met after " + millis + " ms; top is " + top());
    }

    /** The view with this id on the top screen. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + top());
        }
        return (V) view;
    }

    /** Taps the view with this id on the top screen, then lets the app answer. */
    public void click(int id) {
        view(id).performClick();
        step(50);
    }

    public void pressBack() {
        top().onBackPressed();
        step(50);
    }

    /**
     * Plays the other app that answers an implicit request for a result of this action (the
     * gallery for ACTION_GET_CONTENT, the camera...): it returns RESULT_OK with this data.
     */
    public void answer(String action, Intent data) {
        answers.put(action, data);
    }

    @SuppressWarnings("unchecked")
    public <S extends Service> S service(Class<S> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : (S) controller.get();
    }

    /** Draws the top screen into target/screens/NN-name.png and returns the file. */
    public File screenshot(String name) {
        View decor = top().getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    private void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        follow();
    }

    /** Carries out what the app asked of the system since the last step. */
    private void follow() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            startService(started);
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            Intent answer = next.intent.getComponent() == null ? answers.get(next.intent.getAction()) : null;
            if (answer != null) {
                shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, answer);
            } else {
                open(next.intent, top(), next.requestCode);
            }
        }
        Intent plain;
        while ((plain = shadowOf(app).getNextStartedActivity()) != null) {
            open(plain, top(), -1);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                close(i);
            }
        }
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> cls = activityClass(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.size() - 1);
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i) {
                        close(stack.size() - 1);
                    }
                    break;
                }
            }
        }
        for (Class<?> service : BOUND_SERVICES) {
            ensureService(service); // the screens bind them with BIND_AUTO_CREATE
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(controller, caller, intent, requestCode));
        runningTask();
        controller.setup();
        if (below != null) {
            for (Entry e : stack) {
                if (e.controller.get() == below && !below.isFinishing()) {
                    e.controller.stop();
                }
            }
        }
    }

    /** The app's task as ActivityManager.getRunningTasks reports it: the top screen of the back stack. */
    private void runningTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        if (!stack.isEmpty()) {
            task.baseActivity = new ComponentName(app, stack.get(0).controller.get().getClass());
            task.topActivity = new ComponentName(app, top().getClass());
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void close(int index) {
        Entry entry = stack.remove(index);
        Activity finished = entry.controller.get();
        boolean wasTop = index == stack.size();
        entry.controller.pause().stop().destroy();
        runningTask();
        if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isDestroyed()) {
            ShadowActivity shadow = shadowOf(finished);
            shadowOf(entry.caller).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            Entry now = stack.get(stack.size() - 1);
            if (!now.controller.get().isFinishing()) {
                now.controller.restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> ensureService(Class<?> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) cls).create();
            services.put(cls, controller);
            IBinder binder = controller.get().onBind(new Intent(app, cls));
            Intent bind = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        }
        return controller;
    }

    private void startService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            ensureService(cls).withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
