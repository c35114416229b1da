/*
 * Shows a row of dots, one per page, and highlights the dot of the current ViewPager page or
 * Gallery selection. setup wires the pager, builds the dots and jumps to the start page; page
 * callbacks then move the highlight and pass the page on to an optional listener. In circular mode
 * the pager starts far into a large item range so it can be swiped both ways, and each index it
 * reports is reduced modulo pageCount.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

public class PointIndicateView extends LinearLayout
    implements
        ViewPager.OnPageChangeListener,
        AdapterView.OnItemSelectedListener {

  public interface PageListener {
    void onPageSelected(int index);

    void onPageScrolled(int index, float f, int px);

    void onPageScrollStateChanged(int state);
  }

  public interface ItemSelectionListener {
    void onNothingSelected(AdapterView<?> parent);

    void onItemSelected(AdapterView<?> parent, View view, int index, long id);
  }

  private int pageCount = 0;
  private int currentIndex = 0;
  private boolean circular = false;

  /**
   * Dot padding and dot size, in dp.
   */
  private float padding = 1.25f;
  private float dotSize = 12.0f;

  private ViewPager viewPager = null;
  private Gallery gallery = null;

  private PageListener pageListener = null;
  private ItemSelectionListener itemListener = null;

  /**
   * The number of full rounds of pages placed before the start item in circular mode.
   */
  private final int loopOffset = 300;

  public PointIndicateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    setOrientation(HORIZONTAL);
  }

  private void updateDots() {

    // With zero or one page, the row is made INVISIBLE, keeping its space, and no dots are built.
    if (pageCount == 0 || pageCount == 1) {
      this.setVisibility(View.INVISIBLE);
      return;
    }

    this.removeAllViews();

    for (int i = 0; i < pageCount; i++) {
      this.addView(this.createDot(), ResUtil.dpToPx(dotSize), ResUtil.dpToPx(dotSize));
    }

    this.setVisibility(View.VISIBLE);
    this.setCurrentIndex(currentIndex);
  }

  private View createDot() {
    ImageView image = new ImageView(getContext());
    image.setScaleType(ImageView.ScaleType.CENTER);

    image.setImageDrawable(getResources().getDrawable(R.drawable.l8));
    image.setPadding(
        ResUtil.dpToPx(padding),
        ResUtil.dpToPx(padding),
        ResUtil.dpToPx(padding),
        ResUtil.dpToPx(padding));
    return image;
  }

  /**
   * Does nothing while the row is hidden or when the index has no dot.
   */
  private void selectDot(int index) {
    if (getVisibility() != View.VISIBLE)
      return;
    if (index + 1 > getChildCount())
      return;
    for (int i = 0; i < getChildCount(); i++) {
      if (index == i) {
        ((ImageView) this.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.l9));
      } else {
        ((ImageView) this.getChildAt(i)).setImageDrawable(getResources().getDrawable(R.drawable.l8));
      }
    }
  }

  public void setup(ViewPager view, int count, int current, boolean loop, PageListener listener) {
    if (view == null)
      return;

    // Circular mode needs at least two pages, which also keeps the modulo in the callbacks off a
    // zero page count.
    if (count == 0 || count == 1) {
      circular = false;
    } else {
      circular = loop;
    }

    // Set before the dots are built, because updateDots highlights this index.
    this.currentIndex = current;

    this.viewPager = view;
    this.viewPager.setOnPageChangeListener(this);
    this.pageListener = listener;
    this.setPageCount(count);

    // With 4 pages starting at 1, the pager opens at 4 * 300 + 1 = 1201, and a later selection of
    // item 1203 highlights dot 3.
    if (this.circular) {
      this.viewPager.setCurrentItem(pageCount * loopOffset + currentIndex);
    } else {
      this.viewPager.setCurrentItem(currentIndex);
    }
  }

  private void setPageCount(int wanted) {
    this.pageCount = wanted;
    this.updateDots();
  }

  private void setCurrentIndex(int wanted) {
    this.currentIndex = wanted;
    this.selectDot(currentIndex);

  }

  @Override
  public void onPageScrolled(int index, float f, int px) {
    if (pageListener != null) {
      if (!circular) {
        pageListener.onPageScrolled(index, f, px);
      } else {
        pageListener.onPageScrolled(index % pageCount, f, px);
      }
    }
  }

  @Override
  public void onPageSelected(int index) {
    if (!circular)
      this.setCurrentIndex(index);
    else
      this.setCurrentIndex(index % pageCount);
    if (pageListener != null) {
      pageListener.onPageSelected(currentIndex);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // The scroll state carries no index, so it goes through unchanged in both modes.
    if (pageListener != null) {
      if (!circular) {
        pageListener.onPageScrollStateChanged(state);
      } else {
        pageListener.onPageScrollStateChanged(state);
      }
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
    // Applies the same mapping to a Gallery selection: in circular mode, both the dot and the
    // listener get the index modulo pageCount.
    if (!circular) {
      this.setCurrentIndex(index);
    } else {
      this.setCurrentIndex(index % pageCount);
    }
    if (itemListener != null) {
      if (!circular) {
        itemListener.onItemSelected(parent, view, index, id);
      } else {
        itemListener.onItemSelected(parent, view, (index) % pageCount, id);
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    if (itemListener != null) {
      itemListener.onNothingSelected(parent);
    }

  }



}
