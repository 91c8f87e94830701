/*
 * Stacks the children as full-height pages one below another and lets a vertical drag move the
 * touched page, keeping its neighbour attached, then settles to the next page, the previous page
 * or back in place. Touches reach ViewDragHelper only when onInterceptTouchEvent finds a mostly
 * vertical scroll and no settle running. onTouchEvent then feeds the helper. The drag callback
 * scales motion down by five, records the direction in mIsSlideUp and moves the neighbour. On
 * release animTopOrBottom picks the target, reportPaginationSelected updates mCurrentPage and the
 * listener, and computeScroll keeps the settle running frame by frame.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/** 
 * 分页滑动局部翻页滑动（向上向下）
 */
public class PaginationView1 extends ViewGroup {
	private ViewDragHelper mDragHelper;
	private OnPaginationChangeListener mPaginationChangeListener;
	/**
	 * Set on each position change: true while the dragged page's top is above zero, which picks
	 * the neighbour below to move and the upward branch on release.
	 */
	private boolean mIsSlideUp;
	/**
	 * Index of the selected page, starting at 0.
	 */
	private int mCurrentPage;
	private GestureDetectorCompat mGestureDetector;
	/**
	 * Release thresholds: the minimum fling speed, and three times the paging touch slop as the
	 * distance the page top must have moved.
	 */
	private int mMinFlingVel, mMinTouchSlop;
	/**
	 * Pixels left over from the divide-by-five drag scaling, carried into the next clamp so slow
	 * drags still add up.
	 */
	private int mDragRemainder;

	public PaginationView1(Context context) {
		this(context, null);
	}

	public PaginationView1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PaginationView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A sensitivity of 10 divides the helper's touch slop by ten, so drags start sooner.
		mDragHelper = ViewDragHelper.create(this, 10f, new DragHelperCallback());
		mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);
		mGestureDetector = new GestureDetectorCompat(context, new YScrollDetector());
		mMinFlingVel = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		mMinTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop() * 3;
	}

	public void goTop() {
		if (mCurrentPage != 0) {
			int pageHeight = getMeasuredHeight();
			// Puts children from index 2 on back at their layout slot i * pageHeight before the
			// first page slides to the top, e.g. child 3 with page height 800 goes to top 2400.
			for (int i = 2; i < getChildCount(); ++i) {
				View child = getChildAt(i);
				child.offsetTopAndBottom(i * pageHeight - child.getTop());
			}
			// The slide only advances while computeScroll runs, so a frame is requested here.
			mDragHelper.smoothSlideViewTo(getChildAt(0), 0, 0);
			ViewCompat.postInvalidateOnAnimation(this);
			reportPaginationSelected(0);
		}
	}

	public void goBottom() {
		int pos = getChildCount() - 1;
		if (mCurrentPage != pos) {
			// Slides the last page to top 0; the selection is reported at once, not when the
			// animation ends.
			mDragHelper.smoothSlideViewTo(getChildAt(pos), 0, 0);
			ViewCompat.postInvalidateOnAnimation(this);
			reportPaginationSelected(pos);
		}
	}
	
	@Override
	public void computeScroll() {
		// continueSettling(true) steps the settle animation and returns true while it is still
		// moving, so frames are requested until it stops.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void onViewPosChanged(View view) {
		// Keeps the neighbour exactly one page from the moved view: sliding up, the next child's
		// top becomes view top + pageHeight; sliding down, the previous child's top becomes view
		// top - pageHeight. E.g. page height 1000 and view top -300 put the next child at 700.
		int oldPos = indexOfChild(view);
		int pageHeight = getMeasuredHeight();
		if (mIsSlideUp) {
			// slide to top.
			if (oldPos < getChildCount() - 1) {
				View child = getChildAt(oldPos + 1);
				child.offsetTopAndBottom(pageHeight + view.getTop() - child.getTop());
			}
		} else {
			// slide to bottom.
			if (oldPos != 0) {
				View child = getChildAt(oldPos - 1);
				child.offsetTopAndBottom(view.getTop() - pageHeight - child.getTop());
			}
		}
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private void animTopOrBottom(View view, float vy) {
		int oldPos = indexOfChild(view);
		int pageHeight = getMeasuredHeight();
		boolean canRestoreView = false;
		int targetY = 0;
		// Up succeeds only with a later page, speed above mMinFlingVel in either direction and a
		// move past mMinTouchSlop; down needs a previous page, positive speed above the threshold
		// and the same distance. Otherwise the page settles back to 0.
		if (mIsSlideUp) {
			// slide to top.
			if (oldPos < getChildCount() - 1
					&& Math.abs(vy) > mMinFlingVel && Math.abs(view.getTop()) > mMinTouchSlop) {
				targetY = -pageHeight;
				canRestoreView = true;
			} else {
				canRestoreView = false;
				targetY = 0;
			}
		} else {
			// slide to bottom.
			if (oldPos != 0 && vy > mMinFlingVel && Math.abs(view.getTop()) > mMinTouchSlop) {
				canRestoreView = true;
				targetY = pageHeight;
			} else {
				canRestoreView = false;
				targetY = 0;
			}
		}
		// Only the captured view is settled, which is why this runs from onViewReleased; the
		// neighbour follows through onViewPositionChanged during the settle.
		mDragHelper.settleCapturedViewAt(0, targetY);
		ViewCompat.postInvalidateOnAnimation(this);
		if (canRestoreView) {
			// E.g. releasing page 1 upward selects page 2, downward selects page 0.
			int pos = mIsSlideUp ? oldPos + 1 : oldPos - 1;
			mCurrentPage = pos;
			reportPaginationSelected(pos);
		}
	}
	
	private void reportPaginationSelected(int pos) {
		mCurrentPage = pos;
		if (mPaginationChangeListener != null) {
			mPaginationChangeListener.onPaginationSelected(mCurrentPage = pos);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 动画没进行的时候进行拦截处理
		if (!mDragHelper.continueSettling(false)) {
			// Intercepts only when the detector sees a mostly vertical scroll and ViewDragHelper
			// has begun a drag; an exception from the helper counts as no intercept.
			boolean eventScroll = mGestureDetector.onTouchEvent(event);
			boolean eventIntercept = false;
			try {
				eventIntercept = mDragHelper.shouldInterceptTouchEvent(event);
			} catch (Exception e) {}
			return eventScroll && eventIntercept;
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			mDragHelper.processTouchEvent(event);
		} catch (Exception e) {}
		// Returning true keeps the rest of the gesture coming so the helper sees the move and up
		// events.
		return true;
	}

	@Override
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		int childCount = getChildCount();
		int pageHeight = getMeasuredHeight();
		// When changed, child i is laid out at full width from i * pageHeight, e.g. height 800
		// puts child 2 at 1600 to 2400; otherwise children keep the positions drags and offsets
		// gave them.
		if (paramBoolean) {
			for (int i = 0; i < childCount; ++i) {
				getChildAt(i).layout(0, i * pageHeight, paramInt3 - paramInt1, (i + 1) * pageHeight);
			}
		} else {
			for (int i = 0; i < childCount; ++i) {
				View child = getChildAt(i);
				child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Forces every child to MATCH_PARENT height so each measures as a full page.
			if (params.height != LayoutParams.MATCH_PARENT) {
				params.height = LayoutParams.MATCH_PARENT;
			}
		}
		
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec); 
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Uses the spec sizes in both directions, whatever the children measured.
		setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
				resolveSizeAndState(height, heightMeasureSpec, 0));
	}

	private class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			// True only when this scroll step moves more vertically than horizontally.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
	
	private class DragHelperCallback extends ViewDragHelper.Callback {
		public boolean tryCaptureView(View child, int paramInt) {
			return true;
		}

		public int getViewVerticalDragRange(View child) {
			// Any value above zero lets ViewDragHelper treat vertical drags as possible.
			return 1;
		}

		public int clampViewPositionVertical(View child, int top, int dy) {
			// 设置滑动
			int moved = top - child.getTop() + mDragRemainder;
			mDragRemainder = moved % 5;
			return child.getTop() + moved / 5;
		};
		
		@Override
		public void onViewPositionChanged(View changedView, int left,
				int top, int dx, int dy) {
			// A negative top means the page has gone above its slot, i.e. an upward slide.
			mIsSlideUp = top < 0;
			onViewPosChanged(changedView);
		}
		
		public void onViewReleased(View child, float xvel, float yvel) {
			animTopOrBottom(child, yvel);
		};
	}

	public void setOnPaginationChangeListener(OnPaginationChangeListener listener) {
		this.mPaginationChangeListener = listener;
	}

	/**
	 * Notified with the new page index when a drag release, goTop or goBottom selects a page.
	 */
	public static interface OnPaginationChangeListener {
		public void onPaginationSelected(int pos);
	}
}
