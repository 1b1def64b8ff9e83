package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start program: it starts the stand-in server (stubs/server), then does the host's part of running the app,
 * as Android would do it, under Robolectric. It creates the application and the manifest's launcher activity,
 * starts the activities and services that the app asks for,
 * runs the main thread's queue in step with the clock, and takes typed commands from standard input, as a touch
 * screen would. Everything else is the app's own code. Commands:
 * <pre>
 *   views               the screen's visible views: class, id, text ('*' = clickable)
 *   click ID|TEXT       clicks the view with that id name, or else the one showing that text
 *   longclick ID|TEXT   long-clicks it
 *   type ID|HINT TEXT   types TEXT into a field
 *   scroll [ID] [up]    scrolls a list (the first one on the front window, or the one with that id) by a screen
 *   back                presses the back key
 *   wait SECONDS        lets time pass (the app keeps running)
 *   shot FILE.png       saves a screenshot
 *   quit
 * </pre>
 */
public class AppHost {

    public static void main(String[] args) {
        AndroidRuntime.install();
        org.junit.runner.Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp", shadows = {PlayServicesOnDevice.class, DeviceAudio.class, DeviceMediaPlayer.class})
    public static class Session {
        private final PrintStream out = System.out;
        private final Deque<Screen> activities = new ArrayDeque<>();
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private int startId;

        private static class Screen {
            ActivityController<? extends Activity> controller;
            int requestCode;
        }

        @Test
        public void run() throws Exception {
            StandInServer.ensureStarted();
            DeviceAudio.install();
            Application app = RuntimeEnvironment.getApplication();
            // the device's own id, made at its first start as a phone's is
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new SecureRandom().nextLong()));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            start(launch, -1);
            settle();
            out.println("[host] started " + top().getClass().getName() + "; type 'views' to see the screen");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                try {
                    if (!command(parts[0], arg)) break;
                } catch (RuntimeException e) {
                    out.println("[host] the app threw: " + e);
                    e.printStackTrace(out);
                }
                settle();
                out.println("[host] ok");
            }
            for (Screen screen : activities) {
                screen.controller.pause().stop().destroy();
            }
        }

        private boolean command(String name, String arg) throws Exception {
            switch (name) {
                case "views":
                    List<View> roots = roots();
                    for (View root : roots) {
                        out.println("== window " + root.getClass().getSimpleName());
                        print(root, 0);
                    }
                    return true;
                case "click":
                case "longclick": {
                    View view = find(arg, false);
                    View target = view;
                    while (target != null && !(name.equals("click") ? target.isClickable() : target.isLongClickable())) {
                        target = target.getParent() instanceof View ? (View) target.getParent() : null;
                    }
                    if (target == null) target = view;
                    boolean handled = name.equals("click") ? target.performClick() : target.performLongClick();
                    out.println("[host] " + name + " " + describe(target) + (handled ? "" : " (nothing handled it)"));
                    return true;
                }
                case "type": {
                    String[] p = arg.split("\\s+", 2);
                    View view = find(p[0], true);
                    if (!(view instanceof EditText)) throw new IllegalArgumentException("not a text field: " + p[0]);
                    view.requestFocus();
                    ((EditText) view).setText(p.length > 1 ? p[1] : "");
                    return true;
                }
                case "scroll": {
                    String[] p = arg.isEmpty() ? new String[0] : arg.split("\\s+");
                    boolean up = p.length > 0 && p[p.length - 1].equals("up");
                    String id = p.length > (up ? 1 : 0) ? p[0] : null;
                    View list = null;
                    List<View> windows = roots();
                    for (int w = windows.size() - 1; w >= 0 && list == null; w--) {
                        list = scrollable(windows.get(w), id);
                    }
                    if (list == null) throw new IllegalArgumentException("nothing to scroll" + (id == null ? "" : " with id " + id));
                    list.scrollBy(0, (up ? -1 : 1) * Math.max(1, list.getHeight() * 3 / 4));
                    out.println("[host] scrolled " + describe(list));
                    return true;
                }
                case "back": {
                    List<View> windows = roots();
                    View front = windows.get(windows.size() - 1);
                    front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    return true;
                }
                case "wait":
                    passTime(Math.round(Double.parseDouble(arg) * 1000));
                    return true;
                case "shot":
                    screenshot(arg);
                    return true;
                case "quit":
                case "exit":
                    return false;
                default:
                    out.println("[host] commands: views, click, longclick, type, scroll, back, wait, shot, quit");
                    return true;
            }
        }

        /** Lets time pass in small steps, so that the app's own threads and the main thread both go on. */
        private void passTime(long millis) throws InterruptedException {
            for (long done = 0; done < millis; done += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                dispatch();
            }
        }

        /** Runs the main thread until it is idle, drawing frames, and does what the app asked of the system. */
        private void settle() throws InterruptedException {
            // The main looper's clock moves only here and in wait, 20 ms a round for at most six
            // rounds. A message posted for later than that waits for a later command, while on a
            // device time keeps running between touches.
            for (int i = 0; i < 6; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (!dispatch() && i >= 2) break;
            }
        }

        /** Starts the activities and services that the app started, and finishes the ones that it finished. */
        private boolean dispatch() {
            boolean any = false;
            Application app = RuntimeEnvironment.getApplication();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                any = true;
                start(next.intent, next.requestCode);
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                any = true;
                startService(service);
            }
            while ((service = shadowOf(app).getNextStoppedService()) != null) {
                any = true;
                // Android destroys a stopped service only once nothing is bound to it; here it is
                // destroyed at once, since bindings are not tracked.
                ServiceController<? extends Service> controller = services.remove(service.getComponent().getClassName());
                if (controller != null) controller.destroy();
            }
            while (!activities.isEmpty() && top().isFinishing()) {
                any = true;
                Screen done = activities.pop();
                ShadowActivity shadow = shadowOf(done.controller.get());
                done.controller.pause().stop().destroy();
                if (activities.isEmpty()) {
                    out.println("[host] the app closed its last screen");
                    break;
                }
                if (done.requestCode >= 0) {
                    shadowOf(top()).receiveResult(done.controller.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
                activities.peek().controller.restart().resume();
            }
            return any;
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent, int requestCode) {
            Application app = RuntimeEnvironment.getApplication();
            if (intent.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                // Android would open another app's activity for such an intent; here it is only
                // logged and dropped, and no result ever comes back for it.
                if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                    out.println("[host] outside the app, not opened: " + intent);
                    return;
                }
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // Only the intent's flags are read, not the manifest's launch mode, and only the
                // top screen is compared. Android's CLEAR_TOP would also find an earlier instance
                // lower in the stack and finish the screens above it, and without SINGLE_TOP it
                // recreates a standard-mode activity instead of delivering the new intent to it.
                if (!activities.isEmpty() && (intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0
                        && top().getClass() == type) {
                    activities.peek().controller.newIntent(intent);
                    return;
                }
                if (!activities.isEmpty()) activities.peek().controller.pause().stop();
                Screen screen = new Screen();
                screen.requestCode = requestCode;
                screen.controller = Robolectric.buildActivity(type, intent).setup();
                activities.push(screen);
                out.println("[host] opened " + type.getSimpleName());
            } catch (ClassNotFoundException e) {
                out.println("[host] no such activity: " + intent);
            }
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent intent) {
            Application app = RuntimeEnvironment.getApplication();
            if (intent.getComponent() == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) return;
                intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            String name = intent.getComponent().getClassName();
            try {
                ServiceController<? extends Service> controller = services.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                out.println("[host] no such service: " + intent);
            }
        }

        private Activity top() {
            return activities.peek().controller.get();
        }

        /** The windows on the screen, back to front: the activity, then dialogs and popups. */
        @SuppressWarnings("unchecked")
        private List<View> roots() throws Exception {
            Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> visible = new ArrayList<>();
            for (View view : new ArrayList<>((List<View>) field.get(WindowManagerGlobal.getInstance()))) {
                if (view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE && view.getWindowVisibility() == View.VISIBLE) {
                    visible.add(view);
                }
            }
            return visible;
        }

        private View find(String key, boolean fieldsOnly) throws Exception {
            List<View> windows = roots();
            for (int pass = 0; pass < 3; pass++) {
                for (int w = windows.size() - 1; w >= 0; w--) {
                    View found = find(windows.get(w), key, pass, fieldsOnly);
                    if (found != null) return found;
                }
            }
            throw new IllegalArgumentException("no view on the screen with id or text '" + key + "'");
        }

        /** pass 0: id name; pass 1: the whole text; pass 2: part of the text. */
        private View find(View view, String key, int pass, boolean fieldsOnly) {
            if (view.getVisibility() != View.VISIBLE) return null;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View found = find(group.getChildAt(i), key, pass, fieldsOnly);
                    if (found != null) return found;
                }
            }
            if (fieldsOnly && !(view instanceof EditText)) return null;
            if (pass == 0) return key.equals(idName(view)) ? view : null;
            String text = text(view);
            if (text == null) return null;
            if (pass == 1) return text.equalsIgnoreCase(key) ? view : null;
            return text.toLowerCase().contains(key.toLowerCase()) ? view : null;
        }

        private View scrollable(View view, String id) {
            if (view.getVisibility() != View.VISIBLE) return null;
            if ((id == null ? view.canScrollVertically(1) || view.canScrollVertically(-1) : id.equals(idName(view)))) return view;
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = scrollable(group.getChildAt(i), id);
                    if (found != null) return found;
                }
            }
            return null;
        }

        private void print(View view, int depth) {
            if (view.getVisibility() != View.VISIBLE) return;
            StringBuilder line = new StringBuilder("  ".repeat(depth));
            line.append(describe(view));
            if (view.isClickable()) line.append(" *");
            out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), depth + 1);
                }
            }
        }

        private String describe(View view) {
            StringBuilder s = new StringBuilder(view.getClass().getSimpleName());
            String id = idName(view);
            if (id != null) s.append(" #").append(id);
            String text = text(view);
            if (text != null && !text.isEmpty()) s.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (view instanceof Checkable) s.append(((Checkable) view).isChecked() ? " [on]" : " [off]");
            if (!view.isEnabled()) s.append(" (disabled)");
            return s.toString();
        }

        private static String idName(View view) {
            if (view.getId() == View.NO_ID) return null;
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        private static String text(View view) {
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if ((text == null || text.length() == 0) && view instanceof EditText) {
                    CharSequence hint = ((EditText) view).getHint();
                    return hint == null ? null : "(" + hint + ")";
                }
                return text == null ? null : text.toString();
            }
            CharSequence description = view.getContentDescription();
            return description == null ? null : description.toString();
        }

        private void screenshot(String file) throws Exception {
            List<View> windows = roots();
            View base = windows.get(0);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            for (View window : windows) {
                int[] at = new int[2];
                window.getLocationOnScreen(at);
                // A window reported at the origin is drawn centred on the base window, whatever
                // gravity its layout parameters ask for, so a popup placed elsewhere on a device
                // appears in the middle here.
                if (window != base && at[0] == 0 && at[1] == 0) {
                    at[0] = (base.getWidth() - window.getWidth()) / 2;
                    at[1] = (base.getHeight() - window.getHeight()) / 2;
                }
                canvas.save();
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            out.println("[host] saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }
    }
}
