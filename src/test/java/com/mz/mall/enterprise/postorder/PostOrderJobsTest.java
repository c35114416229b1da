/*
 * Tests for the merchant's mail-order screens: merchant home, the mail-order tabs, a sub-status
 * list, and the action form for shipping, cancelling, returns, refunds and appeals. The owner logs
 * in before each test. Each test seeds an order by cloning stored mail order 80001 with a fresh
 * code, name and status. Form actions change that object in the backend state, and the tests read
 * it back with status(). Statuses are three-digit sub-statuses whose hundreds digit is the tab
 * number, for example 201 under tab 2. count() relies on this to predict the numbers the screens
 * show.
 */
package com.mz.mall.enterprise.postorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.enterprise.BackOffice;
import com.mz.mall.enterprise.productmgr.BusinessmanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Mail orders the merchant ships: from the merchant home to the tabs, a status's list and the action form. */
@RunWith(RobolectricTestRunner.class)
public class PostOrderJobsTest {

    /**
     * Next order code, starting at 81000. It is incremented under the class lock so that seeded
     * codes never repeat.
     */
    private static long next = 81000;

    @Before
    public void owner() {
        Screens.login("13800000002", "shop888");
    }

    /** A mail order of the owner's shop in the given status, shaped as the server stores them. */
    private static JsonObject order(int status, String name) {
        // The clone keeps the stored order's other fields, including its OrgCode. Order 80001
        // itself stays unchanged.
        JsonObject o = BackOffice.stored("mailOrders", "OrderCode", 80001).deepCopy();
        synchronized (PostOrderJobsTest.class) {
            o.addProperty("OrderCode", next++);
        }
        o.addProperty("ProductName", name);
        o.addProperty("Status", status);
        TestBackend.start().state().getAsJsonArray("mailOrders").add(o);
        return o;
    }

    /** The list of one sub-status, opened as the merchant does: merchant home, mail orders, the tab, the row. */
    private static Activity list(int tab, int row) {
        Activity home = Robolectric.buildActivity(BusinessmanActivity.class,
                new Intent().putExtra("where_from", 1).putExtra("org_tittle", 2)).setup().get();
        Screens.tapText(home, "邮寄订单");
        Activity orders = BackOffice.follow(home);
        orders.findViewById(tab).performClick();
        BackOffice.load();
        BackOffice.shown(orders, row).performClick();
        return BackOffice.follow(orders);
    }

    private static int status(JsonObject order) {
        return order.get("Status").getAsInt();
    }

    /** How many of the owner's shop's mail orders are in that status (a tab: 1-5; a sub-status: 101-508). */
    private static int count(int status) {
        int n = 0;
        for (com.google.gson.JsonElement e : TestBackend.start().state().getAsJsonArray("mailOrders")) {
            JsonObject o = e.getAsJsonObject();
            int s = o.get("Status").getAsInt();
            if (o.get("OrgCode").getAsLong() == 20001 && !o.has("OrgDeleted") && (s == status || s / 100 == status)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void shipAnOrderWithCompanyAndNumber() {
        JsonObject o = order(201, "待发的礼盒");
        Activity home = Robolectric.buildActivity(BusinessmanActivity.class,
                new Intent().putExtra("where_from", 1).putExtra("org_tittle", 2)).setup().get();
        Screens.tapText(home, "邮寄订单");
        Activity orders = BackOffice.follow(home);
        // The expected numbers are computed from the state rather than fixed. They therefore
        // include every order seeded earlier in the same JVM.
        assertEquals("" + count(2), ((TextView) orders.findViewById(R.id.r5)).getText().toString());
        assertEquals("" + count(4), ((TextView) orders.findViewById(R.id.ra)).getText().toString());
        orders.findViewById(R.id.r4).performClick();
        BackOffice.load();
        // The number read through reflection is compared with the 201 count in the state.
        assertEquals("" + count(201), ReflectionHelpers.getField(BackOffice.shown(orders, R.id.ys), "text").toString());
        BackOffice.shown(orders, R.id.yp).performClick();
        Activity list = BackOffice.follow(orders);
        BackOffice.tapInRow(list, "待发的礼盒", R.id.su);
        Activity form = BackOffice.follow(list);
        form.findViewById(R.id.rz).performClick();
        // The xg click in the company dialog decides the company. The test then expects 顺丰速运 to be
        // stored as ShippingName.
        ShadowDialog.getLatestDialog().findViewById(R.id.xg).performClick();
        ((EditText) form.findViewById(R.id.s2)).setText("SF123456789");
        form.findViewById(R.id.se).performClick();
        BackOffice.answered();
        // Shipping with a company and a number moves the order from 201 to 301 and stores both
        // values.
        assertEquals(301, status(o));
        assertEquals("顺丰速运", o.get("ShippingName").getAsString());
        assertEquals("SF123456789", o.get("ShippingNo").getAsString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void shippingNeedsACompanyAndANumber() {
        JsonObject o = order(202, "缺单号的礼盒");
        Activity list = list(R.id.r4, R.id.yu);
        BackOffice.tapInRow(list, "缺单号的礼盒", R.id.su);
        Activity form = BackOffice.follow(list);
        // Submitting with no company shows ta. Submitting with a company but no number shows tb.
        // After any request finishes, the order still has status 202.
        form.findViewById(R.id.se).performClick();
        assertEquals(form.getString(R.string.ta), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rz).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xg).performClick();
        form.findViewById(R.id.se).performClick();
        assertEquals(form.getString(R.string.tb), ShadowToast.getTextOfLatestToast());
        BackOffice.answered();
        assertEquals(202, status(o));
    }

    @Test
    public void cancelWithAReasonClosesTheOrder() {
        JsonObject o = order(201, "要取消的礼盒");
        Activity list = list(R.id.r4, R.id.yp);
        BackOffice.tapInRow(list, "要取消的礼盒", R.id.ss);
        Activity form = BackOffice.follow(list);
        // A cancel without a reason shows ti. The reason picked in the dialog is stored as
        // CancelReason, and the typed text as Comment, once the status becomes 503.
        form.findViewById(R.id.se).performClick();
        assertEquals(form.getString(R.string.ti), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.s4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xg).performClick();
        ((EditText) form.findViewById(R.id.s6)).setText("库存不足");
        form.findViewById(R.id.se).performClick();
        BackOffice.answered();
        assertEquals(503, status(o));
        assertEquals("商品缺货", o.get("CancelReason").getAsString());
        assertEquals("库存不足", o.get("Comment").getAsString());
    }

    @Test
    public void agreeOrRefuseAReturn() {
        JsonObject agreed = order(401, "同意退货的礼盒");
        JsonObject refused = order(401, "拒绝退货的礼盒");
        Activity list = list(R.id.r_, R.id.yp);
        // Agreeing to a return goes through a confirm dialog and moves 401 to 402. Refusing goes
        // through a form that needs a reason (tm) and moves 401 to 403.
        BackOffice.tapInRow(list, "同意退货的礼盒", R.id.su);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        BackOffice.answered();
        assertEquals(402, status(agreed));

        BackOffice.tapInRow(list, "拒绝退货的礼盒", R.id.ss);
        Activity form = BackOffice.follow(list);
        form.findViewById(R.id.se).performClick();
        assertEquals(form.getString(R.string.tm), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.s9)).setText("商品已拆封");
        form.findViewById(R.id.se).performClick();
        BackOffice.answered();
        assertEquals(403, status(refused));
        // The refusal reason is expected to be found in the order's Appeals.
        assertTrue(refused.get("Appeals").toString().contains("商品已拆封"));
    }

    @Test
    public void appealAClosedOrderOnce() {
        JsonObject o = order(501, "要申诉的礼盒");
        Activity list = list(R.id.rc, R.id.yp);
        BackOffice.tapInRow(list, "要申诉的礼盒", R.id.ss);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        BackOffice.answered();
        assertEquals(1, o.getAsJsonArray("Appeals").size());
        // A second appeal on the same closed order is refused by the server, and Appeals keeps a
        // single entry.
        BackOffice.tapInRow(list, "要申诉的礼盒", R.id.ss);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        BackOffice.answered();
        assertEquals("该订单已发起过申诉", ShadowToast.getTextOfLatestToast());
        assertEquals(1, o.getAsJsonArray("Appeals").size());
    }

    @Test
    public void agreeToARefund() {
        JsonObject o = order(404, "同意退款的礼盒");
        Activity list = list(R.id.r_, R.id.z4);
        BackOffice.tapInRow(list, "同意退款的礼盒", R.id.su);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        BackOffice.answered();
        // Agreeing to a refund moves the order from 404 to 507.
        assertEquals(507, status(o));
    }

    /** Refusing a refund: an appeal with a reason and a picture the merchant cropped and uploaded. */
    @Test
    public void appealARefundWithAPicture() throws Exception {
        JsonObject o = order(404, "带图申诉的礼盒");
        Activity list = list(R.id.r_, R.id.z4);
        BackOffice.tapInRow(list, "带图申诉的礼盒", R.id.ss);
        Activity form = BackOffice.follow(list);
        android.widget.GridView grid = (android.widget.GridView) form.findViewById(R.id.sd);
        // The grid's last cell, at count - 1 whatever the count, starts the picture pick for a
        // result.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent crop = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        java.io.File picture = java.io.File.createTempFile("crop", ".jpg");
        java.nio.file.Files.write(picture.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9 });
        // The crop result is delivered straight to the form with the path of a temporary file, so
        // no crop screen runs.
        Shadows.shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropImagePath", picture.getPath()));
        // Waits for the request the returned picture starts before the reason is typed.
        BackOffice.answered();
        ((EditText) form.findViewById(R.id.sb)).setText("买家未退回商品");
        form.findViewById(R.id.se).performClick();
        BackOffice.answered();
        assertEquals(405, status(o));
        JsonObject appeal = o.getAsJsonArray("Appeals").get(o.getAsJsonArray("Appeals").size() - 1).getAsJsonObject();
        assertEquals("买家未退回商品", appeal.get("Content").getAsString());
        JsonObject pic = appeal.getAsJsonArray("Pictures").get(0).getAsJsonObject();
        // The appeal's PicId must resolve to a stored picture with Bytes, which shows the upload
        // reached the backend.
        assertTrue(BackOffice.stored("pictures", "PicId", pic.get("PicId").getAsLong()).has("Bytes"));
    }
}
