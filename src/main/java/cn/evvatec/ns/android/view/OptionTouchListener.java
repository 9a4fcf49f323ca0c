package cn.evvatec.ns.android.view;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Greys a share option while it is pressed; the click itself is left to its click listener.
 */
class OptionTouchListener implements View.OnTouchListener {
	final CustomWebView activity;

	OptionTouchListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.LTGRAY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		return false;
	}
}
