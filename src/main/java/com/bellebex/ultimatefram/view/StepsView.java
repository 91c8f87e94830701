/*
 * Draws mNumOfStep filled circles in a row along the view's vertical middle, joined by lines, with
 * optional text inside each circle and an optional label under it. render places each circle from
 * its index alone, so the spacing depends only on mStepRadius and mStepDistance. Texts and labels
 * go into their own lists, separate from the count set by setStepSize, and each kind is drawn only
 * when its list holds at least that many entries.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class StepsView extends GraphicalView {

	// 画笔
	private Paint mTextPaint;
	private Paint mStepPaint;

	// 默认风格配置
	private final float STEP_DISTANCE = ScreenInfo.dip2Px(10);
	private final float STEP_TEXT_SIZE = Compatible.compatibleSize(40);
	private final float STEP_LABEL_SIZE = Compatible.compatibleSize(50);
	/**
	 * The radius is half the step text size plus 5 dp, which leaves a margin around the text.
	 */
	private final float STEP_RADIUS = STEP_TEXT_SIZE / 2 + ScreenInfo.dip2Px(5);
	private final float STEP_WIDTH = ScreenInfo.dip2Px(2);
	private final int STEP_TEXT_COLOR = Color.WHITE;
	private final int STEP_LABEL_COLOR = Color.BLACK;
	private final int STEP_COLOR = Color.BLACK;

	private final List<String> mLabelList = new ArrayList<>();

	// 步骤的集合
	private final List<String> mStepList = new ArrayList<>();

	// 步骤的个数
	private int mNumOfStep;

	// 风格变量
	// 步骤间的间距
	private float mStepDistance = STEP_DISTANCE;
	// 步骤文字的大小
	private float mStepTextSize = STEP_TEXT_SIZE;
	// 标签的字体大小
	private float mStepLabelSize = STEP_LABEL_SIZE;
	// 步骤的半径
	private float mStepRadius = STEP_RADIUS;

	// 步骤文字的颜色
	private int mStepTextColor = STEP_TEXT_COLOR;
	// 标签的颜色
	private int mStepLabelColor = STEP_LABEL_COLOR;
	// 步骤圆与连接线的颜色
	private int mStepColor = STEP_COLOR;
	// 步骤间线条的宽度
	private float mStepWidth = STEP_WIDTH;

	public StepsView(Context context) {
		super(context);
	}

	public StepsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StepsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public StepsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The fill style shapes the circles, while drawLine still uses the stroke width set in
		// render.
		mStepPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void render(Canvas canvas) {
		int stepSize = mStepList.size();
		int labelSize = mLabelList.size();
		// All or nothing: a list shorter than mNumOfStep draws none of its entries, which keeps
		// get(i) within range.
		boolean hasStep = stepSize > 0 && stepSize >= mNumOfStep;
		boolean hasLabel = labelSize > 0 && labelSize >= mNumOfStep;
		// The height is divided as an int before it is widened to float.
		float cy = getHeight() / 2;
		// The center x is (2i+1)·radius + i·distance; with a radius of 30 and a distance of 20,
		// the centers are 30, 110 and 190.
		for (int i = 0; i < mNumOfStep; i++) {
			// 步骤的中心点X坐标
			float midStepX = (2 * (i + 1) - 1) * mStepRadius + mStepDistance * i;
			// 绘制步骤的圆
			mStepPaint.setColor(mStepColor);
			canvas.drawCircle(midStepX, cy, mStepRadius, mStepPaint);

			// 绘制圆内的文字
			if (hasStep) {
				String step = mStepList.get(i);
				mTextPaint.setColor(mStepTextColor);
				mTextPaint.setTextSize(mStepTextSize);
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				// cy serves as the baseline, so the text sits above the circle's center rather
				// than centered on it.
				canvas.drawText(step, midStepX, cy, mTextPaint);
			}

			// 绘制具体的步骤连接线
			if (i != mNumOfStep - 1) {
				mStepPaint.setStrokeWidth(mStepWidth);
				float startX = midStepX + mStepRadius;
				// Runs from this circle's right edge to the next circle's left edge; with the
				// example values that is 60 to 80, and the next circle spans 80 to 140.
				canvas.drawLine(startX, cy, startX + mStepDistance, cy, mStepPaint);
			}
			if (hasLabel) {
				String label = mLabelList.get(i);
				mTextPaint.setColor(mStepLabelColor);
				mTextPaint.setTextSize(mStepLabelSize);
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				// The baseline sits one label size below the circle's bottom.
				canvas.drawText(label, midStepX, cy + mStepRadius + mStepLabelSize, mTextPaint);
			}
		}
	}

	public void addLabel(String label) {
		addLabel(label, -1);
	}

	/**
	 * A negative position appends. Otherwise ArrayList.add inserts at that position and throws
	 * IndexOutOfBoundsException past the end. No redraw is requested.
	 */
	public void addLabel(String label, int position) {
		if (position < 0) {
			mLabelList.add(label);
		} else {
			mLabelList.add(position, label);
		}
	}

	public void addStepText(String text) {
		addStepText(text, -1);
	}

	/**
	 * Same rules as addLabel, applied to the texts drawn inside the circles.
	 */
	public void addStepText(String text, int position) {
		if (position < 0) {
			mStepList.add(text);
		} else {
			mStepList.add(position, text);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Sets how many circles render draws; 0 draws nothing.
	 */
	public void setStepSize(int stepSize) {
		mNumOfStep = stepSize;
		invalidate();
	}

}
