/*
 * Shows a product's long description: setDetailInfo rebuilds a column of images from a picture
 * list and sets the text, using the margin read in the constructor and the image options and
 * loader prepared in initData.
 */
package com.mz.mall.enterprise.productdetail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.common.PictureBean;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;

import java.util.List;

/**
 * 
 * 功能描述：详情界面
 */
public class DetailFragment extends BaseFragment {

	@ViewInject(R.id.a7f)
	private LinearLayout mRoot;
	@ViewInject(R.id.a7g)
	private TextView mDes;
	private ImageLoader imageLoader;
	private int itemMargin;
	private DisplayOptions imageOptions;

	/**
	 * Gap placed below each image, read once from resources.
	 */
	public DetailFragment() {
		itemMargin = ResUtil.getDimen(R.dimen.r);
	}

	@Override
	public View getContainerView() {
		View view = LayoutInflater.from(context).inflate(R.layout.eu, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		imageOptions = DisplayOptionsFactory
				.getOptions(3015);
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Clears the column on each call, so repeated calls replace rather than append, and a null
	 * list only updates the text. Each image spans the full width (-1, match parent) with
	 * wrap-content height (-2) and is stretched to fit. The first one gets a top margin only when
	 * the description is empty. initData must have run first, since imageLoader is set there.
	 */
	public void setDetailInfo(List<PictureBean> listPicture, String des) {
		if (null != mRoot) {
			mRoot.removeAllViews();
		}

		if (listPicture != null) {
			int size = listPicture.size();
			for (int i = 0; i < size; i++) {
				String picPath = listPicture.get(i).PicUrl;
				ImageView img = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
				params.bottomMargin = itemMargin;
				if (i == 0 && TextUtils.isEmpty(des)) {
					params.topMargin = itemMargin;
				}
				mRoot.addView(img, params);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(picPath, img, imageOptions);
			}
		}
		mDes.setText(des);

	}
}
