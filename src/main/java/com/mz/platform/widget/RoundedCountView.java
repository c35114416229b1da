/*
 * Draws a count string centered over either a circle or an icon drawable, with the look fixed once
 * from layout attributes. In circle mode a touch toggles a checked flag: onTouchEvent moves state
 * between normal, pressed, checked and pressed-checked values, drawCircle maps that state to a
 * fill color and the checked flag to a filled disc or a stroked ring, and the toggle listener
 * hears each change. In icon mode the icon's intrinsic size drives both onMeasure and the drawing
 * bounds, and updateCount hides the view for counts of zero or less. Every text change goes
 * through setText, which remeasures before redrawing so onDraw can center the text.
 */
package com.mz.platform.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.util.Logger;
import com.mz.platform.util.ResUtil;

/**
 * 可以展示数字的自定义控件
 * 
 */
public class RoundedCountView extends View {

    /**
     * Drawing states read by drawCircle. The values are 1, 2, 3 and 4, so each case in its switch
     * is reachable. Touch moves between them: ACTION_DOWN picks a pressed state, and up or cancel
     * picks a plain one.
     */
    static final int STATE_NORMAL = 1;
    static final int STATE_PRESSED = 1 << 1;
    static final int STATE_CHECKED = 1 << 1 | 1;
    static final int STATE_PRESSED_CHECKED = 1 << 2;

    /**
     * In icon mode these hold the icon's intrinsic size, which onMeasure and drawIcon use. In
     * circle mode updateBounds overwrites both on each draw with the larger side of the view, so
     * the two are equal there.
     */
    private int width;
    private int height;

    /**
     * Set once from the layout attribute in init. Selects circle or icon behavior for measuring,
     * touch, drawing and count formatting.
     */
    private boolean circular;
    private Paint textPaint;
    private Paint circlePaint;
    /**
     * Holds one of the STATE_ constants. Only drawCircle reads it, to choose the circle's fill
     * color.
     */
    private int state;
    private CharSequence text;

    private float textSize;
    /**
     * Holds fontMetrics.top plus bottom, not a line height. onDraw subtracts it from the view
     * height to place the baseline.
     */
    private float textHeight;
    private int textColor;
    private Drawable icon;
    private int uncheckedFillColor;
    private int pressedUncheckedColor;
    private int uncheckedStrokeColor;
    private int checkedFillColor;
    private int pressedCheckedColor;
    private int checkedStrokeColor;
    private float strokeWidth;
    /**
     * Ring rectangle, inset by half the stroke width. updateBounds rebuilds it on every circle
     * draw.
     */
    private RectF bounds;
    /**
     * Measured text width, truncated to whole pixels.
     */
    private int textWidth;
    /**
     * Flipped on each ACTION_UP. Decides between a filled disc and a ring, and which text color
     * drawCircle sets.
     */
    private boolean checked;
    /**
     * When false, onTouchEvent ignores touches, so checked keeps the value read from the
     * attributes.
     */
    private boolean checkable;

    public RoundedCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RoundedCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 初始化视图和获取属性值
     * 
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // Any exception during setup is caught below. The view keeps whatever fields were set
        // before the exception.
        try {
            textPaint = new Paint();
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);

            circlePaint = new Paint();
            circlePaint.setTypeface(Typeface.DEFAULT);
            circlePaint.setAntiAlias(true);

            // Without attributes or a context the view stays in icon mode with text "0", the n2
            // size and the r color. No icon is loaded, so width and height stay zero and onMeasure
            // uses the normally measured size.
            if (context != null && attrs != null) {
                // 初始化属性
                TypedArray array = context.obtainStyledAttributes(attrs,
                        R.styleable.RoundedCountView);
                // Values are read by index into the RoundedCountView styleable. Each style reader
                // recycles the array when it is done.
                if (array != null) {
                    text = array.getText(3);
                    if (text == null) {
                        text = "0";
                    }
                    circular = array.getBoolean(4, false);
                    if (circular) {
                        // 绘制圆圈样式，初始化属性
                        readCircleStyle(context, array);
                    } else {
                        // 绘制图片样式，初始化属性
                        readIconStyle(context, array);
                    }
                }
            } else {
                text = "0";
                textSize = ResUtil.getDimension(R.dimen.n2);
                textColor = ResUtil.getColor(R.color.r);
            }
            // Both style readers set textSize and textColor, so the paint is configured only after
            // the branch. measureText must come after setTextSize because width and metrics depend
            // on the size.
            textPaint.setTextSize(textSize);
            // 测量文字的宽高
            measureText();
            textPaint.setColor(textColor);

        } catch (Exception e) {
            // Only the message is logged, and construction still completes.
            if (e != null) {
                Logger.e("RoundedCountView", e.getMessage());
            }
        }

    }

    /**
     * 初始化和读取绘制圆的属性
     * 
     * @param context
     * @param array
     */
    private void readCircleStyle(Context context, TypedArray array) {
        // Each missing attribute falls back to a default: not checked, checkable, and a color or
        // dimension from resources.
        textSize = array.getDimension(0, ResUtil.getDimension(R.dimen.nn));
        checked = array.getBoolean(5, false);
        checkable = array.getBoolean(6, true);
        uncheckedFillColor = array.getColor(7,
                ResUtil.getColor(R.color.j));
        pressedUncheckedColor = array.getColor(8,
                ResUtil.getColor(R.color.q));
        uncheckedStrokeColor = array.getColor(12,
                ResUtil.getColor(R.color.q));

        checkedFillColor = array
                .getColor(10, ResUtil.getColor(R.color.q));
        pressedCheckedColor = array.getColor(11,
                ResUtil.getColor(R.color.q));

        checkedStrokeColor = array
                .getColor(13, ResUtil.getColor(R.color.r));

        strokeWidth = array.getDimension(9,
                ResUtil.getDimension(R.dimen.j));
        // The array is recycled here, so init must not read it after calling this reader.
        array.recycle();

        // The initial state mirrors the checked attribute. The text takes that state's stroke
        // color, which drawCircle sets again on every draw.
        if (checked) {
            state = STATE_CHECKED;
            textColor = checkedStrokeColor;
            circlePaint.setColor(checkedFillColor);
        } else {
            state = STATE_NORMAL;
            textColor = uncheckedStrokeColor;
            circlePaint.setColor(uncheckedFillColor);
        }

    }

    /**
     * 初始化和读取绘制图标的属性
     * 
     * @param context
     * @param array
     */
    private void readIconStyle(Context context, TypedArray array) {
        // 绘制主题颜色
        textColor = array.getColor(1,
                ResUtil.getColor(R.color.r));
        // 绘制字体大小
        textSize = array.getDimension(0,
                ResUtil.getDimension(R.dimen.n2));
        // 获取绘制图像
        icon = array.getDrawable(2);
        // A missing icon attribute falls back to a built-in drawable. icon is therefore non-null
        // after this reader, and its intrinsic size becomes the view size.
        if (icon == null) {
            // 读取不到，获取默认
            icon = ResUtil.getDrawable(R.drawable.i7);
        }
        width = icon.getIntrinsicWidth();
        height = icon.getIntrinsicHeight();
        array.recycle();
    }

    /**
     * 测量文字的宽度和高度
     */
    private void measureText() {
        // Truncated to an int; onDraw centers the text with this value.
        textWidth = (int) (textPaint.measureText(text.toString()));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // top is negative and bottom positive. Example: with top -30 and bottom 8 the sum is -22,
        // so in a 100 px tall view onDraw places the baseline at (100 + 22) / 2 = 61.
        textHeight = fontMetrics.top + fontMetrics.bottom;
    }

    /**
     * 更新视图的尺寸
     */
    private void updateBounds() {
        width = getWidth();
        height = getHeight();
        // 取宽高中最大值
        int size = width > height ? width : height;
        // Before layout both sides can be zero; the br dimension is then used as the size.
        if (size <= 0) {
            size = ResUtil.getDimen(R.dimen.br);
        }
        width = height = size;
        // Example: an 80 x 60 px view with a 4 px stroke gives size 80 and bounds from (2, 2) to
        // (78, 78), so the stroke stays inside the view.
        float half = strokeWidth / 2.f;
        bounds = new RectF(half, half, width - half, height - half);
    }

    /**
     * 设置绘制图像
     * 
     * @param iconRes
     */
    public void setIconResource(int iconRes) {
        // Does nothing in circle mode. In icon mode the new intrinsic size replaces width and
        // height, but only a redraw is posted; onMeasure reports the new size on its next measure
        // pass.
        if (!circular) {
            icon = ResUtil.getDrawable(iconRes);
            if (icon != null) {
                width = icon.getIntrinsicWidth();
                height = icon.getIntrinsicHeight();
                measureText();
                postInvalidate();
            }
        }
    }

    /**
     * 设置内容
     * 
     * @param count
     */
    public void setCount(int count) {
        // Always passes needFillZero as false, so counts appear without a leading zero.
        updateCount(count, false);
    }

    /**
     * 设置内容
     * 
     * @param count
     */
    private void updateCount(int count, boolean needFillZero) {
        // Circle mode keeps the view visible and shows every count as plain digits, including
        // negative counts and counts above 99.
        if (circular) {
            setVisibility(View.VISIBLE);
            // Pads a single digit: 7 becomes "07".
            if (needFillZero && count >= 0 && count <= 9) {
                setText("0" + count);
            } else {
                setText(Integer.toString(count));
            }
        } else {
            // Icon mode hides the badge for zero or negative counts and resets the text to "0".
            // INVISIBLE keeps the view's layout space.
            if (count <= 0) {
                setVisibility(View.INVISIBLE);
                setText(Integer.toString(0));
            } else {
                setVisibility(View.VISIBLE);
                // Counts above 99 are shown as a fixed string resource instead of digits.
                if (count > 99) {
                    setText(ResUtil.getString(R.string.eo));
                } else {
                    if (needFillZero && count >= 0 && count <= 9) {
                        setText("0" + count);
                    } else {
                        setText(Integer.toString(count));
                    }
                }
            }
        }
    }

    /**
     * 设置文字
     * 
     * @param t
     */
    public void setText(CharSequence t) {
        // Stores the sequence as given. measureText and onDraw call toString on it, so it must not
        // be null.
        text = t;
        measureText();
        postInvalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // In circle mode, or when the icon has no positive size, the view keeps the size super
        // computed from the measure specs. Otherwise it uses the icon's intrinsic size and ignores
        // the specs.
        if (circular || width <= 0 || height <= 0) {
            setMeasuredDimension(getMeasuredWidthAndState(),
                    getMeasuredHeightAndState());
        } else {
            setMeasuredDimension(width, height);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches unconsumed in icon mode or when the view is not
        // checkable.
        if (!circular || !checkable) {
            return false;
        }

        // Consuming ACTION_DOWN is what keeps the later move, up and cancel events coming to this
        // view.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (checked) {
                state = STATE_PRESSED_CHECKED;
            } else {
                state = STATE_PRESSED;
            }
            postInvalidate();
            return true;
        case MotionEvent.ACTION_CANCEL:
        // A cancelled gesture restores the unpressed state without toggling.
        case MotionEvent.ACTION_OUTSIDE:
            if (checked) {
                state = STATE_CHECKED;
            } else {
                state = STATE_NORMAL;
            }
            postInvalidate();
            return true;
        case MotionEvent.ACTION_UP:
            // Toggles on every ACTION_UP, wherever the finger lifts. The redraw is posted first,
            // then the listener is told the new value.
            checked = !checked;
            if (checked) {
                state = STATE_CHECKED;
            } else {
                state = STATE_NORMAL;
            }
            postInvalidate();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
            return true;
        default:
            // Other actions, such as moves, are consumed without changing state.
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circular) {
            // Bounds are recomputed from the current view size on every circle draw, so a resize
            // needs no extra call.
            updateBounds();
            drawCircle(canvas);
        } else {
            drawIcon(canvas);
        }
        // Falls back to the view size when width or height is not positive. Example: a width of 48
        // and a textWidth of 20 give x = 14 through integer division.
        int drawWidth = width > 0 ? width : getWidth();
        int drawHeight = height > 0 ? height : getHeight();
        canvas.drawText(text.toString(), (drawWidth - textWidth) / 2, (drawHeight
                - textHeight) / 2f, textPaint);
    }

    /**
     * 绘制图标
     * 
     * @param canvas
     */
    private void drawIcon(Canvas canvas) {
        if (icon != null) {
            // The icon is stretched to width by height, which in icon mode is its intrinsic size.
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
        }
    }

    /**
     * 绘制圆
     * 
     * @param c
     */
    private void drawCircle(Canvas c) {
        // 绘制颜色变化和Click事件中的状态变化保持一致
        switch (state) {
        // The fill color follows state. In the unchecked branch below the same paint becomes the
        // ring's stroke color.
        case STATE_NORMAL:
            circlePaint.setColor(uncheckedFillColor);
            break;
        case STATE_PRESSED:
            circlePaint.setColor(pressedUncheckedColor);
            break;
        case STATE_CHECKED:
            circlePaint.setColor(checkedFillColor);
            break;
        case STATE_PRESSED_CHECKED:
            circlePaint.setColor(pressedCheckedColor);
            break;
        default:
            break;
        }
        // Checked draws a filled disc of radius width / 2, centered in the square. Unchecked draws
        // a strokeWidth ring along bounds, so its outer edge stays inside the view.
        if (checked) {
            textColor = checkedStrokeColor;
            textPaint.setColor(textColor);
            circlePaint.setStyle(Paint.Style.FILL);
            c.drawCircle(width / 2, height / 2, width / 2, circlePaint);
        } else {
            textColor = uncheckedStrokeColor;
            textPaint.setColor(textColor);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(strokeWidth);
            // bounds is normally set by updateBounds just before this call in onDraw. An empty
            // rectangle covers a draw that happens without it.
            if (bounds == null) {
                bounds = new RectF();
            }
            c.drawArc(bounds, 0, 360, false, circlePaint);
        }
    }

    /**
     * 监听控件选中事件
     */
    private OnToggleListener listener;

    /**
     * 选中监听回调
     */
    public interface OnToggleListener {

        /**
         * 选中状态改变回调
         * 
         * @param view
         * @param checked
         */
        public void onCheckedChanged(RoundedCountView view, boolean checked);
    }

}
