/*
 * Builds an alert-style dialog with a title, an optional message or custom content, and one or two
 * buttons, all set through chained setters. The superclass constructor calls builder(), which
 * inflates the layout and wires both buttons to this dialog's onClick. Setters write text straight
 * into the views, while single-button mode and the colors are only stored and then applied in
 * show(). A click on either button reports the clicked view, the dialog tag and the flag to the
 * listener, then dismisses the dialog.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.UltimateUtils;

public class IOSAlertDialog extends IOSDialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvPositive, tvNegative;
    private View vDivide;
    private ViewGroup linContent;
    private boolean mSingleOk;
    private OnIOSAlertClickListener mListener;
    private int mFlag;
    private int mTextColor;
    private int mPositiveColor;
    private int mNegativeColor;

    public IOSAlertDialog(Context context) {
        this(context, R.style.DialogScalePopupStyle);
    }

    public IOSAlertDialog(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    protected IOSAlertDialog(final Context context, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected IOSAlertDialog builder() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.lay_ios_alert_dialog, null));
        tvTitle = findView(R.id.tv_title);
        tvMessage = findView(R.id.tv_message);
        tvPositive = findView(R.id.tv_positive);
        tvNegative = findView(R.id.tv_negative);
        vDivide = findView(R.id.v_divide);
        linContent = findView(R.id.lin_content);

        // Sets the height of the button row, which is the positive button's parent, through
        // Compatible using 135.
        Compatible.compatHeight((ViewGroup) tvPositive.getParent(), 135);

        // Back press cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // This resolves to the View... overload; both buttons share this dialog as their listener
        // and are told apart by the view passed to onClick.
        setOnClick(this, tvPositive, tvNegative);
        return this;
    }

    /**
     * set window title
     */
    public IOSAlertDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * set window content info
     */
    public IOSAlertDialog setMessage(String msg) {
        tvMessage.setText(msg);
        return this;
    }

    /**
     * set the negative btn text
     */
    public IOSAlertDialog setNegativeText(final String negative) {
        // Text that UltimateUtils.isEmpty rejects is ignored, so the label from the layout stays
        // in place.
        if (!UltimateUtils.isEmpty(negative)) {
            tvNegative.setText(negative);
        }
        return this;
    }

    /**
     * set the positive btn text
     */
    public IOSAlertDialog setPositiveText(String positive) {
        if (!UltimateUtils.isEmpty(positive)) {
            tvPositive.setText(positive);
        }
        return this;
    }

    /**
     * set only positive btn that indicate whether the dialog has one btn
     */
    public IOSAlertDialog setSingleOk(boolean singBtn) {
        // Read in show(), which hides the negative button and divider.
        mSingleOk = singBtn;
        return this;
    }

    /**
     * set a view that will be add into the center of dialog layout
     */
    public IOSAlertDialog setCustomContentView(int rid) {
        setCustomContentView(LayoutInflater.from(getContext()).inflate(rid, null));
        return this;
    }

    /**
     * set a view that will be add into the center of dialog layout
     */
    public IOSAlertDialog setCustomContentView(final View subView) {
        linContent.removeAllViews();
        linContent.addView(subView);
        return this;
    }

    public IOSAlertDialog setTitleTextSize(final int size) {
        tvTitle.setTextSize(size);
        return this;
    }

    /**
     * The flag is handed back unchanged to the listener on click, so one listener can tell several
     * dialogs apart.
     */
    public IOSAlertDialog setFlag(int flag) {
        mFlag = flag;
        return this;
    }

    @Override
    public void show() {
        // An unset or empty message collapses its view so no blank gap remains; this step and the
        // single-button changes below are not undone by a later show().
        if (TextUtils.isEmpty(tvMessage.getText())) {
            tvMessage.setVisibility(View.GONE);
        }

        if (mSingleOk) {
            // With the negative button and divider gone, the positive button switches to the
            // bottom_corner selector background.
            tvPositive.setBackgroundResource(R.drawable.bg_selector_bottom_corner);
            vDivide.setVisibility(View.GONE);
            tvNegative.setVisibility(View.GONE);
        }

        // Zero means no color was set, so a color value of 0 can't be applied through these
        // setters.
        if (mTextColor != 0) {
            tvTitle.setTextColor(mTextColor);
            tvMessage.setTextColor(mTextColor);
        }

        if (mPositiveColor != 0) {
            tvPositive.setTextColor(mPositiveColor);
        }

        if (mNegativeColor != 0) {
            tvNegative.setTextColor(mNegativeColor);
        }

        super.show();
    }

    @Override
    public void onClick(final View v) {
        // Both buttons reach this method; the dialog is dismissed even without a listener, and
        // only after the listener returns.
        if (mListener != null) {
            mListener.onIOSClick(v, getTag(), mFlag);
        }
        super.dismiss();
    }

    @Override
    public IOSAlertDialog setTag(final Object tag) {
        super.setTag(tag);
        return this;
    }

    public IOSAlertDialog setOnIOSAlertClickListener(final OnIOSAlertClickListener listener) {
        mListener = listener;
        return this;
    }

    public IOSAlertDialog setTextColor(final int color) {
        mTextColor = color;
        return this;
    }

    public IOSAlertDialog setPositiveTextColor(final int color) {
        mPositiveColor = color;
        return this;
    }

    public IOSAlertDialog setNegativeTextColor(final int color) {
        mNegativeColor = color;
        return this;
    }

    public interface OnIOSAlertClickListener {
        void onIOSClick(View view, Object tag, int flag);
    }
}
