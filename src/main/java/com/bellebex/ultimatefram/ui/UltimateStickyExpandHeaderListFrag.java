/*
 * List fragment that uses a layout with an expandable sticky-header list view and can animate
 * sections open and shut. Its getters narrow the parent class's list views to the animated types
 * through casts, and the setters pass listeners and an animation executor straight to the
 * reloadable view. The built-in AnimationExecutor, installed by setDefaultAnimExecutor, animates a
 * view's layout height between zero and its full height over 200 ms. It remembers each view's full
 * height in a weak map.
 */
package com.bellebex.ultimatefram.ui;

import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadExpandStickyHeaderListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import widget.header.AnimatedHeaderListView;
import widget.header.HeaderListView;

import java.util.WeakHashMap;

public abstract class UltimateStickyExpandHeaderListFrag extends UltimateStickyHeaderListFrag {

    /**
     * Full height recorded the first time each view is animated; weak keys let discarded views be
     * collected without being removed here.
     */
    private final WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_expandstickyheaderlistview;
    }

    @Override
    public AnimatedHeaderListView getStickyHeaderListView() {
        // The cast holds only while the layout from setContentView provides an
        // AnimatedHeaderListView.
        return (AnimatedHeaderListView) super.getStickyHeaderListView();
    }

    @Override
    public ReloadExpandStickyHeaderListView getReloadStickyHeaderListView() {
        return (ReloadExpandStickyHeaderListView) super.getReloadStickyHeaderListView();
    }

    public void setOnHeaderClickListener(HeaderListView.OnHeaderClickListener headerClickListener) {
        getReloadStickyHeaderListView().setOnHeaderClickListener(headerClickListener);
    }

    public void setAnimExecutor(AnimatedHeaderListView.AnimExecutor animExecutor) {
        getReloadStickyHeaderListView().setAnimExecutor(animExecutor);
    }

    /**
     * Uses an executor that animates the height of the expanding or collapsing view.
     */
    public void setDefaultAnimExecutor() {
        getReloadStickyHeaderListView().setAnimExecutor(new AnimationExecutor());
    }

    private class AnimationExecutor implements AnimatedHeaderListView.AnimExecutor {
        public void executeAnim(final View target, final int animType) {
            // animType 0 expands the view, 1 collapses it; nothing to do if it is already in that state
            if ((animType == 0 && target.getVisibility() == View.VISIBLE) ||
                    (1 == animType && target.getVisibility() != View.VISIBLE)
                    ) {
                return;
            }

            // Measured once per view; later animations reuse the stored height.
            if (mOriginalViewHeightPool.get(target) == null) {
                int height = target.getHeight();
                if (height == 0) {
                    // Not laid out yet, so measure it against the parent's width.
                    int parentWidth = target.getParent() instanceof View ? ((View) target.getParent()).getWidth() : 0;
                    // Without a known parent width, the view is measured with no width limit.
                    int widthSpec = parentWidth > 0
                            ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    target.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height = target.getMeasuredHeight();
                }
                mOriginalViewHeightPool.put(target, height);
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            // For a stored height of 120, expanding runs from 0 to 120 and collapsing from 120 to
            // 0.
            float tmpFloatValue = animType == 0 ? 0f : viewHeight;
            float animEndValue = animType == 0 ? viewHeight : 0f;
            final ViewGroup.LayoutParams lp = target.getLayoutParams();

            ValueAnimator animator = ValueAnimator.ofFloat(tmpFloatValue, animEndValue);
            animator.setDuration(200);
            // Made visible before starting, so a collapse is seen shrinking and an expand grows
            // from zero.
            target.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animType == 0) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // Puts the full height back into the layout params, so the view isn't left at
                    // 0 or at a partial height after the run.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame truncates the animated float, so 59.7 becomes 59, and writes it
                    // into the shared layout params.
                    lp.height = ((Float) animation.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();

                }
            });
            animator.start();
        }
    }
}
