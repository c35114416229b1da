/*
 * Tests directed barter trades for merchant 20001 (鲜果坊): addTrade writes a trade into the backend
 * state, and the trades screen is opened on the sent or received list, with tabs and sub-tabs
 * clicked through. After each answer, the test reads the same trade object back, checking its
 * Status, comments, IsCanDelay flag or LogList. Counterparts get unique names, and org returns
 * that name so tapInRow can find the row. count recomputes the tab badges from state with
 * inclusive status ranges, so trades added by earlier tests are counted too.
 */
package com.mz.mall.mine.orientedbartermsg;

import static com.mz.mall.mine.mailorder.MailOrderJobsTest.back;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.endPaging;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.later;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.start;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.tapInDialog;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.tapInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;
import com.mz.mall.mine.setting.PaymentDialogActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: directed barter trades, sent and received, of the seed merchant 鲜果坊 (20001). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrientedBarterJobsTest {

    /**
     * Static counter shared by all tests, giving codes 3900001, 3900002, ... and counterpart names
     * to match.
     */
    private static int next = 0;

    @Before
    public void login() {
        // Logs in as the merchant; addTrade and count key on its shop code 20001.
        Screens.login("13800000002", "shop888");
    }

    @Test
    public void merchantHomeOpensSentTradesWithCountsTabsAndEndedSubTabs() {
        JsonObject cancelled = addTrade(true, 502);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        Screens.tapText(main, "我的");
        main.findViewById(R.id.a3m).performClick();
        Activity merchant = start(main);
        merchant.findViewById(R.id.d9).performClick();
        OrientedBarterTradeActivity trades = (OrientedBarterTradeActivity) start(merchant);
        assertEquals(String.valueOf(count(101, 101)), text(trades, R.id.a8y));
        assertEquals(String.valueOf(count(401, 404)), text(trades, R.id.a9_));
        assertEquals(String.valueOf(count(501, 507)), text(trades, R.id.a9d));

        trades.findViewById(R.id.a9c).performClick();
        later();
        endPaging(trades.getWindow().getDecorView());
        trades.findViewById(R.id.a_a).performClick();
        later();
        endPaging(trades.getWindow().getDecorView());
        assertEquals(trades.getString(R.string.a1a), text(trades, R.id.w7));
        assertTrue(Screens.texts(trades).contains(cancelled.get("ToOrgName").getAsString()));
        // The back key is sent straight to the activity; the test checks that the screen is still
        // not finishing afterwards.
        trades.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        later();
        assertFalse(trades.isFinishing());
    }

    @Test
    public void sentTradesAreCommentedCancelledDelayedPaidAndConfirmed() {
        JsonObject offered = addTrade(true, 101);
        JsonObject toConfirm = addTrade(true, 201);
        JsonObject toPay = addTrade(true, 401);
        JsonObject ended = addTrade(true, 501);
        OrientedBarterTradeActivity trades = open(BarterTabConstants.TAB_TYPE_SENT);
        tapInRow(trades, org(offered), trades.getString(R.string.a0t));
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.a8u)).setText("价格没谈拢");
        comment.findViewById(R.id.a8w).performClick();
        later();
        // The comment typed in the dialog is stored as FromComment because this side sent the
        // trade.
        assertEquals(502, offered.get("Status").getAsInt());
        assertEquals("价格没谈拢", offered.get("FromComment").getAsString());

        tab(trades, R.id.a91);
        tapInRow(trades, org(toConfirm), trades.getString(R.string.a0q));
        tapInDialog(trades.getString(R.string.gz));
        later();
        assertEquals(301, toConfirm.get("Status").getAsInt());

        tab(trades, R.id.a99);
        tapInRow(trades, org(toPay), trades.getString(R.string.a0y));
        later();
        // Once the delay is used, IsCanDelay is false in the state.
        assertFalse(toPay.get("IsCanDelay").getAsBoolean());
        tapInRow(trades, org(toPay), trades.getString(R.string.a0x));
        PaymentDialogActivity pay = (PaymentDialogActivity) start(trades);
        EditText password = (EditText) pay.findViewById(R.id.po);
        password.setText("123456");
        later();
        // For this merchant, 123456 is the wrong pay password and 888888 is accepted.
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        password.setText("888888");
        later();
        assertEquals(402, toPay.get("Status").getAsInt());
        back(trades, pay);

        tab(trades, R.id.a9c);
        trades.findViewById(R.id.a_6).performClick();
        later();
        endPaging(trades.getWindow().getDecorView());
        tapInRow(trades, org(ended), trades.getString(R.string.a0w));
        tapInDialog(trades.getString(R.string.gz));
        later();
        JsonArray log = ended.getAsJsonArray("LogList");
        // Confirming an ended trade adds 卖方已确认 as the last LogList entry, after the one addTrade
        // seeded.
        assertEquals("卖方已确认", log.get(log.size() - 1).getAsJsonObject().get("Desc").getAsString());
    }

    @Test
    public void aDelayedTradeOncePaidNoLongerShowsItsDelay() {
        JsonObject toPay = addTrade(true, 401);
        OrientedBarterTradeActivity trades = open(BarterTabConstants.TAB_TYPE_SENT);
        tab(trades, R.id.a99);
        tapInRow(trades, org(toPay), trades.getString(R.string.a0y));
        later();
        // After the delay, the row carries the R.string.a0z text, and it must be gone once the
        // trade is paid and the tab reloaded.
        assertNotNull(Screens.find(Screens.rowOf(trades, org(toPay)), trades.getString(R.string.a0z)));
        tapInRow(trades, org(toPay), trades.getString(R.string.a0x));
        PaymentDialogActivity pay = (PaymentDialogActivity) start(trades);
        ((EditText) pay.findViewById(R.id.po)).setText("888888");
        later();
        back(trades, pay);
        tab(trades, R.id.a99);
        assertEquals(402, toPay.get("Status").getAsInt());
        assertNull(Screens.find(Screens.rowOf(trades, org(toPay)), trades.getString(R.string.a0z)));
    }

    @Test
    public void aReceivedOfferShowsItsDetailAndLogAndIsAnswered() {
        // On a received offer, the aad button opens the detail, whose log shows addTrade's first
        // entry.
        JsonObject offer = addTrade(false, 101);
        OrientedBarterTradeActivity trades = open(BarterTabConstants.TAB_TYPE_RECEIVED);
        Screens.rowOf(trades, org(offer)).findViewById(R.id.aad).performClick();
        Activity detail = start(trades);
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.contains("卖方发起交换"));
        detail.findViewById(R.id.a9w).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.a8u)).setText("谢谢，暂不需要");
        comment.findViewById(R.id.a8w).performClick();
        later();
        // Refusing with a comment gives status 503, closes the detail, and returns the trades
        // screen to the tab view a9c.
        assertEquals(503, offer.get("Status").getAsInt());
        assertTrue(detail.isFinishing());
        back(trades, detail);
        assertTrue(trades.findViewById(R.id.a9c).isSelected());
        assertTrue(Screens.texts(trades).contains(org(offer)));
    }

    /** A new trade of 鲜果坊 with another shop, sent (鲜果坊 is From) or received, named uniquely. */
    private static JsonObject addTrade(boolean sent, int status) {
        // sent decides which side holds 20001; the other side is always 20002 with the unique name
        // 测试商家 plus the code.
        long code = 3900000 + (++next);
        JsonObject t = new JsonObject();
        t.addProperty("OrderCode", code);
        t.addProperty(sent ? "FromOrgCode" : "ToOrgCode", 20001);
        t.addProperty(sent ? "FromOrgName" : "ToOrgName", "鲜果坊");
        t.addProperty(sent ? "ToOrgCode" : "FromOrgCode", 20002);
        t.addProperty(sent ? "ToOrgName" : "FromOrgName", "测试商家" + code);
        t.addProperty("Status", status);
        t.addProperty("IsCanDelay", true);
        // FromAmount 120 equals the product's UnitPrice 40 times Qty 3.
        t.addProperty("FromAmount", 120);
        t.addProperty("ToAmount", 100);
        t.addProperty("FromBarterAdd", 0);
        t.addProperty("ToBarterAdd", 0);
        t.addProperty("FromComment", "");
        t.addProperty("ToComment", "");
        JsonArray products = new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("ProductName", "红心火龙果 5斤装");
        p.addProperty("ProductCode", 30001);
        p.addProperty("UnitPrice", 40);
        p.addProperty("Qty", 3);
        p.addProperty("ProductCategory", 1);
        p.addProperty("ProductSpec", "5斤装");
        products.add(p);
        t.add("FromProductList", products);
        // A deep copy keeps the two product lists as separate objects, so a change to one doesn't
        // show in the other.
        t.add("ToProductList", products.deepCopy());
        JsonArray log = new JsonArray();
        JsonObject first = new JsonObject();
        first.addProperty("Time", "2024-06-01 09:00:00");
        first.addProperty("Desc", "卖方发起交换");
        log.add(first);
        t.add("LogList", log);
        TestBackend.start().state().getAsJsonArray("barterTrades").add(t);
        return t;
    }

    private static String org(JsonObject trade) {
        String from = trade.get("FromOrgName").getAsString();
        // Returns the counterpart's unique name: ToOrgName for sent trades and FromOrgName for
        // received ones.
        return from.equals("鲜果坊") ? trade.get("ToOrgName").getAsString() : from;
    }

    /** How many sent trades of 鲜果坊 the server holds with a status in the range. */
    private static int count(int from, int to) {
        int n = 0;
        for (com.google.gson.JsonElement e : TestBackend.start().state().getAsJsonArray("barterTrades")) {
            JsonObject t = e.getAsJsonObject();
            int status = t.get("Status").getAsInt();
            // Only sent trades count, since received ones have FromOrgCode 20002; both bounds are
            // inclusive, so count(101, 101) matches status 101 alone.
            if (t.get("FromOrgCode").getAsLong() == 20001 && status >= from && status <= to) {
                n++;
            }
        }
        return n;
    }

    /** The trades screen as the merchant home opens it. */
    private static OrientedBarterTradeActivity open(int type) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrientedBarterTradeActivity.class);
        // key_trade_type picks the sent or the received list.
        intent.putExtra("key_trade_type", type);
        OrientedBarterTradeActivity trades = Robolectric.buildActivity(OrientedBarterTradeActivity.class, intent).setup().get();
        later();
        return trades;
    }

    private static void tab(Activity activity, int id) {
        // Waits for the load and the pager after the click so the new tab's rows can be read.
        activity.findViewById(id).performClick();
        later();
        endPaging(activity.getWindow().getDecorView());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
