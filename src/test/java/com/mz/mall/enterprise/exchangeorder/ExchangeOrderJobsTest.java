/*
 * Tests for the merchant's exchange (pick-up) order screens, reached from BusinessmanActivity
 * through the exchange-order entry. The owner logs in before each test. Each test seeds orders by
 * cloning stored order 70005 with a fresh code, name and status and appending the clone to the
 * backend's exchangeOrders. An order is confirmed either by feeding CaptureActivity's camera a
 * generated QR preview frame or by typing the code into a dialog. The detail activity is then
 * built from the intent the home screen started. Its confirm click changes the seeded JsonObject
 * in place, and the tests assert on that object. BackOffice.answered or load follows each step
 * that sends a request.
 */
package com.mz.mall.enterprise.exchangeorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.enterprise.BackOffice;
import com.mz.mall.enterprise.productmgr.BusinessmanActivity;
import com.mz.platform.zxing.CaptureActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Exchange (pick-up) orders at the shop: the pick-up point, the tabs, confirming a buyer's order by its code. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeOrderJobsTest {

    /**
     * Next order code to hand out, starting at 71000. It is static and incremented under the class
     * lock, so every seeded order in the JVM gets a distinct code.
     */
    private static long next = 71000;

    @Before
    public void owner() {
        Screens.login("13800000002", "shop888");
    }

    /** A buyer's exchange order at the owner's shop in the given status, shaped as the server stores them. */
    private static JsonObject order(int status, String name) {
        // The clone keeps the stored order's other fields. Changing the copy leaves order 70005
        // itself untouched.
        JsonObject o = BackOffice.stored("exchangeOrders", "OrderCode", 70005).deepCopy();
        synchronized (ExchangeOrderJobsTest.class) {
            o.addProperty("OrderCode", next++);
        }
        o.addProperty("ProductName", name);
        o.addProperty("Status", status);
        // newest first in the lists
        o.addProperty("OrderTime", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()));
        TestBackend.start().state().getAsJsonArray("exchangeOrders").add(o);
        return o;
    }

    private static Activity exchangeHome() {
        Activity home = Robolectric.buildActivity(BusinessmanActivity.class,
                new Intent().putExtra("where_from", 1).putExtra("org_tittle", 2)).setup().get();
        Screens.tapText(home, "兑换订单");
        return BackOffice.follow(home);
    }

    /** A camera preview frame (NV21) of the camera's preview size showing a QR code of the text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes.
        // For a 640x480 preview that is 307200 + 153600 = 460800 bytes, and the 200x200 code would
        // sit at left 220, top 140.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Filling with 128 first leaves the chroma neutral. The loop below only rewrites luma: 0
        // for a dark module and 255 for everything else.
        Arrays.fill(nv21, (byte) 128);
        int left = (size.width - 200) / 2, top = (size.height - 200) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + 200 && y >= top && y < top + 200 && qr.get(x - left, y - top);
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void confirmAnExchangeByScanningTheBuyersCode() throws Exception {
        JsonObject o = order(201, "扫码兑换的月卡");
        Activity home = exchangeHome();
        assertTrue(Screens.texts(home).contains("兑换点：鲜果坊科技园店"));
        assertTrue(Screens.texts(home).contains("扫码兑换的月卡"));

        Screens.tapText(home, "扫码兑换");
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // A tiny frame with no code must not finish the capture screen. Only the real code frame
        // does.
        shadowOf(camera).invokePreviewCallback(new byte[16]);
        assertTrue(!capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(camera, o.get("OrderCode").getAsString()));
        assertTrue(capture.isFinishing());
        // Each activity here was built on its own, so the capture result is handed to the home
        // screen by hand.
        shadowOf(home).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        BackOffice.answered();

        // Once the scan result arrives, the home screen starts the order detail for a result. Its
        // intent is taken and built here.
        ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        Activity detail = Robolectric.buildActivity(ExchangeOrderDetailActivity.class, open.intent).setup().get();
        BackOffice.load();
        assertTrue(Screens.texts(detail).contains("扫码兑换的月卡"));
        detail.findViewById(R.id.h0).performClick();
        BackOffice.answered();
        // The confirmed order moves from 201 to 501. ExchangeType is 1 for a scanned code and 2
        // for a typed one, as the last test shows.
        assertEquals(501, o.get("Status").getAsInt());
        assertEquals(1, o.get("ExchangeType").getAsInt());
        assertEquals(50001, o.get("AddrCode").getAsLong());
        assertEquals(detail.getString(R.string.qt), ShadowToast.getTextOfLatestToast());

        // The detail's result is returned to home. The test then expects the confirmed order to be
        // listed after the reload.
        shadowOf(home).receiveResult(open.intent, shadowOf(detail).getResultCode(), null);
        BackOffice.load();
        // the pager's smooth turn to the "done" page runs on drawn frames, which are not drawn here
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.hm)).computeScroll();
        assertTrue(Screens.texts(home).contains("扫码兑换的月卡"));
    }

    @Test
    public void everyTabListsItsOrdersAndARowStillOpensAfterTheWalk() {
        // One order per status. AddrCode is added to the 501 order like the one a confirmation
        // sets.
        order(101, "待付款的果篮");
        order(201, "待兑换的果篮");
        order(501, "已兑换的果篮").addProperty("AddrCode", 50001);
        order(504, "已取消的果篮");
        Activity home = exchangeHome();
        assertTrue(Screens.texts(home).contains("待兑换的果篮"));
        // the tabs beside the first one, a tab two away, and back
        for (String[] tab : new String[][] { { "待付款", "待付款的果篮" }, { "已取消", "已取消的果篮" },
                { "已完成", "已兑换的果篮" }, { "待付款", "待付款的果篮" } }) {
            Screens.tapText(home, tab[0]);
            BackOffice.load();
            assertTrue(tab[0], Screens.texts(home).contains(tab[1]));
        }
        // After walking through the tabs, a row of the first revisited tab must still open the
        // detail screen.
        BackOffice.tapRow(home, "待付款的果篮");
        assertEquals(ExchangeOrderDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types the code in the manual dialog and opens what the lookup found. */
    private static Activity typeCode(Activity home, String code) {
        // The typed code goes into the newest dialog. After the lookup answers, the detail intent
        // the home screen started is built and loaded.
        Screens.tapText(home, "输入兑换码");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.h5)).setText(code);
        dialog.findViewById(R.id.h9).performClick();
        BackOffice.answered();
        Activity detail = Robolectric.buildActivity(ExchangeOrderDetailActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        BackOffice.load();
        return detail;
    }

    @Test
    public void typedCodeConfirmsAndAnEmptyOrUnpaidOneIsRefused() {
        JsonObject paid = order(201, "输码兑换的月卡");
        JsonObject unpaid = order(101, "未付款的月卡");
        Activity home = exchangeHome();

        Screens.tapText(home, "输入兑换码");
        // Confirming with nothing typed shows the r_ toast. The dialog is then dismissed before
        // typeCode opens a new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.h9).performClick();
        assertEquals(home.getString(R.string.r_), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        Activity detail = typeCode(home, unpaid.get("OrderCode").getAsString());
        detail.findViewById(R.id.h0).performClick();
        BackOffice.answered();
        // An unpaid order keeps status 101, and the server's refusal text is shown as a toast.
        assertEquals(101, unpaid.get("Status").getAsInt());
        assertEquals("该订单尚未付款", ShadowToast.getTextOfLatestToast());

        detail = typeCode(home, paid.get("OrderCode").getAsString());
        detail.findViewById(R.id.h0).performClick();
        BackOffice.answered();
        assertEquals(501, paid.get("Status").getAsInt());
        assertEquals(2, paid.get("ExchangeType").getAsInt());
    }
}
