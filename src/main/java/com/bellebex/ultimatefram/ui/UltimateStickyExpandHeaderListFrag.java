package com.bellebex.ultimatefram.ui;

import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.view.listview.ReloadExpandStickyHeaderListView;
import com.f.a.a_2;
import com.f.a.n;

import widget.header.f;
import widget.header.j;

import java.util.WeakHashMap;

public abstract class UltimateStickyExpandHeaderListFrag extends UltimateStickyHeaderListFrag {

    /**
     * Weak keys let views that are no longer used drop out without leaking. Each view's first
     * measured height is stored once and reused.
     */
    private final WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

    @Override
    public int setContentView() {
        return R.layout.lay_simple_reload_expandstickyheaderlistview;
    }

    @Override
    public f getStickyHeaderListView() {
        return (f) super.getStickyHeaderListView();
    }

    @Override
    public ReloadExpandStickyHeaderListView getReloadStickyHeaderListView() {
        return (ReloadExpandStickyHeaderListView) super.getReloadStickyHeaderListView();
    }

    public void setOnHeaderClickListener(j.c_2 headerClickListener) {
        getReloadStickyHeaderListView().setOnHeaderClickListener(headerClickListener);
    }

    public void setAnimExecutor(f.a_2 animExecutor) {
        getReloadStickyHeaderListView().setAnimExecutor(animExecutor);
    }

    /**
     * Uses an executor that animates the height of the expanding or collapsing view.
     */
    public void setDefaultAnimExecutor() {
        getReloadStickyHeaderListView().setAnimExecutor(new AnimationExecutor());
    }

    private class AnimationExecutor implements f.a_2 {
        public void executeAnim(final View target, final int animType) {
            // animType 0 expands the view, 1 collapses it; nothing to do if it is already in that state
            if ((animType == 0 && target.getVisibility() == View.VISIBLE) ||
                    (1 == animType && target.getVisibility() != View.VISIBLE)
                    ) {
                return;
            }

            // The height is recorded only on the first call for a view. Later calls reuse it even
            // while the live height is mid-animation.
            if (mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            // With viewHeight 120, expanding runs from 0 to 120 and collapsing from 120 to 0.
            float tmpFloatValue = animType == 0 ? 0f : viewHeight;
            float animEndValue = animType == 0 ? viewHeight : 0f;
            final ViewGroup.LayoutParams lp = target.getLayoutParams();

            n animator = n.b(tmpFloatValue, animEndValue);
            animator.d(200);
            // Made visible before starting, so an expanding view is drawn while it grows and a
            // collapsing one stays shown until the end.
            target.setVisibility(View.VISIBLE);
            animator.a(new a_2.a_3() {
                @Override
                public void onAnimationStart(a_2 animation) {
                }

                @Override
                public void onAnimationEnd(a_2 animation) {
                    if (animType == 0) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // The stored height is restored at the end so the next layout or expand uses
                    // the full size. A collapsed view is GONE, so this takes no space.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(a_2 animation) {

                }

                @Override
                public void onAnimationRepeat(a_2 animation) {

                }
            });
            animator.a(new n.b_2() {
                @Override
                public void onAnimationUpdate(n animation) {
                    // The float is truncated to int for the height. requestLayout makes the parent
                    // measure again each step.
                    lp.height = ((Float) animation.n()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();

                }
            });
            animator.a();
        }
    }
}
