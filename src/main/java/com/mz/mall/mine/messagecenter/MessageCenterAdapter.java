package com.mz.mall.mine.messagecenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.RoundedCountView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of one message center tab. A click opens the row's list screen, and a delete marks all of
 * the row's types as read.
 */
public class MessageCenterAdapter extends BasePagingAdapter {

	public MessageCenterAdapter(Context context, PullToRefreshSwipeListView mListView, List list) {
		super(context, mListView, list);
	}

	@Override
    @SuppressLint("InflateParams")
	protected View createItemView(int position) {
		return LayoutInflater.from(context).inflate(R.layout.cc, null);
	}
	
	public class ViewHolder {
		public TextView title;
		public RoundedCountView count;
		public View divider;
		public View bottomDivider;
	}

	protected ViewHolder buildHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.yc);
		holder.count = (RoundedCountView) view.findViewById(R.id.ye);
		holder.divider = view.findViewById(R.id.yf);
		holder.bottomDivider = view.findViewById(R.id.yg);
		// With a single row, the divider is hidden.
		if (getItems().size() == 1) {
			holder.divider.setVisibility(View.INVISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		return holder;
	}

	protected void bindHolder(ViewHolder holder, MessageCenterFragmentBean bean, int position) {
		// The last row hides both dividers so that the list ends without a line.
		if (getItems().size() - 1 == position) {
			holder.divider.setVisibility(View.INVISIBLE);// 分割线
			holder.bottomDivider.setVisibility(View.INVISIBLE);// 分割线
		} else {
			holder.divider.setVisibility(View.VISIBLE);// 分割线
			holder.bottomDivider.setVisibility(View.VISIBLE);// 分割线
		}
		holder.title.setText(ResUtil.getString(bean.leftText));// 文字
		holder.title.setCompoundDrawablesWithIntrinsicBounds(bean.leftImage, 0, 0, 0);
		// rightText holds the number summed by getCount.
		holder.count.setCount(bean.rightText);// 消息数量
		if (getItems().size() - 1 == position) {
			holder.divider.setVisibility(View.INVISIBLE);// 分割线
		}
	}
	
	protected void openDetail(int position, MessageCenterFragmentBean clickItem) {
		if (clickItem != null) {
			// clickItem.type, from 1 to 11, selects the list screen's endpoint and title.
			context.startActivity(new Intent(context, MessageCenterListActivity.class).putExtra(MessageCenterListActivity.TYPE, clickItem.type));
		}
	}
	
	@Override
	protected Object createHolder(View view) {
		return buildHolder(view);
	}
	
	@Override
	protected void bindItemView(Object h, Object item, int position) {
		bindHolder((ViewHolder) h, (MessageCenterFragmentBean) item, position);
	}
	
	@Override
    protected void onDataParsed(String data) {
    }
	
	/**
	 * Returns false. The row is removed only in onSuccess, after the server accepts the request.
	 */
	@Override
	protected boolean isItemClickable(final int position) {
		MessageCenterFragmentBean clickItem = (MessageCenterFragmentBean)items.get(position);
		if(clickItem != null){
			int[] flags = clickItem.flags;
			JSONArray typeList = new JSONArray();
			// Example: flags {222, 223} send TypeList [222, 223].
			for(int i = 0; i < flags.length; i++){
				typeList.put(flags[i]);
			}
			RequestParams params = new RequestParams();
			params.put("TypeList", typeList);
			((BaseActivity)context).showProgressDialog(MessageCenterApi.markTypesRead(context, params, new ApiHandler<JSONObject>(context) {
				@Override
				public void onSuccess(JSONObject object) {
					((BaseActivity) context).closeProgressDialog();
					ToastUtil.show(context, R.string.vp);
					// Uses the position captured when the delete started.
					removeItemAnimated(position);
				}
	
				@Override
				public void onError2(int errorCode, String errorMsg) {
					((BaseActivity) context).closeProgressDialog();
					ToastUtil.show(context, ApiHelper.getErrorDesc(errorMsg));
				}
			}), true);
		}
		return false;
	}

	@Override
	protected void onItemClick2(int position, Object item) {
		MessageCenterFragmentBean clickItem = (MessageCenterFragmentBean)item;
		openDetail(position, clickItem);
	}
}
