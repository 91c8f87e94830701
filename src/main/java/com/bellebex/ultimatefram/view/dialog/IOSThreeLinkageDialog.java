/*
 * A bottom-anchored dialog with three wheel pickers that cascade. Choosing a level-1 item asks an
 * OnLinkageChangeListener for the level-2 list, and choosing a level-2 item asks it for the
 * level-3 list. Call builder() first, because it inflates the layout that the other methods look
 * up. Then set the title, the three lists and the linkage listener, since show() logs and returns
 * without showing if any of them is missing. The submit button passes the current wheel indices
 * and lists to OnDoneClickListener.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.wheel.OnWheelChangedListener;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.bellebex.ultimatefram.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * T is the item type, but getItemText can display only String items or Map items keyed by
 * LINKAGE_TEXT.
 */
public class IOSThreeLinkageDialog<T> extends IOSDialog implements View.OnClickListener {

    public static final String LINKAGE_TEXT = "s_text";//联动数据要显示的文字Key

    private WheelView wheelLevel1;
    private WheelView wheelLevel2;
    private WheelView wheelLevel3;

    private List<T> mLevel1Data;
    /**
     * After show(), these two fields hold the lists the linkage listener returned, which are not
     * necessarily the lists passed to the setters.
     */
    private List<T> mLevel2Data;
    private List<T> mLevel3Data;

    private OnLinkageChangeListener mLinkageListener;
    private OnDoneClickListener mDoneClickListener;
    /**
     * Keeps show() from registering a second set of change listeners when the same dialog is shown
     * again.
     */
    private boolean mListenersAdded;


    /**
     * Defaults to the DialogTransBottomStyle theme.
     */
    public IOSThreeLinkageDialog(Context context) {
        this(context, R.style.DialogTransBottomStyle);
    }

    protected IOSThreeLinkageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public IOSThreeLinkageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Must run before anything that calls findView or touches the wheels, since it sets the
     * content view and looks them up. The window spans the screen width at the bottom, and
     * back-press cancels while touches outside do not.
     */
    @Override
    public IOSThreeLinkageDialog builder() {
        ScreenInfo.getInstance(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lay_ios_three_linkage_dialog, null);
        setContentView(view);
        ViewGroup buttonGroup = (ViewGroup) findView(R.id.tv_submit).getParent();
        Compatible.compatHeight(buttonGroup, 150);

        wheelLevel1 = (WheelView) findView(R.id.wheel_level_1);
        wheelLevel2 = (WheelView) findView(R.id.wheel_level_2);
        wheelLevel3 = (WheelView) findView(R.id.wheel_level_3);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ScreenInfo.getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        setOnClick(this, new int[]{R.id.tv_cancel, R.id.tv_submit});
        return this;
    }

    /**
     * Needs builder() first; show() refuses to open while this text is empty.
     */
    public IOSThreeLinkageDialog setTitleText(String title) {
        TextView tv_title = (TextView) findView(R.id.tv_title);
        tv_title.setText(title);
        return this;
    }

    /**
     * Both buttons dismiss the dialog; only submit reports. The lists passed are the ones the
     * wheels show: the setters' lists, or those the linkage listener returned.
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            if (mDoneClickListener != null) {
                mDoneClickListener.onDone(wheelLevel1.getCurrentItem(), wheelLevel2.getCurrentItem(),
                        wheelLevel3.getCurrentItem(), mLevel1Data, mLevel2Data, mLevel3Data);
            }
        }
        dismiss();
    }

    @Override
    public void show() {
        // Each check logs and returns, so the dialog stays hidden until all three lists, a
        // non-empty title and a linkage listener are set.
        if (UltimateUtils.isListEmpty(mLevel1Data) || UltimateUtils.isListEmpty(mLevel2Data) || UltimateUtils
                .isListEmpty(mLevel3Data)) {
            UltimateLogger.d("请先设置数据");
            return;
        }
        TextView tv_title = (TextView) findView(R.id.tv_title);
        if (TextUtils.isEmpty(tv_title.getText())) {
            UltimateLogger.d("Title不能为空");
            return;
        }
        if (mLinkageListener == null) {
            UltimateLogger.d("请设置Linkage监听");
            return;
        }

        // Only level 1 gets its adapter here; the change listeners fill levels 2 and 3.
        wheelLevel1.setViewAdapter(new ArrayWheelAdapter<T>(getContext(), mLevel1Data));
        if (!mListenersAdded) {
            wheelLevel1.addChangingListener(new Level1ChangingListener());
            wheelLevel2.addChangingListener(new Level2ChangingListener());
            wheelLevel3.addChangingListener(new Level3ChangingListener());
            mListenersAdded = true;
        }
        // Moving to index 1 and back to 0 is a selection change onto item 0, which runs
        // Level1ChangingListener and fills level 2 and, through it, level 3.
        wheelLevel1.setCurrentItem(1);
        wheelLevel1.setCurrentItem(0);
        // A single item has no index 1 to move to, so the level-1 listener is called directly for
        // item 0.
        if (mLevel1Data.size() == 1) {
            new Level1ChangingListener().onChanged(wheelLevel1, 0, 0);
        }
        super.show();
    }

    public void setLevel1Data(List<T> level1Data) {
        mLevel1Data = level1Data;
    }

    public void setLevel2Data(List<T> level2Data) {
        mLevel2Data = level2Data;
    }

    public void setLevel3Data(List<T> level3Data) {
        mLevel3Data = level3Data;
    }

    public interface OnLinkageChangeListener {
        /**
         * 根据一级的选项更新 二级的数据
         *
         * @param optLevel1  一级的选项
         * @param level2Data 原二级数据
         * @return 更新后的二级数据
         */
        List updateLevel2(Object optLevel1, List level2Data, int optIndex, int oldIndex);

        /**
         * 根据二级的选项更新 三级的数据
         *
         * @param optLevel2  二级的选项
         * @param level3Data 原三级数据
         * @param optIndex   一级选中的索引
         * @return 更新后的三级数据
         */
        List updateLevel3(Object optLevel2, List level3Data, int optIndex, int oldIndex);
    }

    public interface OnDoneClickListener {
        /**
         * 点击了确定按钮事件
         *
         * @param levelOne 一级被选中的索引
         * @param levelTwo 二级被选中的索引
         * @param dataOne  一级的数据
         * @param dataTwo  二级的数据
         */
        void onDone(int levelOne, int levelTwo, int levelThree, List dataOne, List dataTwo, List dataThree);
    }

    /**
     * Sends the new level-1 item, the current level-2 list and the new and old indices to the
     * linkage listener. The returned list must not be null, because updateLevel2 reads its size.
     */
    private class Level1ChangingListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            List<T> result = mLinkageListener.updateLevel2(mLevel1Data.get(newValue), mLevel2Data, newValue, oldValue);
            updateLevel2(result);
        }
    }

    private class Level2ChangingListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The linkage listener receives the level-1 index as optIndex and the new level-2
            // index as oldIndex.
            List<T> result = mLinkageListener.updateLevel3(mLevel2Data.get(newValue), mLevel3Data, wheelLevel1
                    .getCurrentItem(), newValue);
            updateLevel3(result);
        }
    }

    /**
     * Level 3 feeds no further level, so its changes are ignored.
     */
    private class Level3ChangingListener implements OnWheelChangedListener {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
        }
    }

    /**
     * Replaces the level-2 list and adapter, then cascades to level 3 in the same way show()
     * cascades to level 2.
     */
    private void updateLevel2(List<T> level2Data) {
        mLevel2Data = level2Data;
        ArrayWheelAdapter<T> adapter = new ArrayWheelAdapter<>(getContext(), level2Data);
        wheelLevel2.setViewAdapter(adapter);

        // An empty level 2 shows an empty wheel 3 without asking the listener, and mLevel3Data is
        // left as it was.
        if (level2Data.size() <= 0) {
            wheelLevel3.setViewAdapter(new ArrayWheelAdapter<T>(getContext(), new ArrayList<T>()));
        } else {
            wheelLevel2.setCurrentItem(1);
            wheelLevel2.setCurrentItem(0);
            if (level2Data.size() == 1) {
                new Level2ChangingListener().onChanged(wheelLevel2, 0, 0);
            }
        }
    }

    /**
     * End of the cascade: selecting item 0 reaches at most Level3ChangingListener, which does
     * nothing.
     */
    private void updateLevel3(List<T> level3Data) {
        mLevel3Data = level3Data;
        ArrayWheelAdapter<T> adapter = new ArrayWheelAdapter<>(getContext(), level3Data);
        wheelLevel3.setViewAdapter(adapter);
        wheelLevel3.setCurrentItem(0);
    }

    public void setOnLinkageChangeListener(OnLinkageChangeListener linkageChangeListener) {
        mLinkageListener = linkageChangeListener;
    }

    public void setOnDoneListener(OnDoneClickListener doneClickListener) {
        mDoneClickListener = doneClickListener;
    }

    /**
     * Shows the given list without copying it, so the item count follows the list's current size.
     */
    private class ArrayWheelAdapter<P> extends AbstractWheelTextAdapter {

        private final List<P> mData;

        protected ArrayWheelAdapter(Context context, List<P> data) {
            super(context);
            mData = data;
        }

        @Override
        protected CharSequence getItemText(int index) {
            P obj = null;
            if (mData.size() != 0) {
                obj = mData.get(index);
            }
            // Strings are shown as they are. A Map shows its LINKAGE_TEXT value through
            // UltimateUtils.getString; for example, a map with s_text mapped to North shows North.
            // Any other type is logged and yields null.
            if (index >= 0 && index < getItemsCount()) {
                if (obj instanceof String) {
                    return obj.toString();
                } else if (obj instanceof Map) {
                    return UltimateUtils.getString(((Map) obj).get(LINKAGE_TEXT));
                } else {
                    UltimateLogger.d("不匹配的数据类型");
                }
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }

        @Override
        protected void modifyTextView(TextView view) {
            // The item is a CompatTextView, so 60 is scaled by Compatible.compatTextSize.
            view.setTextSize(60);
        }
    }

}
