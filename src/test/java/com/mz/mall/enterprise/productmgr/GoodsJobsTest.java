package com.mz.mall.enterprise.productmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {

    @BeforeClass
    public static void server() {
        TestBackend.start();
    }

    static Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(type, next).setup().get();
            Screens.settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void dump(android.view.View v, String in) {
        System.out.println(in + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight()
            + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "")
            + (v instanceof android.widget.AdapterView ? " count=" + ((android.widget.AdapterView) v).getCount() : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), in + "  ");
    }

    @Test
    public void merchantHomeFromMineTab() {
        Screens.login("13800000002", "shop888");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        Screens.tapText(main, "我的");
        Screens.print(main);
        Screens.tapText(main, main.getString(R.string.mine_businessman));
        Activity home = com.mz.mall.enterprise.BackOffice.follow(main);
        Screens.print(home);
        Screens.tapText(home, "商品管理");
        Activity goods = com.mz.mall.enterprise.BackOffice.follow(home);
        Screens.print(goods);
        goods.findViewById(R.id.dz).performClick();
        com.mz.mall.enterprise.BackOffice.load();
        Screens.print(goods);
        com.mz.mall.enterprise.BackOffice.tapRow(goods, "脐橙");
        Activity detail = com.mz.mall.enterprise.BackOffice.follow(goods);
        Screens.print(detail);
        for (String entry : new String[] {"定向商品管理", "邮寄订单", "兑换订单"}) {
            Screens.tapText(home, entry);
            Activity a = com.mz.mall.enterprise.BackOffice.follow(home);
            Screens.print(a);
        }
    }
}
