/*
 * Covers the buyer's refund, return, return-shipment and appeal flows, using MailOrderJobsTest's
 * helpers to seed orders in a given status, open the list on a tab, and walk through screens and
 * dialogs. Each test checks the order object in the backend state after a submit, such as its
 * status, its Refund object, its return shipping fields or its Appeals array. pick drives the
 * wheel picker dialogs, and photo supplies a file that stands in for the crop screen's output.
 */
package com.mz.mall.mine.mailorder;

import static com.mz.mall.mine.mailorder.MailOrderJobsTest.addOrder;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.back;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.later;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.name;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.open;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.start;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.tapInDialog;
import static com.mz.mall.mine.mailorder.MailOrderJobsTest.tapInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.platform.widget.datapicker.WheelView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2 of the buyer's mail orders: refund and return, the return shipment, cancelling a refund, appeals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MailOrderRefundJobsTest {

    /**
     * Gives photo a fresh file that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void login() {
        Screens.login("13800000001", "abc123");
    }

    @Test
    public void refundAndReturnAreAskedWithAReasonAndAComment() {
        // A 202 order is refunded from tab 2, but the shipped 301 order must be returned from the
        // tab opened by ld.
        JsonObject unshipped = addOrder(202);
        JsonObject shipped = addOrder(301);
        MailOrderHomeActivity home = open(2);
        tapInRow(home, name(unshipped), "申请退款");
        Activity refund = start(home);
        refund.findViewById(R.id.kf).performClick();
        pick(1);
        refund.findViewById(R.id.km).performClick();
        later();
        // Picking wheel row 1 sends ReasonCode 2, and ReturnAmount is the whole 40, which is
        // UnitPrice 20 times Qty 2 from addOrder.
        assertEquals(203, unshipped.get("Status").getAsInt());
        assertEquals(2, unshipped.getAsJsonObject("Refund").get("ReasonCode").getAsInt());
        assertEquals(40.0, unshipped.getAsJsonObject("Refund").get("ReturnAmount").getAsDouble(), 0.001);
        back(home, refund);

        home.findViewById(R.id.ld).performClick();
        later();
        MailOrderJobsTest.endPaging(home.getWindow().getDecorView());
        tapInRow(home, name(shipped), "申请退货");
        Activity ret = start(home);
        // Submitting with no comment only shows the R.string.nt toast, and the order stays at 301.
        ret.findViewById(R.id.km).performClick();
        later();
        assertEquals(ret.getString(R.string.nt), ShadowToast.getTextOfLatestToast());
        assertEquals(301, shipped.get("Status").getAsInt());
        ((EditText) ret.findViewById(R.id.kk)).setText("屏幕有划痕");
        ret.findViewById(R.id.km).performClick();
        later();
        assertEquals(401, shipped.get("Status").getAsInt());
        assertEquals("屏幕有划痕", shipped.getAsJsonObject("Refund").get("Comment").getAsString());
        back(home, ret);
        assertTrue(home.findViewById(R.id.li).isSelected());
        assertTrue(Screens.texts(home).contains(name(shipped)));
    }

    @Test
    public void theReturnShipmentIsEnteredAndARefundCancelled() {
        // A 402 order is asked for its return shipment: submitting without a company shows the
        // R.string.nm toast, and wheel row 1 gives 中通快递.
        JsonObject agreed = addOrder(402);
        MailOrderHomeActivity home = open(4);
        tapInRow(home, name(agreed), "寄回商品");
        Activity shipment = start(home);
        shipment.findViewById(R.id.ls).performClick();
        assertEquals(shipment.getString(R.string.nm), ShadowToast.getTextOfLatestToast());
        shipment.findViewById(R.id.lp).performClick();
        pick(1);
        ((EditText) shipment.findViewById(R.id.lr)).setText("ZT20240601");
        shipment.findViewById(R.id.ls).performClick();
        later();
        assertEquals(404, agreed.get("Status").getAsInt());
        assertEquals("中通快递", agreed.get("ReturnShippingName").getAsString());
        assertEquals("ZT20240601", agreed.get("ReturnShippingNo").getAsString());

        // The Refund object with PrevStatus is set before the list opens because the list reads it
        // on load; cancelling then returns the order to PrevStatus 301.
        JsonObject asked = addOrder(302);
        JsonObject refund = new JsonObject();
        refund.addProperty("Type", 2);
        refund.addProperty("PrevStatus", 301);
        asked.add("Refund", refund);
        MailOrderHomeActivity receiving = open(3);
        tapInRow(receiving, name(asked), "取消退款");
        tapInDialog("确定");
        later();
        assertEquals(301, asked.get("Status").getAsInt());
        assertEquals(receiving.getString(R.string.o0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAppealIsSentWithTextAndAPictureThenAddedTo() throws Exception {
        // For a 403 order, the appeal needs confirming in a dialog before its screen opens.
        JsonObject refused = addOrder(403);
        MailOrderHomeActivity home = open(4);
        tapInRow(home, name(refused), "申诉");
        tapInDialog("确定");
        Activity appeal = start(home);
        GridView pictures = (GridView) appeal.findViewById(R.id.kq);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        // The crop intent is taken from the recorded start-for-result, so the reply reaches the
        // same request.
        Intent crop = Shadows.shadowOf(appeal).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(appeal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("cropImagePath", photo()));
        later();
        // One picture added makes the grid's adapter count 2, while the sent appeal holds 1
        // picture.
        assertEquals(2, pictures.getAdapter().getCount());
        appeal.findViewById(R.id.lv).performClick();
        // Sending without text only shows the R.string.n7 toast.
        assertEquals(appeal.getString(R.string.n7), ShadowToast.getTextOfLatestToast());
        ((EditText) appeal.findViewById(R.id.ko)).setText("商家拒绝退货但商品有质量问题");
        appeal.findViewById(R.id.lv).performClick();
        later();
        assertEquals(405, refused.get("Status").getAsInt());
        JsonObject sent = refused.getAsJsonArray("Appeals").get(0).getAsJsonObject();
        assertEquals("商家拒绝退货但商品有质量问题", sent.get("Content").getAsString());
        assertEquals(1, sent.getAsJsonArray("Pictures").size());
        back(home, appeal);

        tapInRow(home, name(refused), "查看申诉");
        Activity progress = start(home);
        assertTrue(Screens.texts(progress).contains("商家拒绝退货但商品有质量问题"));
        progress.findViewById(R.id.yi).performClick();
        Activity add = start(progress);
        ((EditText) add.findViewById(R.id.ko)).setText("补充：附上检测报告");
        add.findViewById(R.id.ke).performClick();
        later();
        // The added text becomes a second entry in Appeals, which the progress screen then lists.
        assertEquals(2, refused.getAsJsonArray("Appeals").size());
        back(progress, add);
        assertTrue(Screens.texts(progress).contains("补充：附上检测报告"));
    }

    /** Turns the picker's wheel to the row and confirms, as the user does. */
    private static void pick(int row) {
        // Works on the latest dialog, so it must follow the tap that opens the picker; rows start
        // at 0, so pick(1) is the second row.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.xh)).setCurrentItem(row);
        picker.findViewById(R.id.xg).performClick();
        Screens.settle();
    }

    /** A photo file as the crop screen leaves it. */
    private String photo() throws Exception {
        // Writes a short fixed byte sequence to the file and returns its absolute path as the crop
        // result's cropImagePath.
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9});
        }
        return file.getAbsolutePath();
    }
}
