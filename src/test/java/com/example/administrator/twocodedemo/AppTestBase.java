package com.example.administrator.twocodedemo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

import utils.RepeatUtils;

/** Runs the app under Robolectric (its host) against the backend stand-in, a fresh one for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static ShopServer server;
    /** What was thrown and not caught on any thread: on a device, each would end the app. */
    private static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        server = ShopServer.start(0);
        Constants.loginbaseUrl = server.url();
        // each test is a fresh start of the app: no event bus or last tap time left from an earlier test
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(RepeatUtils.class, "lastClickTime", -1000L);
        // the user has granted what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        server.stop();
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock 100 ms on each round (delayed posts: a search's pause, pictures' batches), until
     * the supplier answers non-null and non-false. HTTP answers come on other threads, which fill the screens' lists
     * before they tell the main thread: the looper runs only once the stand-in has been quiet for a while, as it
     * would between a person's taps.
     */
    public static <T> T waitFor(Supplier<T> condition) {
        return waitFor(condition, true);
    }

    /** With runLooper false, waits with the main looper held: the moment before it runs what was posted. */
    public static <T> T waitFor(Supplier<T> condition, boolean runLooper) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            settle();
            if (runLooper) {
                idleFor(100);
            }
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
        }
    }

    /**
     * Taps, then waits with the main looper held until the answer waits for the main thread in the
     * fragment's handler (the field of that name) under that what.
     */
    public static void held(Fragment fragment, String handler, int what, Runnable tap) {
        Handler h = ReflectionHelpers.getField(fragment, handler);
        tap.run();
        waitFor(() -> h.hasMessages(what), false);
    }

    /** Runs the main looper with its clock moved on by ms. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs action (a tap, the looper) with the stand-in held, then waits, the main looper held, until the stand-in has
     * answered the request it made and the answer is on its way to the main thread.
     */
    public static void answerHeld(Runnable action) {
        int before = waitFor(() -> server.answered() >= 0 ? server.answered() : null, false);
        synchronized (server.store()) {
            action.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> server.answered() > before && !shadowOf(Looper.getMainLooper()).isIdle(), false);
    }

    private static void settle() {
        try {
            int seen;
            do {
                seen = server.answered();
                Thread.sleep(30);
            } while (seen < 0 || seen != server.answered());
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The host's part: the task's top activity, as the system would report it. */
    public static void setTopActivity(Class<? extends Activity> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Types name and password into the login screen and taps 登录; answers the login screen. */
    public static LoginActivity tapLogin(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setTopActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in and starts the screen the login opens, as the system would. */
    public static FragmentActivity loginAndOpenMain(String name, String password) {
        return openNext(tapLogin(name, password)).get();
    }

    /** The host's part: starts (set up) the activity that from started last. */
    public static ActivityController<? extends FragmentActivity> openNext(Activity from) {
        Intent next = waitFor(() -> shadowOf(from).getNextStartedActivity());
        return Robolectric.buildActivity(classOf(next).asSubclass(FragmentActivity.class), next).setup();
    }

    /** Logs in and taps the main screen's button with this id; starts the screen it opens. */
    public static ActivityController<? extends FragmentActivity> openFromMain(String user, int button) {
        FragmentActivity main = loginAndOpenMain(user, "123456");
        click(root(main), button);
        return openNext(main);
    }

    /** In the open SearchDialog, looks up 张小姐 by her phone and taps the hit. */
    public static void pickMember(FragmentActivity host) {
        View search = dialog(host, "SearchDialog");
        ((EditText) search.findViewById(R.id.searchcustomer)).setText("13800000001");
        idleFor(800);
        tapRow(search.findViewById(R.id.paylist), 0);
    }

    /** Opens 选择会员 on the bill screen, types the key in the given mode and answers the dialog's view once results show. */
    public static View searchMembers(FragmentActivity bill, String mode, String key) {
        click(root(bill), R.id.selectperson);
        View search = dialog(bill, "SearchDialog");
        click(search, R.id.frspinner);
        clickText(search, mode);
        ((EditText) search.findViewById(R.id.searchcustomer)).setText(key);
        idleFor(1000);
        waitFor(() -> search.findViewById(R.id.allcount).isShown());
        return search;
    }

    public static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest dialog (the BaseDialog popups), once it is one holding a view with this id. */
    public static Dialog latestDialogWith(int id) {
        return waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.findViewById(id) != null ? latest : null;
        });
    }

    /** The view of the dialog fragment with this tag, once shown. */
    public static View dialog(FragmentActivity activity, String tag) {
        return waitFor(() -> {
            DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return d == null ? null : d.getView();
        });
    }

    /** The activity's fragment of this class, or null. */
    public static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The views under root (root too) that pass the test, in drawing order. */
    public static List<View> views(View root, Predicate<View> test) {
        List<View> found = new ArrayList<>();
        if (test.test(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), test));
        }
        return found;
    }

    /** The first view under root that passes the test, or null. */
    public static View find(View root, Predicate<View> test) {
        List<View> found = views(root, test);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Taps the nearest clickable view holding the text; false if none is shown. */
    public static boolean clickText(View root, String text) {
        View v = find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
        if (v == null) {
            return false;
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The list's row at position, once shown. */
    public static View row(RecyclerView list, int position) {
        return waitFor(() -> {
            layOutWhole(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    /** The list's row showing text, once shown. */
    public static View row(RecyclerView list, String text) {
        return waitFor(() -> {
            layOutWhole(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null) {
                    return row;
                }
            }
            return null;
        });
    }

    public static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out tall enough for all its rows, as if scrolled through them. */
    private static void layOutWhole(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
    }
}
