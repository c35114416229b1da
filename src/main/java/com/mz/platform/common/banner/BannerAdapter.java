/*
 * Shows banner images in a ViewPager that seems to loop forever: with two or more banners it
 * reports Integer.MAX_VALUE pages and maps each page position onto the list by modulo. Each page
 * is inflated, filled by the shared ImageLoader using the options chosen in the constructor, added
 * to the container, and later removed by destroyItem. A tap opens ImageViewActivity with every
 * banner's image path and the tapped banner's index.
 */
package com.mz.platform.common.banner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mz.mall.R;
import com.mz.platform.common.ImageViewActivity;
import com.mz.platform.util.DisplayOptionsFactory;
import com.mz.platform.util.image.DisplayOptions;
import com.mz.platform.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {
	private List<BannerBean>	banners;
	private DisplayOptions		displayOptions;
	private ImageLoader			imageLoader;
	private Context				context;

	public BannerAdapter(Context context, List<BannerBean> banners, int bitmapOptionsType) {
		this.banners = banners;
		imageLoader = ImageLoader.getInstance(context);
		this.displayOptions = DisplayOptionsFactory.getOptions(bitmapOptionsType);
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = View.inflate(context, R.layout.f_, null);
		ImageView iv = (ImageView) v.findViewById(R.id.a8d);
		// Modulo wraps the virtual position back into the list: with 3 banners, position 7 shows
		// banner 1.
		final BannerBean bean = banners.get(position % banners.size());
		imageLoader.displayImage(bean.Image, iv, displayOptions);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The path list is rebuilt in list order on every tap, so the index sent below
				// points at the same image.
				ArrayList<String> imagePathList = new ArrayList<String>();
				for (BannerBean banner : banners) {
					imagePathList.add(banner.Image);
				}
				Intent intent = new Intent(context, ImageViewActivity.class);
				intent.putStringArrayListExtra("imagePathKey", imagePathList);
				intent.putExtra("imagePathKey", imagePathList);
				intent.putExtra("imagePositionKey", position % banners.size());
				context.startActivity(intent);
			}
		});
		container.addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// The inflated page view is itself the key returned by instantiateItem, so comparing
		// identity is enough.
		return view == object;
	}

	@Override
	public int getCount() {

		// A null list gives 0 pages and a single banner gives 1, so it does not loop; more banners
		// give Integer.MAX_VALUE so that swiping never reaches an end.
		if (banners == null) {
			return 0;
		} else if (banners.size() <= 1) {
			return banners.size();
		} else {
			return Integer.MAX_VALUE;
		}
	}

}
