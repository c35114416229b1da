/*
 * Draws a two-thumb range slider and lets the user drag either thumb to pick a low and a high
 * whole number within a fixed range. getThumbX maps values to x positions, and drawing and hit
 * testing both use it; updateFromTouch inverts that mapping during a drag. A down must land on a
 * thumb to arm it, the first move turns it into a drag, and setThumbValue keeps the two values
 * apart and redraws. The optional listener formats both labels on every draw, but it receives a
 * value only when a drag ends.
 */
package com.mz.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

public class MaxMinSeekBar extends View {
    
    /**
     * The format methods run during every onDraw. The change methods run only from finishDrag, and
     * only for the thumb that was dragged.
     */
    public interface ValueListener{
        String formatMin(int min);
        String formatMax(int max);
        void onMinChanged(int min);
        void onMaxChanged(int max);
        
    }
    
    /**
     * The touch states are idle, armed after a down on a thumb, and dragging after the first move
     * that follows. Thumb ids use 0 for none.
     */
    private static final int _TOUCH_IDLE = 0;
    private static final int _TOUCH_ARM = 1;
    private static final int _TOUCH_DRAG = 2;
    private static final int _MIN_THUMB = 1;
    private static final int _MAX_THUMB = 2;
    private ValueListener listener;
    private Drawable thumbIcon;
    private Drawable thumbNormal;
    private Drawable thumbActive;
    private Drawable track;
    /**
     * These are the range ends. minProgress and maxProgress hold the current values and start at
     * 10 and 90 within 0 to 100.
     */
    private int minValue;
    private int maxValue;
    private int minProgress;
    private int maxProgress;
    private int thumbWidth;
    private int thumbHeight;
    private int thumbTop;
    private int trackHeight;
    private int iconHeight;
    private Paint textPaint;
    private Paint barPaint;
    /**
     * When this is on, limitValue splits the range: the low value stays below it and the high
     * value stays at or above it.
     */
    private boolean limitEnabled = false;
    private int limitValue;
    /**
     * Holds the thumb hit by the current gesture. lastSelectedThumb keeps the thumb of the latest
     * down, so that thumb is drawn on top and hit-tested first.
     */
    private int selectedThumb;
    private int touchState;
    private int lastSelectedThumb;

    public MaxMinSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaxMinSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attributeSet) {
        this.thumbIcon = ResUtil.getDrawable(R.drawable.ma);
        this.thumbNormal = ResUtil.getDrawable(R.drawable.mb);
        this.thumbActive = ResUtil.getDrawable(R.drawable.mc);
        this.track = ResUtil.getDrawable(R.drawable.m_);

        this.minValue = 0;
        this.maxValue = 100;
        this.minProgress = 10;
        this.maxProgress = 90;
        this.thumbWidth = ResUtil.getDimen(R.dimen.c1);
        this.thumbHeight = ResUtil.getDimen(R.dimen.b8);
        
        this.trackHeight = track.getIntrinsicHeight();
        this.iconHeight = thumbIcon.getIntrinsicHeight();
        
        this.textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ResUtil.getDimen(R.dimen.n6));
        textPaint.setColor(ResUtil.getColor(R.color.ak));
        
        selectedThumb = 0;
        touchState = _TOUCH_IDLE;
        lastSelectedThumb = 0;
        
        barPaint = new Paint();
        barPaint.setColor(ResUtil.getColor(R.color.ah));
        thumbTop = ResUtil.getDimen(R.dimen.p);
    }

    /**
     * Maps a value to the x of the thumb centre, inset by half a thumb on each side so the end
     * thumbs stay inside the view. With width 500, thumbWidth 40 and range 0 to 100, a value of 50
     * gives 0.5 * 460 + 20 = 250.
     */
    private int getThumbX(boolean isMin) {
        int currentValue = isMin ? minProgress : maxProgress;
        return (int) (((float) (currentValue - minValue) / (float) (maxValue - minValue)) * (getWidth() - thumbWidth) + thumbWidth / 2);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        
        // The track spans the centres of the two end thumbs and is centred vertically in the icon
        // band at the bottom. With height 100, iconHeight 30 and trackHeight 6, it covers y 82 to
        // 88. The filled bar below uses the same band, but only between the thumbs.
        int trackLeft = thumbWidth/2;
        int trackTop = getHeight()-iconHeight/2-trackHeight/2;
        int trackRight = getWidth()-thumbWidth/2;
        int trackBottom = getHeight()-(iconHeight-trackHeight)/2;
        track.setBounds(trackLeft,trackTop,trackRight,trackBottom);
        track.draw(canvas);
        
        int minThumbX = getThumbX(true);
        int maxThumbX = getThumbX(false);
        
        int barLeft = minThumbX;
        int barTop = getHeight()-(iconHeight+trackHeight)/2;
        int barRight = maxThumbX;
        int barBottom = getHeight()-(iconHeight-trackHeight)/2;
        canvas.drawRect(barLeft, barTop, barRight, barBottom, barPaint);
        
        // The thumb drawn second is painted on top, so the last touched thumb stays visible when
        // the two overlap. Before any touch, the max thumb is on top.
        if (lastSelectedThumb == _MIN_THUMB) {
            this.drawThumb(canvas, false);
            this.drawThumb(canvas, true);
        } else if (lastSelectedThumb == _MAX_THUMB) {
            this.drawThumb(canvas, true);
            this.drawThumb(canvas, false);
        } else {

            this.drawThumb(canvas, true);
            this.drawThumb(canvas, false);
        }
    }

    
    /**
     * Draws one thumb in two parts. The first is an icon on the track. The second is a handle at
     * thumbTop, shown in its active look while held, with the value label centred in it.
     */
    private void drawThumb(Canvas canvas, boolean isMin) {
        int thumbX = getThumbX(isMin);
        
        int iconLeft = thumbX-iconHeight/2;
        int iconTop = getHeight()-iconHeight;
        int iconRight = thumbX+iconHeight/2;
        int iconBottom = getHeight();
        this.thumbIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        thumbIcon.draw(canvas);
        
        int thumbLeft = thumbX-thumbWidth/2;
        int thumbRight = thumbX+thumbWidth/2;
        int thumbTop2 = this.thumbTop;
        int thumbBottom = this.thumbTop + thumbHeight;
        if ((isMin && selectedThumb == _MIN_THUMB) || (!isMin && selectedThumb == _MAX_THUMB && touchState != _TOUCH_IDLE)) {
            thumbActive.setBounds(thumbLeft, thumbTop2, thumbRight, thumbBottom);
            thumbActive.draw(canvas);
        } else {
            thumbNormal.setBounds(thumbLeft, thumbTop2, thumbRight, thumbBottom);
            thumbNormal.draw(canvas);
        }
        
        String valueString;
        if (isMin) {
            valueString = getMinLabel();
        } else {
            valueString = getMaxLabel();
        }
        
        int textWidth = (int) this.textPaint.measureText(valueString);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float y = this.thumbTop + this.thumbHeight/2;
        // Shifting by half the sum of the font's top and bottom puts the text's vertical middle on
        // the handle's centre line.
        float baseY = y - (fontMetrics.top+fontMetrics.bottom)/2;
        canvas.drawText(valueString, thumbX-textWidth/2, baseY, textPaint);
    }

    /**
     * Without a listener, the label is a fixed prefix followed by the raw value.
     */
    private String getMinLabel() {
        return listener!=null ? listener.formatMin(minProgress) : "最小"+minProgress;
    }

    private String getMaxLabel() {
        return listener!=null ? listener.formatMax(maxProgress) : "最大"+maxProgress;
    }
    
    /**
     * Keeps the width the parent offers, but fixes the height to a dimension resource plus the
     * icon height, whatever the height spec says.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int minHeight = ResUtil.getDimen(R.dimen.bj)+thumbIcon.getIntrinsicHeight();
        setMeasuredDimension(getMeasuredWidthAndState(), minHeight);
    }
    
    private void updateFromTouch(MotionEvent event) {
        // The inverse of getThumbX. The shifted x is clamped to 0..1, so a finger past either end
        // pins the value there. With the numbers above, x 250 gives 50.
        float pct = clamp((event.getX()-thumbWidth/2) / (getWidth()-thumbWidth), 0f, 1f);
        int value = (int) (pct * (maxValue-minValue) + minValue);
        
        int currentValue = selectedThumb == _MIN_THUMB ? minProgress : maxProgress;
        // Skips setThumbValue, and its redraw, while the truncated value has not changed.
        if (value != currentValue) {
            boolean isMinTumb = selectedThumb == _MIN_THUMB ? true : false;
            setThumbValue(value, isMinTumb);
        }
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getActionMasked()) {
        // Returning true on a thumb hit keeps the following moves and the up coming to this view.
        case MotionEvent.ACTION_DOWN:
            if (hitThumb(event.getX(), event.getY())) {
                touchState = _TOUCH_ARM;
                lastSelectedThumb = selectedThumb;
                return true;
            }
            break;
        // An up or cancel after a drag commits the value. A merely armed thumb is released with no
        // callback.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (touchState == _TOUCH_DRAG) {
                finishDrag(event);
                return true;
            }
            touchState = _TOUCH_IDLE;
            selectedThumb = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            switch(touchState) {
            // Asking the parent not to intercept stops an enclosing scroll container from taking
            // the gesture mid-drag.
            case _TOUCH_ARM:
                touchState = _TOUCH_DRAG;
                getParent().requestDisallowInterceptTouchEvent(true);
                updateFromTouch(event);
                return true;
            case _TOUCH_DRAG:
                updateFromTouch(event);
                return true;
            default:
                return super.onTouchEvent(event);
            }
        }
        
        return super.onTouchEvent(event);
    }

    private float clamp(float value, float i, float j) {
        if (value<i) {
            return i;
        }else if (value>j){
            return j;
        }
        return value;
    }

    /**
     * Tests the last touched thumb first, so when the thumbs overlap the one drawn on top wins.
     */
    private boolean hitThumb(float x, float y) {
        boolean selected = false;
        if (lastSelectedThumb == 0) {
            if (selectThumbAt(true, x, y) || selectThumbAt(false, x, y)){
                selected = true;
            }
        } else {
            if (selectThumbAt(lastSelectedThumb == _MIN_THUMB, x, y)
                    || selectThumbAt(lastSelectedThumb != _MIN_THUMB, x, y)){
                selected = true;
            }
        }

        return selected;
    }

    /**
     * Only x is tested, strictly inside the thumb width. A hit also records the thumb in
     * selectedThumb.
     */
    private boolean selectThumbAt(boolean isMin, float cursorX, float cursorY) {
        int thumbLeft = getThumbX(isMin) - thumbWidth / 2;
        int thumbRight = getThumbX(isMin) + thumbWidth / 2;
        boolean result = cursorX > thumbLeft && cursorX < thumbRight;
        if (result) {
            if(isMin) {
                selectedThumb = _MIN_THUMB;
            } else {
                selectedThumb = _MAX_THUMB;
            }
        }
        return result;
    }
    
    /**
     * Without a limit, the thumbs stay at least one apart. With maxProgress 90, asking the min
     * thumb for 95 sets it to 89. With minProgress 10, asking the max thumb for 5 sets it to 11.
     * With a limit, min is capped at limitValue - 1 and max is floored at limitValue.
     */
    private void setThumbValue(int value,boolean isMin){
        if(limitEnabled){
            if(isMin){
                if(value>limitValue){
                    minProgress = limitValue -1;
                }else{
                    minProgress = value;
                }
            }else{
                if(value<limitValue){
                  maxProgress = limitValue;
                }else{
                  maxProgress = value;
                }
            }
        }else{
          if(isMin){
              if(value>=maxProgress){
                  minProgress = maxProgress-1;
              }
              else{
                  minProgress = value;
              }
          }else{
              if(value<=minProgress){
                  maxProgress = minProgress+1;
              }
              else{
                  maxProgress = value;
              }
          }
        }
        invalidate();
    }
    
    /**
     * Reports the dragged thumb's value, resets the touch state and redraws, so the handle loses
     * its active look.
     */
    private void finishDrag(MotionEvent event) {
        if (listener != null) {
            if (selectedThumb == _MIN_THUMB) {
                listener.onMinChanged(minProgress);
            }else{
                listener.onMaxChanged(maxProgress);
            }
        }

        touchState = _TOUCH_IDLE;
        selectedThumb = 0;
        cancelTouch(event);
        invalidate();
    }


    /**
     * The base View handling gets a cancel built from this event instead of the real up. The copy
     * is recycled right after.
     */
    private void cancelTouch(MotionEvent event) {
        MotionEvent newEvent = MotionEvent.obtain(event);
        newEvent.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(newEvent);
        newEvent.recycle();
    }
    
    
    
}
