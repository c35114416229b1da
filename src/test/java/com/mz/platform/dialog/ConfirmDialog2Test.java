/*
 * Exercises ConfirmDialog2 on a bare Activity: the two buttons and their listeners, the three ways
 * its third int argument is read (title text, icon, style), the dismissible flag under back, and
 * the option-list constructor reporting a picked row. Each test builds its dialog, shows it,
 * clicks views found by id and then checks the listener calls and whether the dialog is still
 * showing.
 */
package com.mz.platform.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.mall.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The confirm dialog's buttons, its option list and what its third argument stands for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmDialog2Test {

	private Activity activity;

	@Before
	public void setUp() {
		// A plain Activity is enough as the dialog's context; the Config line swaps in a bare
		// Application, so the app's own startup does not run.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void buttonsCallTheirListenerAndClose() {
		final List<String> calls = new ArrayList<String>();
		// A string resource as the third argument becomes the title, as the dialog_title check
		// shows.
		ConfirmDialog2 dialog = new ConfirmDialog2(activity, "删除?", R.string.xc);
		dialog.setNegativeButton(R.string.picker_cancel, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				calls.add("negative");
			}
		});
		dialog.setPositiveButton(R.string.picker_ok, new ConfirmDialog2.ButtonListener() {
			@Override
			public void onClick() {
				calls.add("positive");
			}
		});
		dialog.show();
		assertEquals(activity.getString(R.string.xc), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("删除?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

		// Each button calls its listener once and then closes the dialog.
		dialog.findViewById(R.id.dialog_positive).performClick();
		assertEquals("[positive]", calls.toString());
		assertFalse(dialog.isShowing());

		// The same dialog can be shown again after a button closed it, and its listeners are still
		// set.
		dialog.show();
		dialog.findViewById(R.id.dialog_negative).performClick();
		assertEquals("[positive, negative]", calls.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void thirdArgumentIsIconOrStyleAndDismissibleFalseKeepsItOpen() {
		// With a drawable, the icon shows and the title is hidden.
		ConfirmDialog2 withIcon = new ConfirmDialog2(activity, "ok", R.drawable.en);
		assertEquals(View.VISIBLE, withIcon.findViewById(R.id.dialog_icon).getVisibility());
		assertEquals(View.GONE, withIcon.findViewById(R.id.dialog_title).getVisibility());

		ConfirmDialog2 styled = new ConfirmDialog2(activity, "新版本", R.style.DialogStyle_Custom);
		styled.setDismissible(false);
		styled.show();
		// onBackPressed is called directly; because of setDismissible(false) the dialog stays
		// showing.
		styled.onBackPressed();
		assertTrue(styled.isShowing());
	}

	@Test
	public void optionListReportsThePickedOption() {
		final List<String> picked = new ArrayList<String>();
		// The options come from the string array in array order, so position 1 matches options[1]
		// read from the same resources.
		ConfirmDialog2 dialog = new ConfirmDialog2(activity, 0, android.R.array.emailAddressTypes, null, 201);
		dialog.setOnOptionSelectedListener(new ConfirmDialog2.OnOptionSelectedListener() {
			@Override
			public void onOptionSelected(int position, String content) {
				picked.add(position + ":" + content);
			}
		});
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_options);
		String[] options = activity.getResources().getStringArray(android.R.array.emailAddressTypes);
		// The row is built from the adapter and a view inside it is clicked; that click reports
		// the position and text, then closes the dialog.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.xo).performClick();

		assertEquals("[1:" + options[1] + "]", picked.toString());
		assertFalse(dialog.isShowing());
	}
}
