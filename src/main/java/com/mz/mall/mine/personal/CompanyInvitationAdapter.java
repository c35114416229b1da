/*
 * Paged list adapter for company invitations. The paging base class fetches pages, onDataParsed
 * turns each response into beans and hands them to addPage, and bindInvitation fills a row with
 * either accept/decline buttons or a status label. Button clicks go through
 * InvitationClickListener, which asks for confirmation in a dialog and then posts the accept or
 * decline request with the invitation's OrgCode. A successful accept is passed to the hosting
 * CompanyInvitationListActivity. A successful decline reloads the list so the row's new status is
 * fetched.
 */
package com.mz.mall.mine.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.dialog.ConfirmDialog2.ButtonListener;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.RoundedImageView;
import com.mz.platform.widget.pulltorefresh.BasePagingAdapter;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 加入公司邀请列表Adapter
 */
public class CompanyInvitationAdapter extends BasePagingAdapter
{
	private DisplayOptions imageOptions = DisplayOptionsFactory.getOptions(3008);
	
	private ImageLoader imageLoader;
	
	public CompanyInvitationAdapter(Context context, PullToRefreshSwipeListView listView, String apiPath, RequestParams params)
	{
		super(context, listView, apiPath, params);
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	protected View createItemView(int pos)
	{
		return LayoutInflater.from(context).inflate(R.layout.de, null);
	}

	@Override
	protected ViewHolder createHolder(View taskView)
	{
		ViewHolder holder = new ViewHolder();
		holder.avatar = (RoundedImageView) taskView.findViewById(R.id.a24);
		holder.name = (TextView) taskView.findViewById(R.id.a25);
		holder.time = (TextView) taskView.findViewById(R.id.a26);
		holder.agreeButton = (Button) taskView.findViewById(R.id.a28);
		holder.rejectButton = (Button) taskView.findViewById(R.id.a29);
		holder.statusText = (TextView)taskView.findViewById(R.id.a2_);
		return holder;
	}

	@Override
	protected void bindItemView(Object viewHolder, Object itemData, int pos)
	{
		bindInvitation((ViewHolder) viewHolder, (CompanyInvitationBean)itemData, pos);
	}
	
	protected void bindInvitation(ViewHolder holder, CompanyInvitationBean entity, int pos)
	{
		holder.name.setText(entity.OrgName);
		holder.time.setText(DateUtil.format(entity.InvitatTime, "yyyy-MM-dd HH:mm"));
		imageLoader.displayImage(entity.Logo, holder.avatar, imageOptions);
		// 0: 待处理, 1: 已同意, 2: 已拒绝
		if (entity.Status == 0) {
			holder.statusText.setVisibility(View.GONE);
			holder.agreeButton.setVisibility(View.VISIBLE);
			holder.rejectButton.setVisibility(View.VISIBLE);
		} else {
			holder.agreeButton.setVisibility(View.GONE);
			holder.rejectButton.setVisibility(View.GONE);
			holder.statusText.setVisibility(View.VISIBLE);
			if (entity.Status == 1) {
				holder.statusText.setTextColor(ResUtil.getColor(R.color.q));
				holder.statusText.setText(ResUtil.getString(R.string.bd));
			} else if (entity.Status == 2) {
				holder.statusText.setTextColor(ResUtil.getColor(R.color.p));
				holder.statusText.setText(ResUtil.getString(R.string.be));
			}
		}
		// New listeners are created on every bind so each one carries the position being bound
		// now; the listener looks the bean up again by that position when clicked.
		holder.agreeButton.setOnClickListener(new InvitationClickListener(pos));
		holder.rejectButton.setOnClickListener(new InvitationClickListener(pos));
	}
	
	@Override
	protected void onItemClick2(int pos, Object itemData) {
		onInvitationBound(pos, (CompanyInvitationBean)itemData);
	}
	
	/**
	 * Empty hook run when a row is clicked, via onItemClick2; subclasses override it to react to
	 * the selected invitation.
	 */
	protected void onInvitationBound(int pos, CompanyInvitationBean entity) {}

	@Override
	protected void onDataParsed(String response) {
		try
		{
			// The page response is read as a bare JSON array of invitations, not wrapped in
			// BaseResponseBean like the other parsers in this package.
			List<CompanyInvitationBean> result = new Gson().fromJson(response, new TypeToken<List<CompanyInvitationBean>>(){}.getType());
			if (result != null)
			{
				addPage(result);
			}
			else
			{
				// A null parse result and a parse exception both still call addPage, with null, so
				// the paging base hears back for every page request.
				addPage((List<?>)null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			addPage((List<?>)null);
		}
	}
	
	class ViewHolder
	{
		public RoundedImageView avatar;
		public TextView 		name;
		public TextView 		time;
		public TextView 		statusText;
		public Button 			agreeButton;
		public Button			rejectButton;
	}
	
	public class InvitationClickListener implements View.OnClickListener
	{
		int position;
		
		public InvitationClickListener(int pos)
		{
			this.position = pos;
		}
		
		/**
		 * One params object per listener, built when the listener is created; onClick puts OrgCode
		 * into it before either request can be sent.
		 */
		RequestParams requestParams = new RequestParams();
		
		@Override
		public void onClick(View v) {
			requestParams.put("OrgCode", ((CompanyInvitationBean)getItem(position)).OrgCode);
			switch (v.getId())
			{
			case R.id.a28: //同意
				{
					final ConfirmDialog2 dialog = new ConfirmDialog2(context,
							ResUtil.formatString(R.string.ba, "" + ((CompanyInvitationBean)getItem(position)).OrgName), R.string.b_);
					dialog.setNegativeButton(R.string.ad, new ButtonListener() {
						
						@Override
						public void onClick() {
							dialog.cancel();
						}
					});
					dialog.setPositiveButton(R.string.n, new ButtonListener() {
						
						@Override
						public void onClick()
						{
							// The dialog's confirm button is the only place the request is sent;
							// the other button just closes the dialog.
							CompanyBelongApi.agreeInvitation(context, requestParams, agreeCallback);
							dialog.cancel();
						}
					});
					dialog.show();
				}
				break;
			case R.id.a29: //拒绝
				{
					final ConfirmDialog2 dialog = new ConfirmDialog2(context,
							ResUtil.formatString(R.string.bf, "" + ((CompanyInvitationBean)getItem(position)).OrgName), R.string.bc);
					dialog.setNegativeButton(R.string.ad, new ButtonListener()
					{
						@Override
						public void onClick()
						{
							dialog.cancel();
						}
					});
					dialog.setPositiveButton(R.string.n, new ButtonListener()
					{
						@Override
						public void onClick()
						{
							CompanyBelongApi.rejectInvitation(context, requestParams, rejectCallback);
							dialog.cancel();
						}
					});
					dialog.show();
				}
				break;
			}
		}
		
		/**
		 * Casts the adapter's context to CompanyInvitationListActivity, so the adapter must be
		 * created with that activity as its context or a successful accept throws
		 * ClassCastException.
		 */
		ApiHandler<JSONObject> agreeCallback = new ApiHandler<JSONObject>(context)
		{
			@Override
			public void onSuccess(JSONObject resp) {
				((CompanyInvitationListActivity)CompanyInvitationAdapter.this.context).agreeInvitation();
			}
			
			@Override
			public void onError2(int errCode, String errMsg) {
				// Errors from either request are only shown as a toast; the list is left
				// unchanged.
				ToastUtil.show(CompanyInvitationAdapter.this.context, ApiHelper.getErrorDesc(errMsg));
			}
		};
		
		ApiHandler<JSONObject> rejectCallback = new ApiHandler<JSONObject>(context)
		{
			// A decline changes the row's status on the server, so the whole list is reloaded to
			// show it.
			@Override
			public void onSuccess(JSONObject resp) {
				//需要更新列表
				CompanyInvitationAdapter.this.reload();
			}
			
			@Override
			public void onError2(int errCode, String errMsg) {
				ToastUtil.show(CompanyInvitationAdapter.this.context, ApiHelper.getErrorDesc(errMsg));
			}
			
		};
	}
}
