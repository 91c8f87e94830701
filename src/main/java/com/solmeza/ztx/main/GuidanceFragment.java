/*
 * Shows four full-screen guide images in a swipeable pager with a cube page transition.
 * setCustomContentView builds the view in code from the i_guidance_type argument: for type 1 it
 * stacks a transparent FlexibleBar over the ViewPager, and otherwise the ViewPager is the whole
 * view. initEvent then fills the pager. In type 0 the last page gets a centered button, and
 * clicking it opens LoginActivity. guidanceType is set in setCustomContentView and read in
 * initEvent, so the first must run before the second.
 */
package com.solmeza.ztx.main;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.FlexibleBar;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerAdapter;
import com.solmeza.ztx.loginRegister.LoginActivity;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuidanceFragment extends UltimateFragment implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * 0 gives the pager alone with a button on the last page, and 1 adds the overlaid bar and no
     * button; any other value gets the plain pager and no button.
     */
    private int guidanceType;

    @Override
    public int setContentView() {
        // No layout resource; the content is the view returned by setCustomContentView.
        return 0;
    }

    @Override
    public boolean getFlexibleVisibility() {
        // Turns off the inherited title bar; type 1 adds its own bar in setCustomContentView
        // instead.
        return false;
    }

    @Override
    public View setCustomContentView() {
        View customView;

        // Without arguments the fragment falls back to type 0, which is how WelcomeActivity opens
        // it.
        if (getArguments() == null) {
            guidanceType = 0;
        } else {
            guidanceType = getArguments().getInt("i_guidance_type");
        }

        if (guidanceType == 1) {
            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));

            FlexibleBar flexibleBar = new FlexibleBar(getActivity());
            // The bar height is read from index 1 of the FlexibleBar styleable in the current
            // theme, defaulting to 0, and the TypedArray is recycled right after as the platform
            // requires.
            TypedArray typedArray = getActivity().obtainStyledAttributes(R.styleable.FlexibleBar);
            flexibleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)
                    typedArray.getDimension(1, 0)));
            typedArray.recycle();
            flexibleBar.setOnFlexibleClickListener(this);
            // Fully transparent background, so the pages show through the bar.
            flexibleBar.setBackgroundColor(0x00000000);

            viewPager = new ViewPager(getActivity());
            viewPager.setFadingEdgeLength(0);
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Add order sets drawing order: the bar, added last, is drawn on top of the pager.
            frameLayout.addView(viewPager);
            frameLayout.addView(flexibleBar);

            customView = frameLayout;
        } else {
            viewPager = new ViewPager(getActivity());
            viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));
            viewPager.setFadingEdgeLength(0);
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            customView = viewPager;
        }
        return customView;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Array order is the swipe order; in type 0 the last entry is the page that gets the
        // button.
        int[] drawableIds = new int[]{com.solmeza.ztx.R.drawable.icon_page_shopping,
                com.solmeza.ztx.R.drawable.icon_page_service, com.solmeza.ztx.R.drawable.icon_page_social,
                com.solmeza.ztx.R.drawable.icon_page_personal_center};

        ArrayList<View> items = new ArrayList<View>(drawableIds.length);
        for (int i = 0; i < drawableIds.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            UltimateImageLoaderHelper.loadImageByNormalOption(drawableIds[i], imageView, UltimateImageLoaderHelper
                    .LoadType.DRAWABLE);

            // Only the last page in type 0 is wrapped. With four drawables, i == 3 becomes a
            // RelativeLayout holding the image and the button, while pages 0 to 2 stay plain
            // images.
            if (guidanceType == 0 && i == drawableIds.length - 1) {
                RelativeLayout itemView = new RelativeLayout(getActivity());
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.MATCH_PARENT));
                itemView.addView(imageView);

                TextView textView = new TextView(getActivity());
                textView.setText(com.solmeza.ztx.R.string.text_experience_immediately);
                textView.setTextColor(getResources().getColor(com.solmeza.ztx.R.color.c_343434));
                textView.setBackgroundResource(com.solmeza.ztx.R.drawable.bg_corner_6_solid_white);
                textView.setPadding(30, 7, 30, 7);
                textView.setTextSize(17);
                textView.setOnClickListener(this);
                textView.setClickable(true);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                        .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                // Places the button at 70% of the screen height; with mScreenHeight at 1920 the
                // top margin is 1344 pixels.
                layoutParams.topMargin = (int) (0.7 * mScreenHeight);
                textView.setLayoutParams(layoutParams);
                itemView.addView(textView);

                items.add(itemView);
            } else {
                items.add(imageView);
            }
        }

        // The true argument makes the pager draw its pages in reverse order while the cube
        // transform runs.
        viewPager.setPageTransformer(true, new CubeInTransformer());
        viewPager.setAdapter(new UltimatePagerAdapter(items));
    }

    @Override
    public void onClick(View v) {
        // Every click that reaches this listener opens LoginActivity, whichever view sent it.
        startActivity(LoginActivity.class, null, null, true);
    }
}
