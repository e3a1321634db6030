// Stand-in for the phone: runs the app from its launcher under Robolectric and plays the user's commands.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone (the host's part of running the app here, and no more), run by
 * {@link Phone} under Robolectric: the Application is created as the phone creates it, then the
 * launcher activity of the manifest is started; after its splash has counted down, the user's
 * commands are read from standard input, one a line, and the screen is printed after each:
 * {@code tap <id-or-text>}, {@code type <id> <text>}, {@code key <id>} (the keyboard's action key
 * on a text field), {@code row <list-id> <n>} (n counts from 0), {@code scroll <id>} (a list or
 * scroll view moves on by a screen), {@code hold <id> <seconds>} (a finger presses the view that
 * long, then lets go), {@code back}, {@code quit}. The screen is each visible view of
 * the foreground activity and of the dialogs and popups it shows, one a line, indented by depth:
 * id name, class, text (hint in brackets when the text is empty). Activities the app starts are
 * built and resumed, and a finished one gives way to the one below it, as the phone's back stack
 * does. As a phone, it has its storage mounted and a back and a front camera; its camera, gallery
 * and crop apps hand back a small picture (a short file for a video); it allows the permissions the
 * app asks for; it starts and stops the services the app asks for; and a page slide is drawn to
 * its end. A shown SurfaceView gets its surface, which goes when the view does; while a camera's
 * preview runs, the phone's clock runs with the real one and the camera hands the app its frames
 * ({@link PhoneCamera}); the microphone records ({@link PhoneRecorder}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PhoneSession {

    /** The app's own code: a thread running it is busy working for the app. */
    private static final String[] APP_PACKAGES = {"com.renrano.", "com.torsano.", "com.talleno."};
    private static final long QUIET_MS = 300;
    private static final long WAIT_MS = 5000;
    /** The extras of the permission dialog's request and answer. */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** A ViewPager's state: settling while its page slides to its place. */
    private static final Field SCROLL_STATE;

    static {
        try {
            SCROLL_STATE = ViewPager.class.getDeclaredField("mScrollState");
            SCROLL_STATE.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The back stack, the foreground activity last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The intent of each activity that was started for a result. */
    private final Map<Activity, Intent> requests = new HashMap<>();
    /** The app's running services. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** The SurfaceViews whose surface the phone has created. */
    private final List<SurfaceView> surfaces = new ArrayList<>();
    private int toasts;
    private boolean ready;

    @Test
    public void session() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (print()) {
            do {
                line = in.readLine();
            } while (line != null && line.trim().isEmpty());
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            System.out.println("> " + line.trim());
            String error = perform(line.trim());
            if (error != null) {
                System.out.println(error);
            }
        }
    }

    /** Starts the app from its launcher, as the phone does, and lets the splash count down. */
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ready();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        if (print()) {
            // the splash counts down before it leads on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            settle();
        }
    }

    /** Starts a screen with the intent its caller sends, and lets it run. */
    public void open(Intent intent) throws Exception {
        ready();
        start(intent, -1);
        settle();
    }

    /** The app's process ends: its running services are destroyed. */
    public void close() {
        // When a phone kills the app's process, its services get no onDestroy; here each running
        // service is destroyed through its lifecycle.
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** The phone as it comes: storage mounted, a back and a front camera, a camera app. */
    private void ready() {
        if (ready) {
            return;
        }
        ready = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(PhoneRecorder::soundLength);
        // DCIM and the other public folders on the phone's storage, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // Only the facing is set, so each camera reports an orientation of 0, where a phone's
            // back camera is usually mounted at 90.
            ShadowCamera.addCameraInfo(facing, info);
        }
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "com.android.camera.Camera";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
    }

    /** Carries out one command and lets the app run; the error text, or null. */
    public String perform(String line) throws Exception {
        String error = command(line);
        settle();
        return error;
    }

    private String command(String line) {
        String[] w = line.split("\\s+", 3);
        String rest = line.substring(w[0].length()).trim();
        if (w[0].equals("back")) {
            List<View> windows = windows();
            if (windows.size() > 1) {
                // a dialog or popup takes the back key first
                View window = windows.get(windows.size() - 1);
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                // With no dialog shown, onBackPressed is called directly, so the activity's
                // dispatchKeyEvent and onKeyDown never see the back key, as they would on a phone.
                top().onBackPressed();
            }
            return null;
        }
        if (w[0].equals("tap") && w.length > 1) {
            View v = find(rest);
            return v == null ? "(no view " + rest + ")" : tap(v);
        }
        if (w[0].equals("type") && w.length > 1) {
            View v = find(w[1]);
            if (!(v instanceof EditText)) {
                return "(no text field " + w[1] + ")";
            }
            // After the focus, the whole text replaces the field's text in one step, so a
            // TextWatcher sees one change, where a phone's keyboard enters the text a key at a
            // time after what was there.
            focus(v);
            ((EditText) v).setText(w.length > 2 ? w[2] : "");
            return null;
        }
        if (w[0].equals("key") && w.length > 1) {
            View v = find(w[1]);
            if (!(v instanceof EditText)) {
                return "(no text field " + w[1] + ")";
            }
            focus(v);
            int action = ((EditText) v).getImeOptions() & EditorInfo.IME_MASK_ACTION;
            ((EditText) v).onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
            return null;
        }
        if (w[0].equals("row") && w.length > 2 && w[2].matches("\\d+")) {
            return row(find(w[1]), w[1], Integer.parseInt(w[2]));
        }
        if (w[0].equals("hold") && w.length > 2 && w[2].matches("\\d+(\\.\\d+)?")) {
            View v = find(w[1]);
            if (v == null) {
                return "(no view " + w[1] + ")";
            }
            long down = SystemClock.uptimeMillis();
            touch(v, down, MotionEvent.ACTION_DOWN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(w[2]) * 1000)));
            touch(v, down, MotionEvent.ACTION_UP);
            return null;
        }
        if (w[0].equals("scroll") && w.length > 1) {
            View v = find(w[1]);
            if (v instanceof AbsListView) {
                ((AbsListView) v).scrollListBy(v.getHeight());
            } else if (v != null) {
                v.scrollBy(0, v.getHeight());
            }
            return v == null ? "(no view " + w[1] + ")" : null;
        }
        return "(commands: tap <id-or-text> | type <id> <text> | key <id> | row <list-id> <n> | scroll <id> | hold <id> <seconds> | back | quit)";
    }

    /** A finger on a text field gives it the focus. */
    private void focus(View v) {
        v.requestFocus();
        if (top().getCurrentFocus() != v) {
            shadowOf(top()).setCurrentFocus(v);
        }
    }

    /** A finger on the middle of the view, pressed at down. */
    private static void touch(View v, long down, int action) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the view as a finger would: the first clickable view from it up, or the list row it is in. */
    private static String tap(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable() || p.getParent() instanceof AdapterView) {
                if (!p.isEnabled()) {
                    return "(" + idName(p) + " " + label(p) + " is disabled)";
                }
                if (p.isClickable()) {
                    // performClick runs the click listener with no touch events, so an
                    // OnTouchListener or onTouchEvent never sees the tap, unlike a finger on a
                    // phone.
                    p.performClick();
                } else {
                    AdapterView<?> list = (AdapterView<?>) p.getParent();
                    int position = list.getPositionForView(p);
                    list.performItemClick(p, position, list.getItemIdAtPosition(position));
                }
                return null;
            }
        }
        v.performClick();
        return null;
    }

    private static String row(View v, String id, int n) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (n >= list.getCount()) {
                return "(" + id + " has " + list.getCount() + " rows)";
            }
            // A row off the screen is built by the adapter and clicked where it is, with no
            // scrolling, which a finger on a phone could not do.
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(row != null ? row : list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
            return null;
        }
        if (v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount()) {
            return tap(((ViewGroup) v).getChildAt(n));
        }
        return "(no list " + id + ")";
    }

    /** The view with that id name, else the first whose text equals, else contains, the key; top window first. */
    private View find(String key) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> views = new ArrayList<>();
            collect(windows.get(i), views);
            for (int pass = 0; pass < 3; pass++) {
                for (View v : views) {
                    String text = label(v);
                    if (pass == 0 ? key.equals(idName(v)) : pass == 1 ? key.equals(text) : text != null && text.contains(key)) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    /** Visible, and for a ViewPager's pages only the page on the screen. */
    private static boolean shown(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (!(v.getParent() instanceof ViewPager)) {
            return true;
        }
        ViewPager pager = (ViewPager) v.getParent();
        return pager.getWidth() == 0 || v.getRight() > pager.getScrollX() && v.getLeft() < pager.getScrollX() + pager.getWidth();
    }

    private static void collect(View v, List<View> views) {
        if (!shown(v)) {
            return;
        }
        views.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), views);
            }
        }
    }

    /** Prints the screen; false when the app has closed. */
    private boolean print() {
        String screen = screen();
        System.out.print(screen == null ? "(the app has closed)\n" : screen);
        System.out.flush();
        return screen != null;
    }

    /** The screen as text, one visible view a line; null when the app has closed. */
    public String screen() {
        if (stack.isEmpty()) {
            return null;
        }
        Activity top = top();
        StringBuilder out = new StringBuilder("== " + top.getClass().getSimpleName() + "\n");
        for (View window : windows()) {
            if (window != top.getWindow().getDecorView()) {
                out.append("-- ").append(window.getClass().getName().contains("Popup") ? "popup" : "dialog").append('\n');
            }
            View content = window.findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) content).getChildCount(); i++) {
                    print(((ViewGroup) content).getChildAt(i), 0, out);
                }
            } else {
                print(window, 0, out);
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void print(View v, int depth, StringBuilder out) {
        if (!shown(v)) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        String name = v.getClass().getSimpleName();
        out.append(idName(v)).append(' ').append(name.isEmpty() ? v.getClass().getSuperclass().getSimpleName() : name);
        if (v instanceof TextView) {
            out.append(' ').append(label(v).replace("\n", "\\n"));
        }
        if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) {
            out.append(" (checked)");
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), depth + 1, out);
            }
        }
    }

    /** A TextView's text, or its hint in brackets when the text is empty; null for other views. */
    private static String label(View v) {
        if (!(v instanceof TextView)) {
            return null;
        }
        TextView t = (TextView) v;
        if (t.getText().length() > 0) {
            return t.getText().toString();
        }
        return t.getHint() == null ? "" : "[" + t.getHint() + "]";
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) {
            // no id, or one the code numbered itself
            return "-";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "-";
        }
    }

    /** The foreground activity. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The foreground activity's window, then the dialogs and popups it shows, the topmost last. */
    private List<View> windows() {
        Activity top = top();
        List<View> windows = new ArrayList<>();
        windows.add(top.getWindow().getDecorView());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context c = root.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == top && root != windows.get(0) && root.getVisibility() == View.VISIBLE) {
                windows.add(root);
            }
        }
        return windows;
    }

    /**
     * Lets the app run: idles the main looper, following the activities it starts and finishes,
     * until the looper and the app's own threads have been quiet for QUIET_MS (at most WAIT_MS);
     * while a camera previews, its clock runs and its frames come for the whole WAIT_MS.
     */
    public void settle() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long begin = System.currentTimeMillis();
        long quiet = begin;
        long last = begin;
        while (true) {
            long now = System.currentTimeMillis();
            if (!main.isIdle() || working()) {
                quiet = now;
            }
            if (PhoneCamera.previewing()) {
                main.idleFor(Duration.ofMillis(now - last));
                quiet = now;
            } else {
                main.idle();
            }
            last = now;
            if (!stack.isEmpty() && (follow() | serve() | slide() | surfaces() | PhoneCamera.frames())) {
                quiet = now;
            }
            if (stack.isEmpty() || now - quiet >= QUIET_MS || now - begin >= WAIT_MS) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Whether a thread other than this one is running (not waiting) in the app's code. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread() || e.getKey().getState() == Thread.State.WAITING
                    || e.getKey().getState() == Thread.State.TIMED_WAITING) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                for (String p : APP_PACKAGES) {
                    if (frame.getClassName().startsWith(p)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Stops, then starts, the app's services it asked for, as the phone's system does; false when none. */
    private boolean serve() throws Exception {
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        boolean any = false;
        for (Intent stopped; (stopped = system.getNextStoppedService()) != null; any = true) {
            ServiceController<? extends Service> service = services.remove(appClass(stopped, true));
            if (service != null) {
                service.destroy();
            }
        }
        for (Intent started; (started = system.getNextStartedService()) != null; any = true) {
            Class<?> cls = appClass(started, true);
            if (cls == null) {
                System.out.println("(a service outside the app: " + started + ")");
                continue;
            }
            ServiceController<? extends Service> service = services.get(cls);
            if (service == null) {
                System.out.println("(the phone's system starts " + cls.getSimpleName() + ")");
                service = Robolectric.buildService(cls.asSubclass(Service.class), started).create();
                services.put(cls, service);
            }
            // Each start gets flags 0 and start id 1, where a phone's system counts a service's
            // start ids up from 1, so here stopSelf with an older start's id still stops the
            // service.
            service.withIntent(started).startCommand(0, 1);
        }
        return any;
    }

    /** The app's own class that an intent names (a service, or an activity), or null when it leads outside the app. */
    private static Class<?> appClass(Intent intent, boolean service) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = service ? app.getPackageManager().resolveService(intent, 0)
                    : app.getPackageManager().resolveActivity(intent, 0);
            ComponentInfo found = info == null ? null : service ? info.serviceInfo : info.activityInfo;
            component = found == null ? null : new ComponentName(found.packageName, found.name);
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        return Class.forName(component.getClassName());
    }

    /** Creates the surface of each SurfaceView on the screen, and destroys that of each gone; false when none changes. */
    private boolean surfaces() {
        List<View> shown = new ArrayList<>();
        for (View window : windows()) {
            collect(window, shown);
        }
        boolean any = false;
        for (SurfaceView gone : new ArrayList<>(surfaces)) {
            if (!shown.contains(gone)) {
                surfaces.remove(gone);
                ShadowSurfaceView.FakeSurfaceHolder holder = holder(gone);
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceDestroyed(holder);
                }
                any = true;
            }
        }
        for (View v : shown) {
            if (v instanceof SurfaceView && !surfaces.contains(v)) {
                surfaces.add((SurfaceView) v);
                ShadowSurfaceView.FakeSurfaceHolder holder = holder((SurfaceView) v);
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(PixelFormat.RGB_565, v.getWidth(), v.getHeight());
                any = true;
            }
        }
        return any;
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(SurfaceView v) {
        return ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
    }

    /** Draws frames, 16 ms apart, while a page of the screen slides to its place; false when none slides. */
    private boolean slide() throws Exception {
        boolean any = false;
        for (int frame = 0; frame < 50; frame++) {
            List<ViewPager> sliding = new ArrayList<>();
            sliding(top().getWindow().getDecorView(), sliding);
            if (sliding.isEmpty()) {
                break;
            }
            any = true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (ViewPager pager : sliding) {
                pager.computeScroll();
            }
        }
        return any;
    }

    private static void sliding(View v, List<ViewPager> out) throws Exception {
        if (v instanceof ViewPager && SCROLL_STATE.getInt(v) == ViewPager.SCROLL_STATE_SETTLING) {
            out.add((ViewPager) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sliding(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The phone's own screens that the app asks for: the permission dialog, where the user allows;
     * the camera and the crop app, which write a small picture (a short file for a video) where the
     * app asks, or hand back a picture themselves; the gallery, which hands back one picture (or
     * video) it holds. The answer goes to the screen that asked, as it comes back to the front;
     * false for other intents.
     */
    private boolean answer(Intent intent, int requestCode) throws Exception {
        String action = String.valueOf(intent.getAction());
        boolean video = action.equals(MediaStore.ACTION_VIDEO_CAPTURE) || String.valueOf(intent.getData()).contains("/video/")
                || String.valueOf(intent.getType()).startsWith("video/");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Intent result = new Intent();
        String app;
        if (action.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
            app = "permission dialog: allowed";
            String[] names = intent.getStringArrayExtra(PERMISSION_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            // each one PERMISSION_GRANTED (0)
            result.putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, new int[names.length]);
        } else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(MediaStore.ACTION_VIDEO_CAPTURE)
                || action.equals("com.android.camera.action.CROP")) {
            app = (action.contains("CROP") ? "crop app" : "camera") + " hands back a " + (video ? "video" : "picture");
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output != null) {
                write(resolver.openOutputStream(output), video);
            } else {
                result.putExtra("data", picture());
            }
        } else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
            app = "gallery hands back a " + (video ? "video" : "picture");
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, video ? "video.mp4" : "picture.jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
            // The gallery adds a new item to the media store each time and hands back that one,
            // where a phone's gallery lets the user pick one it already holds.
            Uri picked = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Cursor c = resolver.query(picked, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            c.moveToFirst();
            File file = new File(c.getString(0));
            c.close();
            file.getParentFile().mkdirs();
            write(new FileOutputStream(file), video);
            result.setData(picked);
        } else {
            return false;
        }
        System.out.println("(the phone's " + app + ")");
        // Started without a request code, the phone's app still writes its file, but the calling
        // screen is neither paused nor stopped, as it would be on a phone when the other app
        // covers it.
        if (requestCode >= 0) {
            ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
            caller.pause();
            if (!result.hasExtra(PERMISSION_NAMES)) {
                // unlike the dialog, the other apps cover the screen
                caller.stop();
                caller.restart();
            }
            shadowOf(caller.get()).receiveResult(intent, Activity.RESULT_OK, result);
            caller.resume();
        }
        return true;
    }

    /** A small plain picture. */
    private static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        return picture;
    }

    /** Writes a small picture as JPEG, or the start of an MP4 file for a video. */
    private static void write(OutputStream out, boolean video) throws IOException {
        if (video) {
            out.write(new byte[]{0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
        } else {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        out.close();
    }

    /** Brings an activity the app started to the front, or closes a finished one; false when neither. */
    private boolean follow() throws Exception {
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                // an activity below the front one finished: it leaves the back stack
                requests.remove(stack.get(i).get());
                stack.remove(i).destroy();
            }
        }
        ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next != null) {
            start(next.intent, next.requestCode);
            return true;
        }
        if (!top().isFinishing()) {
            return false;
        }
        ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
        gone.pause();
        Intent request = requests.remove(gone.get());
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
            back.restart();
            if (request != null) {
                ShadowActivity result = shadowOf(gone.get());
                shadowOf(back.get()).receiveResult(request, result.getResultCode(), result.getResultIntent());
            }
            back.resume();
        }
        gone.stop().destroy();
        return true;
    }

    private void start(Intent intent, int requestCode) throws Exception {
        if (answer(intent, requestCode)) {
            return;
        }
        Class<?> found = appClass(intent, false);
        if (found == null) {
            System.out.println("(opens outside the app: " + intent + ")");
            return;
        }
        Class<? extends Activity> cls = found.asSubclass(Activity.class);
        ActivityController<? extends Activity> covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (covered != null) {
            covered.pause();
        }
        // Of the intent's flags only FLAG_ACTIVITY_CLEAR_TOP is followed, and the found instance
        // is always recreated; on a phone, FLAG_ACTIVITY_SINGLE_TOP with it, or a launch mode in
        // the manifest, hands the intent to the existing instance's onNewIntent, and flags such as
        // FLAG_ACTIVITY_CLEAR_TASK change the stack too.
        for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == cls) {
                // the instance and all above it close, and the activity starts anew
                while (stack.size() > i) {
                    ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
                    (gone == covered ? gone.stop() : gone).destroy();
                    requests.remove(gone.get());
                }
                covered = null;
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (covered != null) {
            covered.stop();
            if (covered.get().isFinishing()) {
                stack.remove(covered);
                requests.remove(covered.get());
                covered.destroy();
            }
        }
        stack.add(controller);
        if (requestCode >= 0) {
            requests.put(controller.get(), intent);
        }
    }
}
