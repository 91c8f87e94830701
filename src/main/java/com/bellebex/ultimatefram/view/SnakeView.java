/*
 * Draws a horizontal strip of text labels as joined segments, with rounded outer corners on the
 * first and last segment, an optional outline and an optional small triangle marker, and lets a
 * tap pick one segment. onDraw lays the labels out left to right from x = 0 and stores each
 * segment's right edge in mSnakeXMap by index. dispatchTouchEvent reads those edges on ACTION_UP
 * to find the tapped index, sets mSelectItem, calls the listener and redraws. Because the edges
 * are only filled while drawing, a tap before the first onDraw matches nothing. onMeasure sizes
 * the view from the same text widths, paddings and triangle length.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类似舌头的圈圈标签控件
 */
public class SnakeView extends View {
	/**
	 * Maps each index to the right x edge of its segment; it is rebuilt on every onDraw and read
	 * by dispatchTouchEvent for hit testing.
	 */
	private Map<Integer, Float> mSnakeXMap;
	private List<String> mSnakeData;
	private OnSnakeItemClickListener mOnSnakeItemClickListener;
	/**
	 * Both triangle defaults are in dp: init picks one by gravity, and setTriangleLength converts
	 * it to pixels.
	 */
	private final int DEFAULT_HORIZONTAL_TRIANGLE_LEN = 3;// 水平方向默认的边长
	private final int DEFAULT_VERTICAL_TRIANGLE_LEN = 5;// 仅在垂直方向可用
	/**
	 * VISIBLE draws the triangle. INVISIBLE draws it in a transparent color but still reserves its
	 * space when measuring. Any other value skips both the drawing and the space.
	 */
	private int mTriangleVisibility = View.VISIBLE;
	private Paint mTextPaint, mTextIconPaint;
	private Paint mBgPaint;
	/**
	 * The select colors, here and in mTextSelectColor, default to transparent, so the selected
	 * segment shows no fill or text until setSnakeBackgroundColor and setTextColor are called.
	 */
	private int mBackgroundColor = Color.BLACK, mBackgroundSelectColor = Color.TRANSPARENT;// 矩形背景颜色以及被选中的颜色
	private int mTextColor = Color.WHITE, mTextSelectColor = Color.TRANSPARENT;
	/**
	 * Starts at 0, so the first segment is drawn as selected before any tap.
	 */
	private int mSelectItem;// 选中的哪一个
	private int mTextHeight;// 字体的高度
	/**
	 * Holds one of the Gravity constants; onDraw builds a path only for END, TOP and BOTTOM.
	 */
	private int mTriangleGravity = Gravity.END;// 默认是从end这边画三角形，值的取值范围为[1,4]。
	/**
	 * In pixels after setTriangleLength; it is half the triangle's base and, for END and BOTTOM,
	 * also its depth.
	 */
	private float mTriangleLen;// 三角形的边长
	private float mStrokeWidth;// 描边宽度
	private int mStrokeColor = Color.WHITE;// 描边颜色，默认白色
	private int mRadius;// 圆角半径
	private int mXPadding, mYPadding;// 默认间距

	public SnakeView(Context context) {
		this(context, null);
	}

	public SnakeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SnakeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Corner radius and text paddings are kept as truncated pixel values converted from dp.
		mRadius = (int) ScreenInfo.dip2Px(4);
		mXPadding = (int) ScreenInfo.dip2Px(7);
		mYPadding = (int) ScreenInfo.dip2Px(4);
		init();
	}

	private void init() {
		mSnakeData = new ArrayList<>();
		mSnakeXMap = new HashMap<>();
		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(Compatible.compatTextSize(50));
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		mTextIconPaint = new Paint();
		mTextIconPaint.setColor(Color.WHITE);
		mTextIconPaint.setTextSize(Compatible.compatTextSize(50));
		mTextIconPaint.setTextAlign(Paint.Align.CENTER);

		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);
		// Measured once from the text paint; both measuring and drawing use it for the segment
		// height.
		mTextHeight = (int) GraphicsUtil.getPaintFontHeight(mTextPaint);
		// mTriangleGravity is still END at this point, so the 3 dp horizontal default is taken and
		// then converted by setTriangleLength.
		mTriangleLen = mTriangleGravity == Gravity.TOP || mTriangleGravity == Gravity.BOTTOM ? DEFAULT_VERTICAL_TRIANGLE_LEN : DEFAULT_HORIZONTAL_TRIANGLE_LEN;
		setTriangleLength(mTriangleLen);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Cleared first so that edges of removed items cannot linger for hit tests.
		mSnakeXMap.clear();
		if (getSnakeSize() > 0) {
			int x = 0;
			float strokeWidth = getSnakeStrokeWidth();
			for (int i = 0; i < getSnakeSize(); i++) {
				mBgPaint.setColor(Color.BLACK);
				String str = getSnakeItem(i);
				float strWidth = GraphicsUtil.getPaintFontWidth(mTextPaint, str);
				// The assignment inside the constructor moves x to the truncated right edge, where
				// the next segment starts; for example, a text width of 40.6 with mXPadding 14
				// gives right = (int) 68.6 = 68.
				RectF rect = new RectF(x, 0, (x = (int) (x + (strWidth + mXPadding * 2))), mTextHeight + mYPadding * 2);
				mSnakeXMap.put(i, rect.right);
				mBgPaint.setStyle(Paint.Style.FILL);
				// drawBackground overwrites this, because it picks the normal or select color
				// itself.
				mBgPaint.setColor(mBackgroundColor);
				drawBackground(canvas, i, rect, mBgPaint);

				if (strokeWidth > 0) {
					drawStroke(canvas, i, rect);
				}

				Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
				// Places the baseline so the font's top and bottom metrics are balanced about the
				// rectangle's middle, which centers the text vertically.
				float baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
				if (mSelectItem == i) {
					mTextPaint.setColor(mTextSelectColor);
				} else {
					mTextPaint.setColor(mTextColor);
				}
				canvas.drawText(str, rect.centerX(), baseline, mTextPaint);
			}

			// After the loop, x is the right edge of the last segment, where the END triangle
			// starts.
			mBgPaint.setColor(Color.BLACK);
			mBgPaint.setStyle(Paint.Style.FILL);
			Path path = new Path();
			// GONE or any other value returns before the triangle; INVISIBLE still draws it, but
			// in a transparent color.
			switch (mTriangleVisibility) {
				case View.VISIBLE:
					break;
				case View.INVISIBLE:
					mBgPaint.setColor(Color.TRANSPARENT);
					break;
				default:
					return;
			}
			switch (mTriangleGravity) {
				case Gravity.END: // 在最右方框的右侧中心向右画三角形
					path.moveTo(x, getHeight() / 2 - mTriangleLen);
					path.lineTo(x, getHeight() / 2 + mTriangleLen);
					path.lineTo(x + mTriangleLen, getHeight() / 2);
					break;
				case Gravity.TOP: // 在控件水平中心画朝上的三角形
					// The base sits the text height, one vertical padding and the triangle length
					// above the bottom edge, and the apex touches the top edge.
					path.moveTo(getWidth() / 2 - mTriangleLen, getHeight() - (mYPadding + mTextHeight + mTriangleLen));
					path.lineTo(getWidth() / 2 + mTriangleLen, getHeight() - (mYPadding + mTextHeight + mTriangleLen));
					path.lineTo(getWidth() / 2, 0);
					break;
				case Gravity.BOTTOM: // 在控件水平中心画朝下的三角形
					// The base lies one text height plus one vertical padding from the top, and
					// the apex points down by mTriangleLen.
					path.moveTo(getWidth() / 2 - mTriangleLen, mYPadding + mTextHeight);
					path.lineTo(getWidth() / 2 + mTriangleLen, mYPadding + mTextHeight);
					path.lineTo(getWidth() / 2, mYPadding + mTextHeight + mTriangleLen);
					break;
				// START has no case here, so an empty path is closed and drawn, which paints
				// nothing.
				default:
					break;
			}
			path.close();
			canvas.drawPath(path, mBgPaint);
		}
	}

	/**
	 * Outlines one segment with a fresh GradientDrawable. The radii come as x,y pairs in the order
	 * top-left, top-right, bottom-right, bottom-left, so the first segment gets rounded left
	 * corners, the last gets rounded right corners and middle segments get none. Every segment
	 * after the first is widened left by the stroke width so its outline overlaps the previous
	 * one. A single item takes only the first-segment branch.
	 */
	private void drawStroke(Canvas canvas, int i, RectF rect) {
		GradientDrawable drawable = genDrawableIfNeed();
		// The stroke width is truncated to whole pixels.
		drawable.setStroke((int) getSnakeStrokeWidth(), mStrokeColor);
		drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
		if (i == 0) {
			drawable.setCornerRadii(new float[] { mRadius, mRadius, 0, 0, 0, 0, mRadius, mRadius });
		} else if (i == getSnakeSize() - 1) {
			drawable.setBounds((int) (rect.left - getSnakeStrokeWidth()), (int) rect.top, (int) rect.right, (int) rect.bottom);
			drawable.setCornerRadii(new float[] { 0, 0, mRadius, mRadius, mRadius, mRadius, 0, 0 });
		} else {
			drawable.setBounds((int) (rect.left - getSnakeStrokeWidth()), (int) rect.top, (int) rect.right, (int) rect.bottom);
			drawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		}
		drawable.draw(canvas);
	}

	@NonNull
	private GradientDrawable genDrawableIfNeed() {
		GradientDrawable drawable;
		drawable = new GradientDrawable();
		return drawable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < mSnakeXMap.size(); i++) {
				float itemX = mSnakeXMap.get(i);
				if (i == 0) {
					if (touchX < itemX) {
						mSelectItem = i;
						if (mOnSnakeItemClickListener != null) {
							mOnSnakeItemClickListener.onSnackItemClick(this, i, getSnakeItem(i));
						}
					}
				} else {
					if (touchX < itemX && touchX > mSnakeXMap.get(i - 1)) {
						mSelectItem = i;
						if (mOnSnakeItemClickListener != null) {
							mOnSnakeItemClickListener.onSnackItemClick(this, i, getSnakeItem(i));
						}
					}
				}
				// Runs on every loop pass, not only when an item matches.
				invalidate();// 重绘
			}
		}
		return true;
	}

	public interface OnSnakeItemClickListener {
		void onSnackItemClick(SnakeView view, int position, String s);
	}

	public void setOnItemClickListener(OnSnakeItemClickListener l) {
		mOnSnakeItemClickListener = l;
	}

	public int getItemCount() {
		return getSnakeSize();
	}

	/**
	 * Requests only a redraw; without requestLayout, a wrap-content width is not recomputed by
	 * this call.
	 */
	public void addSnakeText(String str) {
		mSnakeData.add(str);
		invalidate();
	}

	public void addSnakeText(List<String> l) {
		mSnakeData.addAll(l);
		invalidate();
	}

	public void cleanSnakeText() {
		mSnakeData.clear();
		invalidate();
	}

	/**
	 * Relayout is needed because measuring adds the triangle length to the width for START and
	 * END, and to the height for TOP and BOTTOM.
	 */
	public void setTriangleGravity(int gravity) {
		mTriangleGravity = gravity;
		requestLayout();
		invalidate();
	}

	public void setTriangleVisibility(int flag) {
		mTriangleVisibility = flag;
		requestLayout();
	}

	/**
	 * 设置三角形的边长
	 */
	public void setTriangleLength(float len) {
		mTriangleLen = ScreenInfo.dip2Px(len);
		requestLayout();
	}

	/**
	 * 描边大小
	 */
	public void setSnakeStrokeWidth(float px) {
		// The argument goes through dip2Px, so it is used as dp; any result above zero makes
		// onDraw call drawStroke.
		mStrokeWidth = ScreenInfo.dip2Px(px);
		requestLayout();
	}

	public float getSnakeStrokeWidth() {
		return mStrokeWidth;
	}

	public int getCurrentSelectItem() {
		return mSelectItem;
	}

	/**
	 * 设置字横向边距
	 */
	public void setHorizontalPadding(int px) {
		// The argument is converted from dp like the other size setters.
		mXPadding = (int) ScreenInfo.dip2Px(px);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	/**
	 * EXACTLY returns the given size. Any other mode, AT_MOST included, sums the view padding,
	 * each text width plus two mXPadding and, for START or END, the triangle length, without
	 * clamping to specSize. Each += narrows the sum to int. For widths 40 and 30, mXPadding 14, no
	 * view padding and a 9 px triangle, the result is 68 + 58 + 9 = 135.
	 */
	private int measureWidth(int widthMeasureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// 根据字体以及字符串长度以及边距定义长宽
			result = getPaddingLeft() + getPaddingRight();// 加上自定义控件的padding
			int size = getSnakeSize();
			for (int i = 0; i < size; i++) {
				String str = getSnakeItem(i);
				result += GraphicsUtil.getPaintFontWidth(mTextPaint, str) + mXPadding * 2;// 文字宽度与边距
			}

			if (mTriangleVisibility == View.VISIBLE || mTriangleVisibility == View.INVISIBLE) {
				if (mTriangleGravity == Gravity.START || mTriangleGravity == Gravity.END) {// 水平方向的三角形占用额外宽度
					result += mTriangleLen;
				}
			}
		}
		return result;
	}

	private String getSnakeItem(int i) {
		return mSnakeData.get(i);
	}

	private int getSnakeSize() {
		return mSnakeData.size();
	}

	/**
	 * Follows the same scheme vertically: view padding plus one text row with two mYPadding, plus
	 * the triangle length only for TOP or BOTTOM.
	 */
	private int measureHeight(int heightMeasureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = (getPaddingTop() + getPaddingBottom()); // 加上自定义控件的padding
			result += mTextHeight + mYPadding * 2;
			if (mTriangleVisibility == View.VISIBLE || mTriangleVisibility == View.INVISIBLE) {
				if (mTriangleGravity == Gravity.TOP || mTriangleGravity == Gravity.BOTTOM) {
					result += mTriangleLen;
				}
			}
		}
		return result;
	}

	/**
	 * Neither color setter invalidates, so new colors appear on the next draw.
	 */
	public void setTextColor(int normal, int select) {
		mTextColor = normal;
		mTextSelectColor = select;
	}

	public void setSnakeBackgroundColor(int normal, int select) {
		mBackgroundColor = normal;
		mBackgroundSelectColor = select;
	}

	/**
	 * Fills a segment with the select or normal color. Each end segment combines a round rect with
	 * a plain rect over its inner side, so only the outer corners look rounded; middle segments
	 * are plain rectangles. A single item uses the position 0 branch.
	 */
	private void drawBackground(Canvas canvas, int position, RectF rect, Paint paint) {
		if (mSelectItem == position) {
			paint.setColor(mBackgroundSelectColor);
		} else {
			paint.setColor(mBackgroundColor);
		}

		if (position == 0) {
			float left = rect.left + mRadius + getSnakeStrokeWidth();
			canvas.drawRect(left, rect.top, rect.right, rect.bottom, paint);
			canvas.drawRoundRect(rect, mRadius, mRadius, paint);
		} else if (position == getSnakeSize() - 1) {
			canvas.drawRect(rect.left, rect.top, rect.right - mRadius - getSnakeStrokeWidth(), rect.bottom, paint);
			canvas.drawRoundRect(rect, mRadius, mRadius, paint);
		} else {
			canvas.drawRect(rect, paint);
		}
	}

	/**
	 * Values 1 to 4 for mTriangleGravity; START reserves width in measureWidth but has no drawing
	 * case in onDraw.
	 */
	public static final class Gravity {
		public static final int START = 1;
		public static final int TOP = 2;
		public static final int END = 3;
		public static final int BOTTOM = 4;
	}
}
