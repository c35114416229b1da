/*
 * Drives the buyer's mail-order screens under Robolectric against the shared TestBackend: each
 * test seeds the backend's JSON state with addOrder, walks the screens as a user would, and then
 * reads the same order objects back to check what the screens sent. Each click only records an
 * activity start, so start builds the recorded activity and lets its loads finish, and back hands
 * its result to the caller and settles the pager. The other job tests import the static helpers,
 * so changing their timing or assertions changes every job test. Orders are added before a list
 * screen opens because the screen reads the server on its delayed first load.
 */
package com.mz.mall.mine.mailorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;
import com.mz.mall.mine.setting.PaymentDialogActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1 of the buyer's mail orders: counts and tabs, pay and merge-pay, delete, confirm receipt, detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MailOrderJobsTest {

    /**
     * Static counter that is never reset, so every addOrder in the run gets a distinct code and
     * product name (9100001, 9100002, ...), even across test classes.
     */
    private static int next = 0;

    /**
     * Logs in the seed buyer before each test; addOrder and count both work on UserCode 10001.
     */
    @Before
    public void login() {
        Screens.login("13800000001", "abc123");
    }

    /**
     * The badge counts are compared with count, which is derived from the live server state, so
     * the checks hold whatever orders earlier tests left behind.
     */
    @Test
    public void mineTabOpensOrdersAndReceiptIsConfirmedWithThePayPassword() {
        JsonObject order = addOrder(301);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        Screens.tapText(main, "我的");
        main.findViewById(R.id.a3g).performClick();
        MailOrderHomeActivity home = (MailOrderHomeActivity) start(main);
        List<String> texts = Screens.texts(home);
        assertTrue(texts.containsAll(java.util.Arrays.asList("待付款", "待发货", "待收货", "退款/退货", "已关闭")));
        // count(3) keeps the orders whose status divided by 100 is 3; for example, the 301 order
        // just added counts here.
        assertEquals(String.valueOf(count(3)), ((TextView) home.findViewById(R.id.le)).getText().toString());
        assertEquals(String.valueOf(count(4)), ((TextView) home.findViewById(R.id.lh)).getText().toString());

        // The pay screen opens only after the dialog's 确定, so the order of these steps matters.
        tapInRow(home, name(order), "确认收货");
        tapInDialog("确定");
        PaymentDialogActivity pay = (PaymentDialogActivity) start(home);
        EditText password = (EditText) pay.findViewById(R.id.po);
        password.setText("654321");
        Screens.settle();
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // The wrong password only shows a toast, and the order keeps status 301 until the right
        // password is entered.
        assertEquals(301, order.get("Status").getAsInt());
        password.setText("123456");
        Screens.settle();
        assertEquals(501, order.get("Status").getAsInt());
        assertTrue(pay.isFinishing());
        // Passes the pay screen's result back to the home, which then shows the tab view ll
        // selected with the confirmed order in it.
        back(home, pay);
        assertTrue(home.findViewById(R.id.ll).isSelected());
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).contains(name(order)));
    }

    /**
     * Three unpaid orders are added; ticking a and b and paying them merged must move exactly
     * those two to 201 and leave c at 101.
     */
    @Test
    public void unpaidOrdersArePaidAloneOrMergedAndDeleted() {
        JsonObject a = addOrder(101);
        JsonObject b = addOrder(101);
        JsonObject c = addOrder(101);
        MailOrderHomeActivity home = open(1);
        home.findViewById(R.id.lo).performClick();
        // With no order ticked, the merge-pay button shows the R.string.mm toast and starts
        // nothing.
        assertEquals(home.getString(R.string.mm), ShadowToast.getTextOfLatestToast());

        Screens.rowOf(home, name(a)).findViewById(R.id.a66).performClick();
        Screens.rowOf(home, name(b)).findViewById(R.id.a66).performClick();
        home.findViewById(R.id.lo).performClick();
        // The merge button opens an order screen first, and its pu button then opens the pay
        // dialog, so two starts are chained here.
        Activity payOrder = start(home);
        payOrder.findViewById(R.id.pu).performClick();
        PaymentDialogActivity pay = (PaymentDialogActivity) start(payOrder);
        ((EditText) pay.findViewById(R.id.po)).setText("123456");
        Screens.settle();
        assertEquals(201, a.get("Status").getAsInt());
        assertEquals(201, b.get("Status").getAsInt());
        assertEquals(101, c.get("Status").getAsInt());
        back(payOrder, pay);
        back(home, payOrder);
        assertTrue(home.findViewById(R.id.lc).isSelected());

        // Switching tabs needs later and endPaging before rows are read, or the new page's list is
        // still loading or the pager is still moving.
        home.findViewById(R.id.l8).performClick();
        later();
        endPaging(home.getWindow().getDecorView());
        tapInRow(home, name(c), "删除订单");
        tapInDialog("确定");
        later();
        // Deleting does not remove the order from the state; it sets status 508, which count
        // leaves out.
        assertEquals(508, c.get("Status").getAsInt());
        assertFalse(Screens.texts(home).contains(name(c)));
    }

    @Test
    public void detailShowsTheOrderItsProcessAndLogistics() {
        // Status 301 makes addOrder fill in ShippingNo as "SF" plus the code, which the logistics
        // page must show.
        JsonObject order = addOrder(301);
        MailOrderHomeActivity home = open(3);
        Screens.tapRow(home, name(order));
        Activity detail = start(home);
        List<String> texts = Screens.texts(detail);
        // The detail shows the order code behind the R.string.mu prefix, as one text view.
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.mu) + order.get("OrderCode").getAsLong()));
        assertTrue(texts.toString(), texts.contains("买家已付款"));
        Screens.tapText(detail, "物流信息");
        later();
        endPaging(detail.getWindow().getDecorView());
        assertTrue(Screens.texts(detail).toString(), Screens.texts(detail).contains("运单号：SF" + order.get("OrderCode").getAsLong()));
        // and the courier's steps under them
        assertTrue(((android.widget.ListView) detail.findViewById(R.id.yl)).getAdapter().getCount() > 0);
    }

    /** A new order of the seed buyer in the given status, named uniquely, newest of all. */
    static JsonObject addOrder(int status) {
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        // For example, the third call in a run gives code 9100003 and product name 测试果9100003.
        long code = 9100000 + (++next);
        JsonObject o = new JsonObject();
        o.addProperty("OrderCode", code);
        o.addProperty("UserCode", 10001);
        o.addProperty("OrgCode", 20001);
        o.addProperty("OrgName", "鲜果坊");
        o.addProperty("ProductCode", 30001);
        o.addProperty("ProductName", "测试果" + code);
        o.addProperty("ProductSpec", "1斤");
        o.addProperty("UnitPrice", 20);
        o.addProperty("Qty", 2);
        o.addProperty("Postage", 0);
        o.addProperty("TotalPrice", 40);
        o.addProperty("Status", status);
        o.addProperty("UserName", "张明");
        o.addProperty("UserTel", "13800000001");
        o.addProperty("Address", "科技园路1号");
        o.addProperty("OrderTime", now);
        // The deadline is three days after now, at 86400000 ms per day.
        o.addProperty("Deadline", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L * 3)));
        // The status sets which timestamps exist: 201 and above get PayTime, and 301 and above
        // also get shipping data. For example, addOrder(202) is paid but has no shipment.
        if (status >= 201) {
            o.addProperty("PayTime", now);
        }
        if (status >= 301) {
            o.addProperty("ShipTime", now);
            o.addProperty("ShippingName", "顺丰速运");
            o.addProperty("ShippingNo", "SF" + code);
        }
        o.add("Appeals", new JsonArray());
        // The returned object is the one held in the state array, so tests read the server's later
        // changes through it.
        TestBackend.start().state().getAsJsonArray("mailOrders").add(o);
        return o;
    }

    static String name(JsonObject order) {
        return order.get("ProductName").getAsString();
    }

    /** How many of the seed buyer's orders the server holds in the tab. */
    private static int count(int tab) {
        // Statuses are grouped into tabs by integer division, but 508 is left out even though 508
        // / 100 is 5; so 501 counts for tab 5 and 508 does not.
        int n = 0;
        for (com.google.gson.JsonElement e : TestBackend.start().state().getAsJsonArray("mailOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("UserCode").getAsLong() == 10001 && o.get("Status").getAsInt() / 100 == tab
                    && o.get("Status").getAsInt() != 508) {
                n++;
            }
        }
        return n;
    }

    /** The order list on the given tab, as other screens (the order confirmation, messages) open it. */
    static MailOrderHomeActivity open(int tab) {
        // The tag_mail_order_type extra chooses the starting tab, which is the way the named
        // screens launch the list.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MailOrderHomeActivity.class);
        intent.putExtra("tag_mail_order_type", tab);
        MailOrderHomeActivity home = Robolectric.buildActivity(MailOrderHomeActivity.class, intent).setup().get();
        later();
        return home;
    }

    /** Lets the lists' delayed first load (half a second) run and answer, and page changes end. */
    public static void later() {
        // Runs pending work first, then moves the clock 600 ms, which is 100 ms past the delayed
        // load.
        Screens.settle();
        Screens.later(600);
    }

    /** Runs the pagers' page-change animations to their end (no frames are drawn here). */
    public static void endPaging(View view) {
        // Stepping the scroller by hand stands in for drawn frames; the recursion below reaches
        // nested pagers as well.
        if (view instanceof android.support.v4.view.ViewPager) {
            view.computeScroll();
            view.computeScroll();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endPaging(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Starts the activity the given one asked for. */
    public static Activity start(Activity from) {
        // Fails with the source screen's name when no start was recorded, instead of failing later
        // on a null activity.
        Activity activity = Screens.follow(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), activity);
        later();
        return activity;
    }

    /** Hands the finished activity's result back to the one that started it. */
    public static void back(Activity to, Activity finished) {
        // The finished activity's own intent is passed as the request, with the result code and
        // data it set.
        Shadows.shadowOf(to).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        later();
        // Pagers are settled afterwards because a result can switch the caller to another tab.
        endPaging(to.getWindow().getDecorView());
    }

    public static void tapInRow(Activity activity, String rowText, String button) {
        // Searching only inside the row found by rowText keeps a button with the same label in
        // another row from being tapped.
        View found = Screens.find(Screens.rowOf(activity, rowText), button);
        assertNotNull(button + " in row " + rowText, found);
        found.performClick();
        Screens.settle();
    }

    public static void tapInDialog(String text) {
        // Uses the most recently shown dialog, so it must be called right after the tap that opens
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View found = Screens.find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " in dialog", found);
        found.performClick();
        Screens.settle();
    }
}
