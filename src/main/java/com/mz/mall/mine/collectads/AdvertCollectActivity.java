/*
 * Hosts two tabs of the same collected-list fragment, told apart by a type of 8 or 10, plus a
 * right-hand title button that toggles edit mode. The activity owns the editMode flag and pushes
 * it into the visible fragment. The fragment and its adapter call setEditFalse back after loading
 * or deleting. Back leaves edit mode before it closes the screen.
 */
package com.mz.mall.mine.collectads;

import android.view.KeyEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.util.view.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertCollectActivity extends BaseTabActivity {
	private boolean editMode = false;

	@Override
	public void init() {
		setTitle(R.string.gq);
		List<Class<?>> fgs = new ArrayList<Class<?>>();
		fgs.add(AdvertCollectFragment.class);
		fgs.add(AdvertCollectFragment.class);
		// Keys are tab indexes. The "setArgmentType" key names the fragment setter that receives
		// each tab's type.
		Map<Integer, Map<String, Object>> maps = new HashMap<Integer, Map<String, Object>>();

		Map<String, Object> map1 = new HashMap<String, Object>();
		// 8，收藏商品；10，收藏企业
		map1.put("setArgmentType", 8);
		maps.put(0, map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("setArgmentType", 10);
		maps.put(1, map2);
		try {
			addViews(new String[] { getString(R.string.ee), getString(R.string.l_) },
					fgs, maps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.w0, R.id.w5 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.w0:
			finish();
			break;

		case R.id.w5:
			editMode = !editMode;
			refreshRightText();
			break;
		}
	}

	private void refreshRightText() {
		if (editMode) {
			setRightTxt(R.string.ad);
		} else {
			setRightTxt(R.string.i2);
		}
		// Only the fragment on the current tab is switched into or out of edit mode.
		if (getFragment(getPos()) instanceof AdvertCollectFragment) {
			((AdvertCollectFragment) getFragment(getPos()))
					.setDeleteClick(editMode);
		}
	}

	public void setEditFalse() {
		setRightVisibility(View.VISIBLE);
		editMode = false;
		setRightTxt(R.string.i2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press in edit mode only exits it, and the next one closes the screen.
			if (editMode) {
				editMode = false;
				refreshRightText();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageChanged(int position) {
		if (getFragment(getPos()) instanceof AdvertCollectFragment) {
			// getRightView also takes the fragment out of edit mode. A page with no rows returns
			// false and hides the button.
			if (((AdvertCollectFragment) getFragment(getPos())).getRightView()) {
				setRightVisibility(View.VISIBLE);
				setEditFalse();
			} else {
				setRightVisibility(View.INVISIBLE);
			}
		}
		super.onPageChanged(position);
	}

}
