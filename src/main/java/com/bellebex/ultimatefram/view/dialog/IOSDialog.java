/*
 * Base for the dialogs here: every constructor runs the subclass's builder() right after Dialog is
 * set up. The helpers then look up views in the window's decor view, attach one click listener to
 * many views, and cache resources. A tag object is held for subclasses to hand back in their click
 * callbacks.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

public abstract class IOSDialog extends Dialog {
    private Object mTag;

    private View mContentView;
    private Resources mResource;

    public IOSDialog(final Context context) {
        super(context);
        // builder() runs inside this constructor, before any subclass field initializers, so it
        // must set up views without relying on them.
        builder();
    }

    protected IOSDialog(final Context context, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        builder();
    }

    public IOSDialog(final Context context, final int themeResId) {
        super(context, themeResId);
        builder();
    }

    public IOSDialog setTag(final Object tag) {
        mTag = tag;

        return this;
    }

    public Object getTag() {
        return mTag;
    }


    protected abstract IOSDialog builder();

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(final int id) {
        return (V) getContentView().findViewById(id);
    }

    public View getContentView() {
        if (mContentView == null) {
            // The decor view holds the whole window, so findView also finds the views of content
            // set by setContentView; the view is cached after the first call.
            mContentView = getWindow().getDecorView();
        }

        return mContentView;
    }

    public IOSDialog setGravity(final int gravity) {
        getWindow().setGravity(gravity);
        return this;
    }

    public void setOnClick(final View.OnClickListener l, final int... ids) {
        for (final int id : ids) {
            setOnClick(l, findView(id));
        }
    }

    public void setOnClick(final View.OnClickListener l, final View... views) {
        for (final View v : views) {
            v.setOnClickListener(l);
        }
    }

    public Resources getResources() {
        return mResource == null ? (mResource = getContext().getResources()) : mResource;
    }

    public String getString(final int id) {
        return getResources().getString(id);
    }

    public Context getContent() {
        return getContext();
    }
}
