/*
 * Hosts the game: an OpenGL ES 2.0 view whose renderer passes surface setup, resizes and every
 * frame to native code, inside a relative layout that other views are added over. onCreate
 * publishes the instance and a main-looper handler in static fields, and other classes reach the
 * activity through them, so they work only after onCreate has run. Each lifecycle callback is
 * passed on, in a set order, to the engine utilities, the Google clients and analytics. The back
 * key goes to the engine, and the exit dialog ends the process.
 */
package com.minelor.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.sdk.GoogleInterface;
import com.minelor.engine.utils.sdk.GooglePlusClient;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.store.billing.google.GooglePlayIabService;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's host activity: it holds the engine's GL view and hands the activity's lifecycle to
 * the parts the engine calls into. Projects extend it and name their keys.
 */
public abstract class GameActivity extends Activity {
	private static final String TAG = "GameActivity";
	/**
	 * The id onCreateDialog answers with the exit dialog; any other id gets the default.
	 */
	public static final int DIALOG_EXIT_GAME = 1;
	/**
	 * Message codes for gameHandler. Any thread can post them, and the window flag is then changed
	 * on the main thread.
	 */
	public static final int MSG_KEEP_SCREEN_ON = 1004;
	public static final int MSG_ALLOW_SCREEN_OFF = 1005;

	/**
	 * Null until onCreate runs; other classes take their Context and layout from it.
	 */
	public static GameActivity gameActivity = null;
	/**
	 * Bound to the main looper, so work posted from the GL thread runs on the UI thread.
	 */
	public static Handler gameHandler = null;

	public GLSurfaceView mGLView = null;
	/**
	 * True from onPause until the next onResume.
	 */
	public boolean isEnterBackground = false;
	private MyRelativeLayout mGameLayout = null;

	public abstract String getSharedPreferenceName();
	public abstract String getProjectID();
	public abstract String getAppsflyerKey();
	public abstract String getFlurryKey();
	public abstract String getFacebookAppID();
	public abstract String getUmengKey();
	public abstract String getUmengChannel();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameActivity = this;
		gameHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_KEEP_SCREEN_ON) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else if (msg.what == MSG_ALLOW_SCREEN_OFF) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		};

		mGameLayout = new MyRelativeLayout(this);
		mGLView = new GLSurfaceView(this);
		// Asks for an ES 2.0 context. GLSurfaceView throws if this is called after setRenderer, so
		// the order matters.
		mGLView.setEGLContextClientVersion(2);
		// Starts the GL thread. Loading GameRenderer also loads the native library through its
		// static block.
		mGLView.setRenderer(new GameRenderer());
		mGameLayout.addView(mGLView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(mGameLayout);

		// Only the permission check starts here. SDK setup waits for onPermissionAllForCreateOK.
		AndroidMPermissionHelper.CheckPermissionForAndroid_M();
	}

	public MyRelativeLayout getGameLayout() {
		return mGameLayout;
	}

	/**
	 * Runs once the permission check has passed: the parts the engine calls into are set up here.
	 */
	public void onPermissionAllForCreateOK() {
		DebugUtil.LogDebug(TAG, "onPermissionAllForCreateOK");
		CommonUtils.init();
		ExtHttpConnection.init();
		TextInput.init();
		NotificationUtils.init();
		GooglePlusClient.getInstance().init(this);
		GoogleInterface.getInstance().onCreate(this);
		AnalyticsManager.sharedInstance().onCreate(this);
		// Starts the Flurry session with the project's key.
		new FlurryAgent.Builder().build(this, getFlurryKey());
	}

	/**
	 * onStart only passes control to the permission helper, so the Google and analytics sessions
	 * start when this method is called.
	 */
	public void onStartCallBack() {
		DebugUtil.LogDebug(TAG, "onStartCallBack");
		GoogleInterface.getInstance().onStart(this);
		GooglePlusClient.getInstance().onStart();
		AnalyticsManager.sharedInstance().onStart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AndroidMPermissionHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before anything resumes, so code running during the steps below sees the game as
		// in the front.
		isEnterBackground = false;
		// GLSurfaceView must get the activity's resume and pause to restart and stop its GL
		// thread.
		mGLView.onResume();
		// The engine resumes after the GL view does. onPause mirrors this: the engine pauses
		// first, then the GL thread stops.
		CommonUtils.onLuaResume();
		GoogleInterface.getInstance().onResume(this);
		AnalyticsManager.sharedInstance().onResume();
		// Local pushes are stopped while the game is in front and restarted in onPause. The badge
		// count is reset on each resume.
		NotificationUtils.stopLocalPushService();
		NotificationUtils.clearNotificationNumber();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isEnterBackground = true;
		CommonUtils.onLuaPause();
		mGLView.onPause();
		GoogleInterface.getInstance().onPause(this);
		AnalyticsManager.sharedInstance().onPause();
		NotificationUtils.startLocalPushService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AndroidMPermissionHelper.onStop();
		GoogleInterface.getInstance().onStop(this);
		GooglePlusClient.getInstance().onStop();
		AnalyticsManager.sharedInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		// Every helper is torn down before super.onDestroy.
		CommonUtils.purge();
		ExtHttpConnection.purge();
		TextInput.purge();
		NotificationUtils.purge();
		GooglePlusClient.getInstance().purge();
		GoogleInterface.getInstance().purge(this);
		AnalyticsManager.sharedInstance().onDestroy();
		GooglePlayIabService.destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all three receivers, whatever its request code.
		GoogleInterface.getInstance().onActivityResult(requestCode, resultCode, data);
		GooglePlusClient.getInstance().onActivityResult(requestCode, resultCode, data);
		AnalyticsManager.sharedInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Grant results go back to the helper that made the request in onCreate.
		AndroidMPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The engine decides what the back key does; it may ask for the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so the activity does not finish on its own. The
		// boolean analytics returns is not used.
		AnalyticsManager.sharedInstance().onBackPressed();
		CommonUtils.onBackKeyPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_EXIT_GAME) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.exit_game_tip)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The activity finishes first, then the process is ended.
						finish();
						CommonUtils.killSelf();
					}
				})
				.setNegativeButton(R.string.no, null)
				.create();
	}

	/**
	 * Draws each frame through the engine, on the GL view's thread.
	 */
	public static class GameRenderer implements GLSurfaceView.Renderer {
		static {
			// Loads libgame once, on first use of the class, before any native method can run.
			System.loadLibrary("game");
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// GLSurfaceView calls this again whenever it builds a new EGL context, so native setup
			// can run more than once.
			nativeInit();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// The width and height are in pixels.
			nativeResize(width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// Runs once per frame on the GL thread.
			nativeRender();
		}

		private static native void nativeInit();
		private static native void nativeResize(int width, int height);
		private static native void nativeRender();
	}
}
