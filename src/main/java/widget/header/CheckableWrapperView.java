/*
 * A WrapperView whose Checkable calls go to its item view, which must implement Checkable or the
 * casts fail.
 */
package widget.header;

import android.content.Context;
import android.widget.Checkable;

class CheckableWrapperView extends WrapperView implements Checkable {
	public CheckableWrapperView(Context c) {
		super(c);
	}

	@Override
	public boolean isChecked() {
		return ((Checkable) item).isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		((Checkable) item).setChecked(checked);
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
}
