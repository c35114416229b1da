/*
 * Vertical letter bar drawn as a custom View. onDraw gives each letter an equal slice of the
 * height and centres it, and touches map their y position to a letter index. On down or move,
 * selectIndex reports an in-range letter to the listener only when the index changes. On up the
 * selection resets, so touching the same letter again fires once more. setLetters must be called
 * before the view draws or receives a touch.
 */
package com.mz.platform.common.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mz.mall.R;
import com.mz.platform.util.ResUtil;

import java.util.ArrayList;

public class QuickLocationRightTool  extends View{
	//字母表
	private ArrayList<String> letters = null;
	
	/**
	 * -1 means no letter is selected.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	public QuickLocationRightTool(Context context,AttributeSet attrs) {  
        super(context,attrs);  
        initPaint();
    }  
      
    public QuickLocationRightTool(Context context,AttributeSet attrs,int defStyle){  
        super(context,attrs,defStyle);  
        initPaint();
    } 
    
    public void setLetters(ArrayList<String> letters) {
		this.letters = letters;
	}
    
    private void initPaint() {
    	paint.setColor(0xff057afb);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);//抗锯齿
        paint.setTextSize(ResUtil.getDimension(R.dimen.a1));
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a 540-pixel height with 27 letters gives 20, so text baselines fall at
        // 20, 40, and so on up to 540.
        int singleHeight = height / letters.size() ;
        
        for (int i = 0; i < letters.size(); i++) {
        	float xPos = (width - paint.measureText(letters.get(i))) / 2;
            canvas.drawText(letters.get(i), xPos, singleHeight * (i+1), paint);
		}
        
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	int action = event.getAction();
        float y = event.getY();// 点击y坐标
        // For example, y 130 on a 540-pixel view with 27 letters gives 6.5, truncated to 6.
        // Touches outside the view can give an index below 0 or not less than the letter count,
        // and selectIndex drops those.
        int index_y = (int) (y / getHeight() * letters.size());// 点击位置对应的字母下标
        
        switch (action) {
		case MotionEvent.ACTION_DOWN:			
			selectIndex(index_y);
			break;
		case MotionEvent.ACTION_MOVE:
			selectIndex(index_y);
			break;
		case MotionEvent.ACTION_UP:
			//重新绘制
			selectedIndex = -1;
			invalidate();
			break;
		default:
			break;
		}
		
    	// Returning true claims every touch, so the move and up events of the gesture keep
    	// arriving here.
    	return true;
    }

	private void selectIndex(int index_y) {
		if (selectedIndex != index_y) {
			// Without a listener nothing is recorded, so selectedIndex stays unchanged.
			if (listener != null && index_y >=0 && index_y < letters.size()) {
				listener.onLetterSelected(letters.get(index_y));
				selectedIndex= index_y;
				invalidate();
			}
		}
	}
    
    private OnLetterSelectedListener listener;

	public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
		this.listener = listener;
	}
	
    public interface OnLetterSelectedListener{
    	void onLetterSelected(String letter);
    }
}
