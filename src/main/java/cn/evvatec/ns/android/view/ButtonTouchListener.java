package cn.evvatec.ns.android.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Darkens a toolbar button while it is pressed; the click itself is left to its click listener.
 */
class ButtonTouchListener implements View.OnTouchListener {
	final CustomWebView activity;

	ButtonTouchListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((ImageView) v).setColorFilter(Color.argb(100, 0, 0, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((ImageView) v).clearColorFilter();
			break;
		}
		return false;
	}
}
