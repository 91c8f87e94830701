package widget.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * One list row: the item view, with its section header above it when the row starts a section,
 * otherwise with the divider above it.
 */
class WrapperView extends ViewGroup {

View item;
View header;
Drawable divider;
int dividerHeight;

WrapperView(Context c) {
	super(c);
}

void update(View item, View header, Drawable divider, int dividerHeight) {
	if (this.item != item) {
		removeView(this.item);
		this.item = item;
		// A row view handed over from another wrapper is detached there first.
		if (item.getParent() instanceof ViewGroup && item.getParent() != this) {
			((ViewGroup) item.getParent()).removeView(item);
		}
		addView(item);
	}

	if (this.header != header) {
		if (this.header != null) {
			removeView(this.header);
		}
		this.header = header;
		if (header != null) {
			addView(header);
		}
	}

	if (this.divider != divider) {
		this.divider = divider;
		this.dividerHeight = dividerHeight;
		invalidate();
	}
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	int width = MeasureSpec.getSize(widthMeasureSpec);
	int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	int height = 0;

	if (header != null) {
		measureRow(header, childWidthSpec);
		height += header.getMeasuredHeight();
	} else if (divider != null) {
		height += dividerHeight;
	}

	measureRow(item, childWidthSpec);
	height += item.getMeasuredHeight();

	setMeasuredDimension(width, height);
}

private void measureRow(View child, int childWidthSpec) {
	// A fixed height in the child's layout params is kept, anything else wraps the content.
	LayoutParams params = child.getLayoutParams();
	if (params != null && params.height >= 0) {
		child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
	} else {
		child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
}

@Override
protected void onLayout(boolean changed, int l, int t, int r, int b) {
	int width = getWidth();
	int itemTop = 0;

	if (header != null) {
		itemTop = header.getMeasuredHeight();
		header.layout(0, 0, width, itemTop);
	} else if (divider != null) {
		itemTop = dividerHeight;
		divider.setBounds(0, 0, width, itemTop);
	}
	item.layout(0, itemTop, width, getHeight());
}

@Override
protected void dispatchDraw(Canvas canvas) {
	super.dispatchDraw(canvas);
	if (header == null && divider != null) {
		divider.draw(canvas);
	}
}
}
