/*
 * Checks ViewUtils.inject under Robolectric. Fields marked @ViewInject are expected to receive
 * views by id, @OnClick methods to run on clicks, and @OnItemClick methods on list item clicks,
 * including private members and members declared in a superclass. For an Activity, lookups span
 * the whole window, so a view added to the decor view outside the content is found, and an id that
 * is absent leaves its field null. For a plain object, an explicit root view is searched.
 */
package com.mz.platform.util.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// plain Application until the app class compiles
@Config(application = android.app.Application.class)
public class ViewUtilsTest {

    /**
     * Plain ints assigned with view() to views built in code, not resource ids.
     */
    static final int TITLE_BACK = 101;
    static final int CONTENT_TEXT = 102;
    static final int OK = 103;
    static final int CANCEL = 104;
    static final int MISSING = 105;
    static final int LIST = 106;

    public abstract static class BaseScreen extends Activity {
        /**
         * Records handler runs in order, so the test can check that every click reached its
         * method.
         */
        final List<String> clicks = new ArrayList<String>();

        @ViewInject(TITLE_BACK)
        private View back;

        View back() {
            return back;
        }

        @OnClick(TITLE_BACK)
        private void onBack(View v) {
            clicks.add("back");
        }
    }

    public static class Screen extends BaseScreen {
        @ViewInject(CONTENT_TEXT)
        private TextView text;
        /**
         * No view has this id, and the test expects the field to stay null without an exception.
         */
        @ViewInject(MISSING)
        private TextView missing;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout content = new LinearLayout(this);
            content.addView(view(new TextView(this), CONTENT_TEXT));
            content.addView(view(new View(this), OK));
            content.addView(view(new View(this), CANCEL));
            setContentView(content);
            // a title bar outside the content frame, as the screen frame puts it
            ((ViewGroup) getWindow().getDecorView()).addView(view(new View(this), TITLE_BACK));
        }

        /**
         * One method is bound to two ids and tells them apart with v.getId().
         */
        @OnClick({OK, CANCEL})
        private void onButton(View v) {
            clicks.add(v.getId() == OK ? "ok" : "cancel");
        }
    }

    static class ListHandler {
        @ViewInject(LIST)
        private ListView list;
        /**
         * Stays -1 until an item click reaches onItemClick.
         */
        int clicked = -1;

        @OnItemClick(LIST)
        private void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            clicked = position;
        }
    }

    /**
     * Sets the id and returns the same view with its own type, so views can be built and tagged
     * inline.
     */
    static <V extends View> V view(V v, int id) {
        v.setId(id);
        return v;
    }

    @Test
    public void activityGetsPrivateAndInheritedMembersFromTheWholeWindow() {
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        // Called after create, so the content view and the decor addition already exist.
        ViewUtils.inject(screen);

        assertSame(screen.findViewById(CONTENT_TEXT), screen.text);
        assertSame(screen.getWindow().getDecorView().findViewById(TITLE_BACK), screen.back());
        assertNull(screen.missing);

        screen.findViewById(OK).performClick();
        screen.findViewById(CANCEL).performClick();
        screen.back().performClick();
        // The order follows the performClick calls.
        assertEquals("[ok, cancel, back]", screen.clicks.toString());
    }

    @Test
    public void handlerWithRootViewGetsFieldsAndItemClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        FrameLayout root = new FrameLayout(activity);
        ListView list = view(new ListView(activity), LIST);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        root.addView(list);

        ListHandler handler = new ListHandler();
        // The handler is not an Activity, so the root to search is passed in.
        ViewUtils.inject(handler, root);

        assertSame(list, handler.list);
        // No row view is passed, with position 2 and id 2, and the handler is expected to receive
        // position 2.
        list.performItemClick(null, 2, 2);
        assertEquals(2, handler.clicked);
    }
}
