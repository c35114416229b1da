package com.mz.mall;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/** Test helpers that look at a screen as a user does: its visible texts, a tap on a text, time passing. */
public final class Screens {

    private Screens() {
    }

    /** Lets the app's background requests answer and their callbacks run on the main thread. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts shown on the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Taps the first shown view whose text is the given one. */
    public static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View
                && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.hasOnClickListeners() && view.getParent() instanceof android.widget.AdapterView) {
            // a row or cell of a list or grid: the tap goes to the list's item listener
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        finishScrolls(activity.getWindow().getDecorView());
        settle();
    }

    /** Lets smooth scrolls started by a tap (a tab's pager moving to its page) run to their end, as drawing frames would. */
    private static void finishScrolls(View root) {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            computeScroll(root);
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The shown text view with exactly that text under the view, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the app from the launcher: the guide, whose last page is tapped to open the main screen. */
    public static Activity guide() {
        android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage("com.mz.mall");
        Activity guide = org.robolectric.Robolectric.buildActivity(com.mz.mall.main.GuidActivity.class, launcher).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.a0z);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        return guide;
    }

    /** Logs the user in through the app's own login screen, as a user would, and returns when it answered. */
    public static void login(String account, String password) {
        TestBackend.start();
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(com.mz.mall.account.LoginActivity.class)
                .setup().get();
        ((android.widget.EditText) login.findViewById(R.id.login_account)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        settle();
    }

    /** Prints the screen's name and its visible texts. */
    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.println("   " + texts(activity));
    }

    /** Lets the given time pass on the main thread (delayed posts such as a list's first load), then settles. */
    public static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    /** Lets 1.2 s pass in 50 ms steps, each after 50 ms of real time: the clock keeps pace with the network. */
    public static void load() {
        for (int i = 0; i < 24; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Lets a list's delayed loads run (a first load posts a second) until the text shows (bounded); returns the texts. */
    public static List<String> loaded(Activity activity, String text) {
        for (int i = 0; i < 20 && (i < 2 || !texts(activity).contains(text)); i++) {
            later(600);
        }
        return texts(activity);
    }

    /** Lets time pass until the activity shows the given text (at most about 5 s); fails if it never does. */
    public static void waitFor(Activity activity, String text) {
        for (int i = 0; i < 8 && !texts(activity).contains(text); i++) {
            later(250);
        }
        if (!texts(activity).contains(text)) {
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        }
    }

    /** Taps the list row that shows the given text, as the list's item click does. */
    public static void tapRow(Activity activity, String text) {
        View row = rowOf(activity, text);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /**
     * Puts a finger on the middle of the view and moves it dx pixels sideways in small steps before lifting it (a tap
     * when dx is 0), through the activity's window as a touch screen does; then lets the screen settle.
     */
    public static void drag(Activity activity, View view, int dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        later(300);
    }

    /** The list row that shows the given text. */
    public static View rowOf(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        }
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Ends the page turns of the screen's pagers (no frames are drawn here to run their scroll). */
    public static void endPageTurns(Activity activity) {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        endPageTurns(activity.getWindow().getDecorView());
        settle();
    }

    private static void endPageTurns(View view) {
        if (view instanceof android.support.v4.view.ViewPager) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view;
            pager.computeScroll();
            pager.computeScroll();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endPageTurns(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Builds the activity the given one started last, as the system would (null if it started none). */
    public static Activity follow(Activity from) {
        android.content.Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = org.robolectric.Robolectric.buildActivity(type, next).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result the started activity gave back to the one that started it. */
    public static void answer(Activity from, Activity started) {
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(from).receiveResult(asked, org.robolectric.Shadows.shadowOf(started).getResultCode(),
                org.robolectric.Shadows.shadowOf(started).getResultIntent());
        settle();
    }
}
