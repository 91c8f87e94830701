/*
 * Abstract base for custom-drawn views. Every constructor path ends in a super call followed by
 * init with the same arguments, and onDraw hands the canvas to render after View's own drawing.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自绘控件基类，子类在init中初始化，在render中绘制
 */
public abstract class GraphicalView extends View {

	public GraphicalView(Context context) {
		this(context, null);
	}

	public GraphicalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GraphicalView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// init runs inside the constructor, before a subclass's field initializers run, so values
		// that init assigns to fields that have initializers are overwritten afterwards.
		init(context, attrs, defStyleAttr, 0);
	}

	/**
	 * The four-argument View constructor exists only from API 21, which TargetApi marks; it too
	 * ends in init.
	 */
	@TargetApi(21)
	public GraphicalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr, defStyleRes);
	}

	protected abstract void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes);

	public abstract void render(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}
}
