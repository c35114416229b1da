/*
 * Full-screen image browser that reads a list of image paths and a start index from the intent and
 * pages through them with a ViewPager. A 1-based "n/total" counter shows the current page. Each
 * page is a new ImageView loaded through ImageLoader and removed when the pager destroys it, and
 * tapping any image closes the activity.
 */
package com.mz.platform.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：imagePathKey 为图片地址列表（网址或本地路径），imagePositionKey 为开始显示的位置；左右滑动翻页，点击关闭。
 */
public class ImageViewActivity extends Activity {

	public static final String IMAGE_PATH_KEY = "imagePathKey";
	public static final String IMAGE_POSITION_KEY = "imagePositionKey";

	private List<String> paths = new ArrayList<String>();
	private TextView indexView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_image_view);
		// 调用方有的用 putStringArrayListExtra，有的用 putExtra(Serializable)
		Object extra = getIntent().getSerializableExtra(IMAGE_PATH_KEY);
		// Anything that is not a List, including a missing extra, keeps the empty list, which
		// gives a pager with no pages.
		if (extra instanceof List) {
			paths = (List<String>) extra;
		}
		int position = getIntent().getIntExtra(IMAGE_POSITION_KEY, 0);
		// An out-of-range start, such as 7 for 3 images, falls back to 0; with no images the
		// position stays 0.
		if (position < 0 || position >= paths.size()) {
			position = 0;
		}
		indexView = (TextView) findViewById(R.id.common_image_index);
		ViewPager pager = (ViewPager) findViewById(R.id.common_image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		pager.setCurrentItem(position);
		// Sets the counter for the start page directly, without waiting for the pager's listener.
		showIndex(position);
	}

	private void showIndex(int position) {
		// For example, position 0 of 3 images shows 1/3; an empty list shows an empty counter.
		indexView.setText(paths.isEmpty() ? "" : (position + 1) + "/" + paths.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageViewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance(ImageViewActivity.this).displayImage(paths.get(position), imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
