/*
 * A HeaderListView that wraps the adapter given to setAdapter in an AdapterWrapper. It keeps that
 * wrapper and returns it from getAdapter, so callers get the wrapper and not their own adapter. It
 * also holds a replaceable AnimExecutor.
 */
package widget.header;

import android.content.Context;

public class AnimatedHeaderListView extends HeaderListView {

public interface AnimExecutor {

}

AdapterWrapper adapter;
AnimExecutor animExecutor = new AnimExecutor() {

};

public AnimatedHeaderListView(Context context) {
	super(context);
}

@Override
public AdapterWrapper getAdapter() {
	return adapter;
}

@Override
public void setAdapter(HeaderListAdapter adapter) {
	this.adapter = new AdapterWrapper(adapter);
	super.setAdapter(this.adapter);
}

/**
 * Sets the animation executor.
 *
 * @param animationExecutor The executor to use.
 */
public void setAnimExecutor(AnimExecutor animationExecutor) {
	this.animExecutor = animationExecutor;
}

}
