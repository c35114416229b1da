package com.mz.mall.mine.collectads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@Test
	public void explore() {
		Screens.login("13800000001", "abc123");
		Activity a = Robolectric.buildActivity(AdvertCollectActivity.class).setup().get();
		Screens.later(600);
		Screens.print(a);
		Screens.tapRow(a, "有机蓝莓 4盒");
		System.out.println(Shadows.shadowOf(a).getNextStartedActivity());
		Screens.tapRow(a, "西湖龙井 250g");
		System.out.println(Shadows.shadowOf(a).getNextStartedActivity());
		Screens.tapText(a, "店铺");
		Screens.endPageTurns(a);
		Screens.later(600);
		Screens.print(a);
	}
}
