/*
 * The start: runs the app as a user would, with Robolectric as its host (it has no entry point
 * outside JUnit, so main() hands this class to JUnitCore). It stands in for the phone's screen and
 * touch only: it starts the backend replacement, boots the real Application, launches the
 * manifest's launcher activity and follows every activity the app starts; after each step it prints
 * the screen (activity, topmost dialog, visible texts with their view id names, latest toast),
 * writes target/screen.png, and reads one command a line from standard input:
 *   click <id name or shown text> [n] | type <id name> [n] <text> | back | pick <image file> |
 *   wait <seconds> | quit
 * The tests drive the app through the same Screen.
 */
package com.bolaa.niujia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bolaa.niujia.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.plugins.RxJavaHooks;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(StartApp.class);
        r.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void start() throws Exception {
        Screen screen = Screen.open(null);
        screen.print(true);
        screen.settle();
        screen.print(true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            try {
                screen.command(line);
            } catch (Exception e) {
                System.out.println("! " + e.getMessage());
            }
            screen.print(true);
        }
    }

    /** The phone's screen and touch: the activity stack, the gallery, and what the user can do. */
    public static class Screen {
        private static class Entry {
            final ActivityController<? extends Activity> controller;
            final Intent intent;
            final Activity requester;

            Entry(ActivityController<? extends Activity> controller, Intent intent, Activity requester) {
                this.controller = controller;
                this.intent = intent;
                this.requester = requester;
            }
        }

        private final Deque<Entry> stack = new ArrayDeque<>();
        /** Intents no activity of the app handles (dial, browser, install, share ...), newest last. */
        public final List<Intent> outside = new ArrayList<>();
        private Activity galleryRequester;
        private Intent galleryIntent;
        private String lastToast;
        private int logsSeen;

        /** Grants what the app asks for (a user tapping allow) and launches the launcher activity. */
        public static Screen launch() {
            return launch(null);
        }

        /** The same, with extras on the launch intent (as a notification would add). */
        public static Screen launch(android.os.Bundle extras) {
            Screen screen = open(extras);
            screen.settle();
            return screen;
        }

        private static Screen open(android.os.Bundle extras) {
            Application app = RuntimeEnvironment.getApplication();
            try {
                String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                // Every permission the manifest requests is granted before launch, so no
                // permission prompt ever shows; Android asks the user at run time for each
                // dangerous permission.
                shadowOf(app).grantPermissions(permissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Screen screen = new Screen();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (extras != null) launcher.putExtras(extras);
            screen.open(launcher, null);
            return screen;
        }

        /** Closes every screen (the end of a test). */
        public void close() {
            while (!stack.isEmpty()) destroy(stack.pop());
        }

        public Activity top() {
            return stack.isEmpty() ? null : stack.peek().controller.get();
        }

        /** The dialog on top of the screen (the top activity's), if one shows. */
        public Dialog dialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                Context c = d.getContext();
                while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
                if (d.isShowing() && c == top()) return d;
            }
            return null;
        }

        public void command(String line) throws Exception {
            List<String> words = new ArrayList<>(Arrays.asList(line.split("\\s+")));
            String verb = words.remove(0);
            switch (verb) {
                case "click": {
                    int n = words.size() > 1 && isIndex(words.get(words.size() - 1)) ? Integer.parseInt(words.remove(words.size() - 1)) : 1;
                    click(String.join(" ", words), n);
                    break;
                }
                case "type": {
                    String id = words.remove(0);
                    int n = words.size() > 1 && isIndex(words.get(0)) ? Integer.parseInt(words.remove(0)) : 1;
                    type(id, n, String.join(" ", words));
                    break;
                }
                case "back":
                    back();
                    break;
                case "swipe":
                    swipe(words.get(0), words.size() > 1 ? Integer.parseInt(words.get(1)) : 1);
                    break;
                case "pick":
                    pick(new File(String.join(" ", words)));
                    break;
                case "wait":
                    waitFor(Duration.ofMillis((long) (Double.parseDouble(words.get(0)) * 1000)));
                    break;
                default:
                    throw new IllegalArgumentException("unknown command: " + verb);
            }
        }

        private static boolean isIndex(String word) {
            return word.matches("\\d{1,2}");
        }

        public void click(String target) {
            click(target, 1);
        }

        /** Clicks the n-th view (1-based) whose id name or text is target, or a link with that text. */
        public void click(String target, int n) {
            View view = find(target, n, false);
            if (view == null) {
                for (View v : views()) {
                    if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
                        Spanned text = (Spanned) ((TextView) v).getText();
                        int at = text.toString().indexOf(target);
                        ClickableSpan[] spans = at < 0 ? new ClickableSpan[0] : text.getSpans(at, at + target.length(), ClickableSpan.class);
                        if (spans.length > 0) {
                            spans[0].onClick(v);
                            settle();
                            return;
                        }
                    }
                }
                throw new IllegalArgumentException("nothing to click: " + target);
            }
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            if (!clickable.isClickable()) clickable = view;
            // a finger on a disabled view does nothing
            if (!clickable.isEnabled()) System.out.println("(" + target + " is disabled)");
            else if (!clickable.performClick()) tap(view); // a view only its touch listener handles (a zoomable photo)
            settle();
        }

        /** A finger's tap at the view's centre. */
        private static void tap(View view) {
            long t = android.os.SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
        }

        public void type(String id, String text) {
            type(id, 1, text);
        }

        public void type(String id, int n, String text) {
            View view = find(id, n, true);
            if (!(view instanceof EditText)) throw new IllegalArgumentException("no text field: " + id);
            view.requestFocus();
            ((EditText) view).setText(text);
            settle();
        }

        public void swipe(String id) {
            swipe(id, 1);
        }

        /**
         * Swipes a pager on by steps pages, turns a list (a picker wheel) by steps rows (back when
         * negative), or pulls a refresh layout up to load the next page of its list.
         */
        public void swipe(String id, int steps) {
            View view = find(id, 1, true);
            if (view instanceof androidx.viewpager.widget.ViewPager) {
                androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) view;
                int count = pager.getAdapter().getCount();
                // The page index wraps around both ways: with 4 pages, current 3 and steps 1 gives
                // (4 % 4 + 4) % 4 = 0, and steps -1 from page 0 gives 3; a real ViewPager stops at
                // its first and last page.
                pager.setCurrentItem(((pager.getCurrentItem() + steps) % count + count) % count);
            } else if (view instanceof androidx.recyclerview.widget.RecyclerView) {
                androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
                View row = list.getChildAt(0);
                // a horizontal list (a strip of tabs) turns sideways by items
                boolean across = list.getLayoutManager() != null && list.getLayoutManager().canScrollHorizontally();
                list.smoothScrollBy(across ? steps * (row == null ? 0 : row.getWidth()) : 0, across ? 0 : steps * (row == null ? 0 : row.getHeight()));
            } else if (view instanceof com.scwang.smart.refresh.layout.SmartRefreshLayout) {
                ((com.scwang.smart.refresh.layout.SmartRefreshLayout) view).autoLoadMore();
            } else {
                throw new IllegalArgumentException("nothing to swipe: " + id);
            }
            settle();
        }

        public void back() {
            Dialog dialog = dialog();
            if (dialog != null) dialog.onBackPressed();
            else top().onBackPressed();
            settle();
        }

        /** Answers the app's pending image request as the phone's gallery would. */
        public void pick(File image) {
            if (galleryRequester == null) throw new IllegalStateException("no image request is pending");
            Activity requester = galleryRequester;
            galleryRequester = null;
            shadowOf(requester).receiveResult(galleryIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image.getAbsoluteFile())));
            settle();
        }

        public boolean galleryOpen() {
            return galleryRequester != null;
        }

        public void waitFor(Duration time) {
            shadowOf(Looper.getMainLooper()).idleFor(time);
            settle();
        }

        /** The app's background work (its requests run on Rx schedulers) under way now. */
        private static final AtomicInteger busy = new AtomicInteger();

        static {
            RxJavaHooks.setOnScheduleAction(action -> () -> {
                busy.incrementAndGet();
                try {
                    action.call();
                } finally {
                    busy.decrementAndGet();
                }
            });
        }

        /**
         * Lets time pass on the main looper (40 ms a step, at least start.steps steps) until the
         * app's requests are answered and the main looper is idle.
         */
        public void settle() {
            long deadline = System.currentTimeMillis() + 20000;
            int steps = Integer.getInteger("start.steps", 30);
            for (int i = 0, quiet = 0; System.currentTimeMillis() < deadline; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
                follow();
                quiet = busy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
                if (i >= steps && quiet >= 5) return;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        /** Closes finished activities (handing back their results) and opens the ones started. */
        private void follow() {
            boolean changed = true;
            while (changed) {
                changed = false;
                Activity top = top();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    Activity requester = null;
                    if (top != null) {
                        ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
                        if (forResult != null && (forResult.intent == next || forResult.intent.filterEquals(next))) {
                            shadowOf(top).getNextStartedActivityForResult();
                            if (forResult.requestCode >= 0) requester = top;
                        }
                    }
                    open(next, requester);
                    changed = true;
                }
                for (Entry e : new ArrayList<>(stack)) {
                    if (e.controller.get().isFinishing()) {
                        close(e);
                        changed = true;
                    }
                }
            }
        }

        private void open(Intent intent, Activity requester) {
            Application app = RuntimeEnvironment.getApplication();
            boolean ours = intent.getComponent() != null && app.getPackageManager().resolveActivity(intent, 0) != null;
            if (!ours) {
                String action = intent.getAction();
                // An image request is held until a pick command answers it, and always with
                // RESULT_OK; unlike a user, who can leave the gallery, this gives no way to cancel
                // it.
                if ((Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) && top() != null) {
                    galleryRequester = top();
                    galleryIntent = intent;
                } else {
                    // Other apps' screens are only recorded here and printed by print; nothing
                    // opens, and the app's top activity is not paused, as it would be when another
                    // app comes to the front.
                    outside.add(intent);
                }
                return;
            }
            // FLAG_ACTIVITY_CLEAR_TASK is the only launch flag honoured. CLEAR_TOP, SINGLE_TOP and
            // the like are ignored, so each start pushes a new instance even where Android would
            // reuse or clear one.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) destroy(stack.pop());
            }
            if (!stack.isEmpty()) stack.peek().controller.pause();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
                stack.push(new Entry(controller, intent, requester));
                controller.setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private void close(Entry e) {
            boolean wasTop = stack.peek() == e;
            stack.remove(e);
            Activity activity = e.controller.get();
            destroy(e);
            if (e.requester != null && !e.requester.isFinishing()) {
                shadowOf(e.requester).receiveResult(e.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // The activity below resumes only when the closed one was on top. Android also stops a
            // covered activity, but here it only pauses and is never stopped.
            if (wasTop && !stack.isEmpty() && !top().isFinishing()) stack.peek().controller.resume();
        }

        private static void destroy(Entry e) {
            try {
                e.controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already paused or stopped
            }
        }

        /** Every shown view: the topmost dialog's first, then the activity's. */
        public List<View> views() {
            List<View> all = new ArrayList<>();
            Dialog dialog = dialog();
            if (dialog != null && dialog.getWindow() != null) collect(dialog.getWindow().getDecorView(), all);
            if (top() != null) collect(top().getWindow().getDecorView(), all);
            return all;
        }

        private static void collect(View v, List<View> out) {
            if (v.getVisibility() != View.VISIBLE) return;
            out.add(v);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
            }
        }

        public static String idName(View v) {
            if (v.getId() == View.NO_ID) return null;
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The n-th shown view whose id name is target, else whose text is target. */
        public View find(String target, int n, boolean idOnly) {
            List<View> byId = new ArrayList<>();
            List<View> byText = new ArrayList<>();
            for (View v : views()) {
                if (target.equals(idName(v))) byId.add(v);
                else if (!idOnly && v instanceof TextView && target.equals(((TextView) v).getText().toString().trim())) byText.add(v);
            }
            List<View> hits = byId.isEmpty() ? byText : byId;
            return n <= hits.size() ? hits.get(n - 1) : null;
        }

        /** The texts of the screen, one "id: text" a line. */
        public String texts() {
            StringBuilder sb = new StringBuilder();
            for (View v : views()) {
                String id = idName(v);
                if (v instanceof TextView) {
                    TextView t = (TextView) v;
                    String text = t.getText().toString().replace('\n', ' ').trim();
                    String hint = v instanceof EditText && t.getHint() != null ? " (" + t.getHint() + ")" : "";
                    if (text.isEmpty() && hint.isEmpty() && id == null) continue;
                    sb.append("  ").append(id == null ? "-" : id).append(": ").append(text).append(hint).append(v.isSelected() ? " [selected]" : "").append('\n');
                } else if (id != null && (v.isClickable() || v.isSelected())) {
                    sb.append("  [").append(id).append(v.isSelected() ? " selected" : "").append("]\n");
                }
            }
            return sb.toString();
        }

        public void print(boolean png) {
            Activity top = top();
            System.out.println("== " + (top == null ? "(no activity)" : top.getClass().getSimpleName()));
            Dialog dialog = dialog();
            if (dialog != null) System.out.println("dialog: " + dialog.getClass().getSimpleName());
            if (galleryRequester != null) System.out.println("gallery: waiting for `pick <image file>`");
            while (!outside.isEmpty()) {
                Intent i = outside.remove(0);
                System.out.println("started outside the app: " + i.getAction() + " " + (i.getData() == null ? "" : i.getData()));
            }
            System.out.print(texts());
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) System.out.println("toast: " + toast);
            lastToast = toast;
            // errors the app or its SDKs log (e.g. the WeChat SDK refusing a share with no WeChat installed)
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            for (int i = logsSeen; i < logs.size(); i++) {
                if (logs.get(i).type >= android.util.Log.ERROR) System.out.println("log: E/" + logs.get(i).tag + ": " + logs.get(i).msg);
            }
            logsSeen = logs.size();
            if (png && top != null) writePng(top, dialog, new File("target/screen.png"));
        }

        private static void writePng(Activity activity, Dialog dialog, File file) {
            try {
                View root = activity.getWindow().getDecorView();
                if (root.getWidth() == 0 || root.getHeight() == 0) return;
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                root.draw(canvas);
                if (dialog != null && dialog.getWindow() != null) {
                    View d = dialog.getWindow().getDecorView();
                    canvas.drawColor(Color.argb(100, 0, 0, 0));
                    int gravity = dialog.getWindow().getAttributes().gravity;
                    int top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? root.getHeight() - d.getHeight() : (root.getHeight() - d.getHeight()) / 2;
                    canvas.translate((root.getWidth() - d.getWidth()) / 2f, Math.max(0, top));
                    d.draw(canvas);
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Exception e) {
                System.out.println("(no picture: " + e + ")");
            }
        }
    }
}
