package com.minelor.engine.utils.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * The game's content view. It holds the GL view and the views shown over it, and hands the back
 * key pressed while the soft keyboard is up to the IME back-key listener.
 */
public class MyRelativeLayout extends RelativeLayout {

	public interface IMEBackKeyListener {
		void onIMEBackKeyPressed();
	}

	private IMEBackKeyListener mImeBackKeyListener = null;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public void setImeBackKeyListener(IMEBackKeyListener listener) {
		mImeBackKeyListener = listener;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (mImeBackKeyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mImeBackKeyListener.onIMEBackKeyPressed();
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
