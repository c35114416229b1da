/*
 * Checks the merchant home screen and its goods lists against the test backend. It covers which
 * entries show for the owner, a lower title and an assistant, the unread consult badge, goods
 * counts, search and the detail screens. Screens are opened either from the main tab or built
 * directly as BusinessmanActivity with where_from plus org_tittle or org_code extras.
 * BackOffice.follow builds the screen a tap started, and BackOffice.load is called after each step
 * that needs fresh data, before texts are read.
 */
package com.mz.mall.enterprise.productmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.enterprise.BackOffice;
import com.mz.mall.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The merchant home and its goods management, ordinary and directional. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {

    /** The merchant home as the mine tab opens it for the shop owner (where_from 1 and the org title it read). */
    private static Activity ownerHome() {
        Screens.login("13800000002", "shop888");
        Activity home = Robolectric.buildActivity(BusinessmanActivity.class,
                new Intent().putExtra("where_from", 1).putExtra("org_tittle", 2)).setup().get();
        // Loaded after setup so that entries and counts are on screen when callers read them.
        BackOffice.load();
        return home;
    }

    private static int unreadConsults(long orgCode) {
        int n = 0;
        for (JsonElement e : TestBackend.start().state().getAsJsonArray("consults")) {
            JsonObject c = e.getAsJsonObject();
            // Counts the consults of that org still flagged unread. With two such rows the badge
            // must be visible and read 2; with none it is hidden and reads 0.
            n += c.get("OrgCode").getAsLong() == orgCode && c.get("IsUnread").getAsBoolean() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void merchantHomeFromTheMineTab() {
        Screens.login("13800000002", "shop888");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        Screens.tapText(main, "我的");
        Screens.tapText(main, main.getString(R.string.mine_businessman));
        Activity home = BackOffice.follow(main);
        List<String> texts = Screens.texts(home);
        for (String entry : new String[] {"商品管理", "定向商品管理", "邮寄订单", "兑换订单", "商户协商", "发起的定向易货", "收到的定向易货"}) {
            assertTrue(entry + " in " + texts, texts.contains(entry));
        }
        View badge = home.findViewById(R.id.d2);
        int unread = unreadConsults(20001);
        assertEquals(unread > 0, badge.getVisibility() == View.VISIBLE);
        // The badge's text is read from its field named text through reflection.
        assertEquals("" + unread, ReflectionHelpers.getField(badge, "text").toString());
    }

    @Test
    public void entriesFollowTheOrgTitlesPrivileges() {
        // 认证商家: no directional goods, no barter sent, barter received
        Screens.login("13800000011", "tea2024");
        // org_tittle 1 shows received barter but neither directional goods nor sent barter, unlike
        // org_tittle 2 used by ownerHome.
        Activity home = Robolectric.buildActivity(BusinessmanActivity.class,
                new Intent().putExtra("where_from", 1).putExtra("org_tittle", 1)).setup().get();
        BackOffice.load();
        List<String> texts = Screens.texts(home);
        assertFalse(texts.contains("定向商品管理"));
        assertFalse(texts.contains("发起的定向易货"));
        assertTrue(texts.contains("收到的定向易货"));

        // an assistant managing the shop (where_from 2): no consultation, friends or barter entries
        Screens.login("13800000003", "wait666");
        // where_from 2 passes the shop as org_code instead of a title.
        home = Robolectric.buildActivity(BusinessmanActivity.class,
                new Intent().putExtra("where_from", 2).putExtra("org_code", 20001L)).setup().get();
        BackOffice.load();
        texts = Screens.texts(home);
        assertTrue(texts.contains("商品管理"));
        assertFalse(texts.contains("商户协商"));
        assertFalse(texts.contains("我的好友"));
        assertFalse(texts.contains("定向商品管理"));
    }

    @Test
    public void goodsCountsListSearchAndAuditNotes() {
        Activity home = ownerHome();
        Screens.tapText(home, "商品管理");
        Activity goods = BackOffice.follow(home);
        // dk and e0 show this owner's goods counts, 3 and 1 in the backend data.
        assertEquals("3", ((TextView) goods.findViewById(R.id.dk)).getText().toString());
        assertEquals("1", ((TextView) goods.findViewById(R.id.e0)).getText().toString());
        assertTrue(Screens.texts(goods).contains("红心火龙果 5斤装"));

        ((EditText) BackOffice.shown(goods, R.id.y0)).setText("车厘子");
        BackOffice.load();
        assertTrue(Screens.texts(goods).contains("智利车厘子 2斤"));
        assertFalse(Screens.texts(goods).contains("红心火龙果 5斤装"));

        // Clicking dz and loading switches the list so the row 脐橙 can be opened; its detail must
        // show the audit note.
        goods.findViewById(R.id.dz).performClick();
        BackOffice.load();
        BackOffice.tapRow(goods, "脐橙");
        Activity detail = BackOffice.follow(goods);
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.contains("商品名称需写明产地和规格"));
        assertTrue(texts.contains("脐橙"));
    }

    @Test
    public void emptySearchIsRefused() {
        Activity home = ownerHome();
        Screens.tapText(home, "商品管理");
        Activity goods = BackOffice.follow(home);
        EditText search = (EditText) BackOffice.shown(goods, R.id.y0);
        // The search action on an empty field is expected to toast string wo.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(goods.getString(R.string.wo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directionalGoodsListSearchAndDetail() {
        Activity home = ownerHome();
        Screens.tapText(home, "定向商品管理");
        Activity goods = BackOffice.follow(home);
        assertEquals("3", ((TextView) goods.findViewById(R.id.dk)).getText().toString());
        assertTrue(Screens.texts(goods).contains("交易量：1520"));

        ((EditText) BackOffice.shown(goods, R.id.y0)).setText("车厘子");
        BackOffice.load();
        assertFalse(Screens.texts(goods).contains("红心火龙果 5斤装"));

        // dn switches the directional list before the row is opened; the detail screen is matched
        // by its simple class name.
        goods.findViewById(R.id.dn).performClick();
        BackOffice.load();
        BackOffice.tapRow(goods, "阿克苏苹果 10斤");
        Activity detail = BackOffice.follow(goods);
        assertEquals("DirectionalBatterGoodsMgrDetailActivity", detail.getClass().getSimpleName());
        assertTrue(Screens.texts(detail).contains("阿克苏苹果 10斤"));
    }
}
