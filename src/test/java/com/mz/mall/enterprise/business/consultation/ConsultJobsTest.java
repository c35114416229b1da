/*
 * Tests for consultations across two logins. A buyer leaves a question through the shop consult
 * page and the message page. The owner then lists it, opens it, replies, or swipes it away.
 * Activities are built directly by start, and intents captured from one screen are replayed into
 * the next. The assertions inspect the backend's "consults" array, where each consultation's Items
 * thread begins with the question. Consultations are found by question text, so each test uses its
 * own question. One test empties the mall's hotLines in place and restores them in a finally
 * block.
 */
package com.mz.mall.enterprise.business.consultation;

import static com.mz.mall.enterprise.productdetail.ProductJobsTest.login;
import static com.mz.mall.enterprise.productdetail.ProductJobsTest.toast;
import static com.mz.mall.enterprise.productdetail.ProductJobsTest.until;
import static com.mz.mall.enterprise.productdetail.ProductJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.enterprise.business.MallConsulationActivity;
import com.mz.mall.enterprise.business.MallUserMessageActivity;

import java.util.concurrent.Callable;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Job 3: a buyer leaves a question for a shop; the shop's owner lists it, reads it and replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class ConsultJobsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/**
	 * Matches only the first item of each thread, so replies added later do not affect the lookup.
	 * If two consultations share a question, the earlier one in the array wins. Returns null when
	 * none matches, which the swipe test relies on to prove deletion. The returned object is the
	 * element held in the state, so later reads of it see server changes.
	 */
	private static JsonObject consult(String question) {
		for (JsonElement e : TestBackend.start().state().getAsJsonArray("consults")) {
			JsonArray items = e.getAsJsonObject().getAsJsonArray("Items");
			if (items.get(0).getAsJsonObject().get("Content").getAsString().equals(question)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * setClass replaces any component the intent had and keeps its extras. A captured intent can
	 * therefore be replayed against the wanted class. setup() runs the lifecycle through resume.
	 */
	private static Activity start(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** The buyer asks the shop through its consult page: the merchant's and the service numbers, then the message page. */
	private static void ask(String question) {
		// ask always ends logged in as the buyer, so callers must log in again before acting as
		// the owner.
		login("13800000001", "abc123");
		Activity consult = start(MallConsulationActivity.class, new Intent().putExtra("consult_type", 1).putExtra("org_code", 20001L));
		// Waiting for the merchant's number means the consult page has loaded before its v8 click.
		waitFor(consult, "0755-26660001");
		consult.findViewById(R.id.v8).performClick();
		Intent next = Shadows.shadowOf(consult).getNextStartedActivity();
		// The intent started by the consult page is replayed, so the message page gets whatever
		// extras the consult page put on it.
		Activity message = start(MallUserMessageActivity.class, next);
		((EditText) message.findViewById(R.id.iz)).setText(question);
		message.findViewById(R.id.jc).performClick();
		// Waiting for the success toast means the consultation exists in the backend state once
		// ask returns.
		toast("留言成功，商家会尽快回复您");
	}

	/** Sends the typed reply and waits until it is sent (the input is cleared then). */
	private static void reply(Activity detail) {
		// The input is final so the anonymous Callable can read it. The caller must type a
		// non-empty reply first, or the empty-input condition holds at once and nothing is waited
		// for.
		final EditText input = (EditText) detail.findViewById(R.id.jp);
		detail.findViewById(R.id.jq).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return input.getText().length() == 0;
			}
		});
	}

	@Test
	public void aQuestionLeftForTheShopIsListedReadAndRepliedByItsOwner() {
		String question = "周日几点关门？";
		ask(question);
		// stored is the live state object, so its Items read at the end of the test include the
		// reply appended by the server.
		JsonObject stored = consult(question);
		assertEquals(20001, stored.get("OrgCode").getAsLong());
		assertEquals(10001, stored.get("UserCode").getAsLong());

		login("13800000002", "shop888");
		Activity list = start(BusinessConsultationActivity.class, new Intent());
		waitFor(list, question);
		Screens.tapText(list, question);
		Intent open = Shadows.shadowOf(list).getNextStartedActivity();
		// The list hands the consultation's CounselCode to the detail screen under
		// "counselcode_key".
		assertEquals(stored.get("CounselCode").getAsLong(), open.getLongExtra("counselcode_key", 0));
		Activity detail = start(BusinessConsultationDetailActivity.class, open);
		waitFor(detail, question);
		assertTrue(Screens.texts(detail).contains("13800000001"));
		// The question was asked from the shop page rather than from a product, so the detail
		// shows no product line.
		assertFalse(Screens.texts(detail).contains("来自商品："));
		((EditText) detail.findViewById(R.id.jp)).setText("晚上九点。");
		reply(detail);
		assertTrue(Screens.texts(detail).contains("晚上九点。"));
		JsonArray thread = stored.getAsJsonArray("Items");
		assertEquals("晚上九点。", thread.get(thread.size() - 1).getAsJsonObject().get("Content").getAsString());
		assertEquals(1, thread.get(thread.size() - 1).getAsJsonObject().get("Type").getAsInt());
	}

	@Test
	public void theOwnerSwipesAConsultationAwayAndItStaysGone() {
		String question = "能送到宝安吗？";
		ask(question);
		login("13800000002", "shop888");
		Activity list = start(BusinessConsultationActivity.class, new Intent());
		waitFor(list, question);
		// The row is dragged 240 px to the left. Then its a8p child is dragged by zero, which
		// presses it in place.
		View row = Screens.rowOf(list, question);
		Screens.drag(list, row, -240);
		Screens.drag(list, row.findViewById(R.id.a8p), 0);
		toast("已删除");
		// Waits 300 ms before checking both the backend state and the visible list.
		Screens.later(300);
		assertNull(consult(question));
		assertFalse(Screens.texts(list).contains(question));
		// A fresh list reloads from the backend, so the question's absence shows the deletion
		// happened on the server. "周末营业吗？" is a consultation the backend already holds, and it
		// serves as the sign that loading finished.
		Activity again = start(BusinessConsultationActivity.class, new Intent());
		waitFor(again, "周末营业吗？");
		assertFalse(Screens.texts(again).contains(question));
	}

	@Test
	public void theServiceLineRowIsTappedWhenTheMallListsNoLine() {
		// The array is emptied in place, so the backend itself sees no lines. deepCopy keeps the
		// entries for restoring.
		JsonArray lines = TestBackend.start().state().getAsJsonArray("hotLines");
		JsonArray kept = lines.deepCopy();
		while (lines.size() > 0) {
			lines.remove(0);
		}
		try {
			login("13800000001", "abc123");
			Activity consult = start(MallConsulationActivity.class, new Intent().putExtra("consult_type", 1).putExtra("org_code", 20001L));
			waitFor(consult, "0755-26660001");
			Screens.settle();
			consult.findViewById(R.id.va).performClick();
			// The page is expected to stay open when the tapped row has no line to use.
			assertFalse(consult.isFinishing());
		} finally {
			// The lines are appended to the emptied array, which puts back the same entries in
			// their original order.
			lines.addAll(kept);
		}
	}

	@Test
	public void anEmptyQuestionIsRefusedAndRepliesComeFiveMinutesApart() {
		login("13800000001", "abc123");
		Activity message = start(MallUserMessageActivity.class, new Intent().putExtra("consult_type", 1).putExtra("org_code", 20001L));
		// A question made only of spaces must add nothing, so the count is taken before sending
		// it.
		int before = TestBackend.start().state().getAsJsonArray("consults").size();
		((EditText) message.findViewById(R.id.iz)).setText("   ");
		message.findViewById(R.id.jc).performClick();
		toast("请输入留言内容");
		assertEquals(before, TestBackend.start().state().getAsJsonArray("consults").size());

		String question = "可以开发票吗？";
		ask(question);
		login("13800000002", "shop888");
		Activity detail = start(BusinessConsultationDetailActivity.class,
				new Intent().putExtra("counselcode_key", consult(question).get("CounselCode").getAsLong()));
		waitFor(detail, question);
		((EditText) detail.findViewById(R.id.jp)).setText("可以。");
		// The first reply goes through. The second, sent right after, is refused with the
		// five-minute toast. Items then holds two entries: the question and the first reply.
		reply(detail);
		((EditText) detail.findViewById(R.id.jp)).setText("电子发票。");
		detail.findViewById(R.id.jq).performClick();
		toast("请5分钟后再回复");
		assertEquals(2, consult(question).getAsJsonArray("Items").size());
	}
}
