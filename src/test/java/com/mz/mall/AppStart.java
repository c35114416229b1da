package com.mz.mall;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.mz.mall.main.GuidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app in its host as a user would. Starts the backend stand-in on loopback,
 * points the app at it, launches the manifest's launcher activity under Robolectric and prints each screen it
 * reaches with its visible texts: the guide, the three tabs, the login, the "mine" tab of the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        // the device's place (README: location), in Shenzhen where the seed's shops are, unless given
        boolean placed = System.getProperty("mall.location.lat") == null || System.getProperty("mall.location.lng") == null;
        if (placed) {
            System.setProperty("mall.location.lat", "22.54");
            System.setProperty("mall.location.lng", "113.95");
        }
        try {
            walk();
        } finally {
            if (placed) {
                System.clearProperty("mall.location.lat");
                System.clearProperty("mall.location.lng");
            }
        }
    }

    private void walk() {
        System.out.println("backend stand-in at " + TestBackend.start().baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mz.mall");
        Activity guide = Robolectric.buildActivity(GuidActivity.class, launcher).setup().get();
        Screens.settle();
        Screens.print(guide);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.a0z);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Screens.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        Activity main = Screens.follow(guide);
        Screens.print(main);
        for (String tab : new String[] {"分类", "我的"}) {
            Screens.tapText(main, tab);
            Screens.print(main);
        }
        Activity login = Screens.follow(main);
        if (login != null) {
            Screens.print(login);
            ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
            ((EditText) login.findViewById(R.id.login_password)).setText("abc123");
            login.findViewById(R.id.login_submit).performClick();
            Screens.settle();
            Screens.tapText(main, "首页");
            Screens.tapText(main, "我的");
            Screens.print(main);
        }
    }
}
