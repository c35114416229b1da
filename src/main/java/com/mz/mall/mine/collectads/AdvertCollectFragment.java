/*
 * Loads one tab of collected items into a pull-to-refresh swipe list and deletes them through the
 * collect request. A delete covers either one row, via the adapter's item filter, or all checked
 * rows, via a delete button shown in edit mode. The type set by setArgmentType is sent as the
 * request's Type and also picks the adapter's row behaviour, so it must be set before initData
 * runs. After a delete succeeds, the list leaves edit mode and the host activity either resets or
 * hides its right-hand button.
 */
package com.mz.mall.mine.collectads;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.base.BaseTabActivity;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdvertCollectFragment extends BaseFragment {
	@ViewInject(R.id.az)
	private TextView mDelete;
	@ViewInject(R.id.b0)
	private PullToRefreshSwipeListView mListView;

	private View containerView;
	private AdvertCollectAdapter adapter;
	private int type;

	public void setArgmentType(Integer type) {
		this.type = type;
	}

	@Override
	public View getContainerView() {
		containerView = LayoutInflater.from(mActivity).inflate(
				R.layout.c, null);
		ViewUtils.inject(this, containerView);
		return containerView;
	}

	@Override
	public void initData() {
		// Runs only after getContainerView has inflated and injected the views; otherwise
		// mListView would be null.
		if (containerView != null) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("Type", type);
			adapter = new AdvertCollectAdapter(mActivity,
					mListView, ApiUrls.COLLECT_LIST_URL, requestParams,
					type);
			mListView.setAdapter(adapter);
			adapter.setItemFilter(new ItemDeleteListener());
			adapter.setEmptyImageResId(R.drawable.ec);
			adapter.setEmptyTitleResId(R.string.gn);
			adapter.setSelectListener(new DeleteButtonUpdater());
		}
	}

	// position > -1 deletes that single row, otherwise all checked rows
	private void deleteItems(final int position) {
		List<Items> items = new ArrayList<Items>();
		if (position > -1) {
			AdverCollectBean bean = (AdverCollectBean) adapter.getItem(position);
			Items item = new Items();
			item.Code = bean.Code;
			item.Type = bean.Type;
			items.add(item);
		} else {
			items = adapter.getCheckedItems();
		}
		// Both paths send an Items array with single false. The 0 Code and Type are used only as a
		// fallback when the list is empty.
		showProgress(AdvertCollectRequest.requestCollect(mActivity, 0, 0,
				items, false, new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject result) {
						AdvertCollectFragment.this.closeProgress();
						if (position > -1) {
							// The row is removed locally only after the server reports success.
							adapter.removeItemAnimated(position);
						} else {
							adapter.removeCheckedItems();
						}
						adapter.setEditMode(false);
						AdvertCollectFragment.this.setDeleteClick(false);
						// With no rows left, the activity's edit button is hidden, since there is
						// nothing to edit.
						if (adapter.getCount() > 0) {
							((AdvertCollectActivity) mActivity).setEditFalse();
						} else {
							((AdvertCollectActivity) mActivity)
									.setRightVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onError2(int code, String result) {
						AdvertCollectFragment.this.closeProgress();
						((BaseTabActivity) mActivity).showMsg(ApiHelper.getErrorDesc(result), R.string.p);
					}
				}), false);
	}

	public void setDeleteClick(boolean isEdit) {
		if (isEdit) {
			mDelete.setVisibility(View.VISIBLE);
			// Stays disabled until the selection listener sees a checked row.
			mDelete.setEnabled(false);
			mDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteItems(-1);
				}
			});
		} else {
			mDelete.setVisibility(View.GONE);
		}
		if (adapter != null) {
			adapter.setEditMode(isEdit);
			if (isEdit) {
				// Entering edit mode starts with nothing selected.
				adapter.clearChecks();
			}
		}
	}

	/**
	 * Returns whether the list has rows. As a side effect it also leaves edit mode and hides the
	 * delete button.
	 */
	public boolean getRightView() {
		if (adapter != null && adapter.getCount() > 0) {
			adapter.setEditMode(false);
			mDelete.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	public class ItemDeleteListener implements
			BasePagingAdapter.ItemFilter {
		@Override
		public boolean accept(final int position) {
			deleteItems(position);
			return false;
		}
	}

	public class DeleteButtonUpdater implements
			AdvertCollectAdapter.OnSelectionChangedListener {

		@Override
		public void onSelectionChanged() {
			if (adapter != null && adapter.requestData()) {
				mDelete.setEnabled(true);
			} else {
				mDelete.setEnabled(false);
			}
		}
	}
}
