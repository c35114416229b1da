package com.mz.mall.enterprise.postorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mail orders the merchant ships: from the merchant home to the tabs, a status's list and the action form. */
@RunWith(RobolectricTestRunner.class)
public class PostOrderJobsTest {

    private static long next = 81000;

    @Before
    public void owner() {
        Screens.login("13800000002", "shop888");
    }

    /** A mail order of the owner's shop in the given status, shaped as the server stores them. */
    private static JsonObject order(int status, String name) {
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

    @Test
    public void shipAnOrderWithCompanyAndNumber() {
        JsonObject o = order(201, "待发的礼盒");
        Activity list = list(R.id.r4, R.id.yp);
        BackOffice.tapInRow(list, "待发的礼盒", R.id.su);
        Activity form = BackOffice.follow(list);
        form.findViewById(R.id.rz).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xg).performClick();
        ((EditText) form.findViewById(R.id.s2)).setText("SF123456789");
        form.findViewById(R.id.se).performClick();
        BackOffice.answered();
        assertEquals(301, status(o));
        assertEquals("顺丰速运", o.get("ShippingName").getAsString());
        assertEquals("SF123456789", o.get("ShippingNo").getAsString());
        assertTrue(form.isFinishing());
    }
}
