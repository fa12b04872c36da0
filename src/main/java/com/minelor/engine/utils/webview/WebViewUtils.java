/*
 * Keeps at most one WebView over the game, placed at a pixel rectangle in the game layout.
 * createWebView replaces any earlier view, and clicked links are not loaded but passed to the
 * engine on the GL thread. After destroyWebView, hide and move do nothing until the next create.
 */
package com.minelor.engine.utils.webview;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout.LayoutParams;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

/**
 * The one HTML view the engine shows over the game. Every call runs on the UI thread.
 */
public class WebViewUtils {
	/**
	 * Null while no view is shown.
	 */
	private static WebView mWebView = null;

	public static void createWebView(String html, int x, int y, int w, int h) {
		// Removes any earlier view, so only one exists at a time.
		destroyWebView();
		mWebView = new WebView(GameActivity.gameActivity);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// A followed link goes to the engine, which decides what to open.
				CommonUtils.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.callLuaHandleWebViewURL(url);
					}
				});
				// Returning true stops the WebView from loading the link itself.
				return true;
			}
		});
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		// Size and margins are in pixels from the layout's top-left corner.
		LayoutParams lp = new LayoutParams(w, h);
		lp.leftMargin = x;
		lp.topMargin = y;
		GameActivity.gameActivity.getGameLayout().addView(mWebView, lp);
	}

	public static void hideWebView(boolean isHidden) {
		if (mWebView != null) {
			mWebView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
		}
	}

	public static void moveWebView(int x, int y) {
		if (mWebView != null) {
			// The cast holds because createWebView added the view with these params.
			LayoutParams lp = (LayoutParams) mWebView.getLayoutParams();
			lp.leftMargin = x;
			lp.topMargin = y;
			mWebView.setLayoutParams(lp);
		}
	}

	public static void destroyWebView() {
		if (mWebView != null) {
			GameActivity.gameActivity.getGameLayout().removeView(mWebView);
			// The view is removed from the layout before being destroyed, and the field is cleared
			// so later calls do nothing.
			mWebView.destroy();
			mWebView = null;
		}
	}
}
