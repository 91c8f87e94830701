package com.solmeza.ztx.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdetec.bqmmsdk.widget.BQMMEditView;

/**
 * The chat's message box: the emoji SDK's edit view, inflated from the chat layout.
 */
public class PasteEditText extends BQMMEditView {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
