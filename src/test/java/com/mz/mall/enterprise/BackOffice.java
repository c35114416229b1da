package com.mz.mall.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.platform.util.download.NetworkClient;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** What the back-office tests do besides Screens: follow to the screen an activity started, tap a list row. */
public final class BackOffice {

    private BackOffice() {
    }

    /** Builds the activity the given one started last (with its intent), lets it load and returns it. */
    public static Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ShadowChoreographer.setPaused(false);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            layout(activity);
            load();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lays the new screen out at once, as the first frame would before any answer comes back on a device (here the
     * clock stands still, so an answer would otherwise be handled before the first frame).
     */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Lets 0.7 s of the app's time pass in small steps, each step's requests answered before the clock moves on (as a
     * network faster than the lists' half-second delayed loads would): the lists' first pages, reloads, counts.
     */
    public static void load() {
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < 14; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drain();
        }
        ShadowChoreographer.setPaused(false);
    }

    /** Lets the requests just made be answered (and the next frame drawn). */
    public static void answered() {
        ShadowChoreographer.setPaused(true);
        drain();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        drain();
        ShadowChoreographer.setPaused(false);
    }

    /** Runs the main thread until the app has no request left waiting for its answer (at most a few seconds). */
    private static void drain() {
        long end = System.currentTimeMillis() + 4000;
        // a little longer than the last answer: some screens hand it to a worker thread that posts back
        long quiet = 0;
        ShadowLooper.idleMainLooper();
        while ((!NetworkClient.pendingRequests.isEmpty() || quiet++ < 5) && System.currentTimeMillis() < end) {
            if (!NetworkClient.pendingRequests.isEmpty()) {
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the list row that shows the given text, as a finger on the row would (the list's item click). */
    public static void tapRow(Activity activity, String text) {
        View view = Screens.rowOf(activity, text);
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        load();
    }

    /** The server's stored record of that list (state key) whose field has that value. */
    public static JsonObject stored(String key, String field, long value) {
        for (JsonElement e : TestBackend.start().state().getAsJsonArray(key)) {
            if (e.getAsJsonObject().get(field).getAsLong() == value) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + " with " + field + " " + value);
    }

    /** The shown view of that id (screens with several fragments hold one per fragment). */
    public static View shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view of that id inside the list row that shows the given text (a row's own button). */
    public static void tapInRow(Activity activity, String text, int id) {
        Screens.rowOf(activity, text).findViewById(id).performClick();
        load();
    }
}
