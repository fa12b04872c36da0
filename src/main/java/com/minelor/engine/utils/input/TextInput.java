/*
 * Connects one shared Android EditText to a native text-editing layer that runs on the GL thread,
 * so game code can show, move, resize, fill and read a text box that uses the soft keyboard. The
 * constructor schedules setup on the UI thread, and show() blocks until that setup has signalled;
 * it then makes the box visible, opens the keyboard and attaches the listeners. Each user edit
 * passes through the TextWatcher callbacks. onTextChanged sends the change to native code and
 * waits for its verdict, and afterTextChanged either restores the last accepted text or notifies
 * native code and records the new text. Editing ends through hide(), the IME back key, the Done
 * action or a keyboard-hidden event; each of these releases the view and tells native code that
 * editing has ended. Every cross-thread hand-off pairs a posted Runnable with a wait loop on a
 * volatile flag and a lock object.
 */
package com.minelor.engine.utils.input;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.view.MyRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Instances share the static EditText, the IME manager and the isShowing flag. A new instance
 * therefore reconfigures the same view that earlier instances used, rather than creating its own.
 */
public class TextInput implements TextView.OnEditorActionListener, TextWatcher, View.OnFocusChangeListener, View.OnKeyListener, SoftKeyboardUtil.OnSoftKeyboardChangeListener, MyRelativeLayout.IMEBackKeyListener
{
    // Debug value
    private static final boolean DEBUG                      = true;
    /**
     * At every log site, each category flag is ANDed with DEBUG, so a category is logged only when
     * both flags are true.
     */
    private static final boolean DEBUG_INIT_INFO            = true;
    private static final boolean DEBUG_TEXT_INPUT           = true;
    private static final boolean DEBUG_KEYBOARD_ACTION      = true;
    private static final boolean DEBUG_EDIT_ACTION          = true;

    // Log
    private static final String TAG = "TextInput";

    // Device util
    private static final float FONTSIZE_IOS_TO_ANDROID_SCALE = 2.f / 3.f;
    private static final float FIXED_MULTILINE_LINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.25f;
    private static final float FIXED_ONELINE_EDITTEXT_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 1.f / 7.f;
    private static final float SHOW_KEYBOARD_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 2.f / 3.f;
    private static final int ADD_LISTENER_DELAY = 500;

    // 使用固定字号
    private static final int FIXED_FONT_SIZE = 22;

    private static final boolean USE_SYS_DEFAULT_KEYBOARD_ADJUST = false;

    private static final boolean USE_EXTRA_BOTTOM_PADDING = false;
    private static final int EXTRA_BOTTOM_PADDING = 15;

    private static final int COLOR_ALPHA = 0x77FFFFFF;
    /**
     * Opaque white, which initInput applies as the text colour.
     */
    private static final int COLOR_OPAQUE = 0xFFFFFFFF;

    private static final boolean USE_COMPATIBLE_MODE_NO_MOVE = true;

    // 面板
    public static EditText mEditText = null;
    // a timer for check keyboard
    public static Timer keyboardTimer = null;
    /**
     * purge() cancels and clears both timer fields when they are set.
     */
    public static TimerTask keyboardTimerTask = null;

    // Manager
    public static InputMethodManager imeManager = null;
    /**
     * Set by init() and cleared by purge(). copyStr() needs init() to have run.
     */
    private static ClipboardManager clipManager;

    /**
     * This flag is static, so it tracks the shared view rather than this instance. The watcher
     * forwards edits only while it is true. show() sets it after its UI work; the constructor's
     * setup and releaseSelf() clear it.
     */
    public static boolean isShowing = false;
    /**
     * The constructor's posted setup sets this flag under this instance's monitor, and show()
     * waits on it.
     */
    private volatile boolean isInitComplete = false;
    private String mInputName = null;
    // 实际的编辑框类型
    private boolean isMultiLine = false;
    // Cursor pos
    private int mCursorPosition = 0;

    /**
     * Handshake flag for GL-thread jobs. It is cleared before a job is queued, set by the job, and
     * polled in a wait loop. The text-change path and the close path both use it.
     */
    private volatile boolean isNativeComplete = false;
    /**
     * The same kind of handshake, used for UI-thread jobs in show(), hide() and setPos().
     */
    private volatile boolean isUIComplete = false;

    // 收起动作
    private volatile boolean isEndEditing = false;
    /**
     * show() sets this flag so the next keyboard-visible event is treated as the opening one.
     * While it is still set, a keyboard-hidden event does not close the box.
     */
    private boolean isFromShowKeyboard = false;
    // setSize动作屏蔽变大小触发
    private boolean isFromSetSize = false;
    /**
     * Stored by initInput and applied to the view only when show() runs.
     */
    private boolean enabled = true;
    // max length in bytes (in UTF-8)
    private int maxLength = 0;
    /**
     * Last accepted text. revertText() restores it and getText() returns it. It is refreshed in
     * beforeTextChanged and after native code accepts an edit.
     */
    private String originStr = "";
    /**
     * True only while revertText() rewrites the Editable, so the watcher callbacks that its clear
     * and append fire do nothing.
     */
    private boolean isFromSelfReverse = false;
    private int savedBefore = 0;
    /**
     * The four lock fields are all initialised from the same string literal, so they refer to one
     * interned String and share one monitor. A notify on any of them can wake a waiter on any
     * other.
     */
    private String textInputBlock = "";
    /**
     * Verdict from jniChangeCharacter, read in afterTextChanged. It is reset to true before each
     * query.
     */
    private volatile boolean canTextChange = true;
    private String showBlock = "";
    private String hideBlock = "";
    private String setPosBlock = "";
    /**
     * Becomes true after the first keyboard-shown event following show(). While it is true,
     * setPos() blocks until the UI move has finished.
     */
    private boolean isFromShowKeyboardSetPos = false;

    /**
     * Line count and line height are refreshed after edits and after setText/addText.
     * getTextLines() and getTextLineHeight() return them.
     */
    int m_linecount = 1;                        //行数
    int m_lineheight = 32;                      //行间距

    // Constructor
    public TextInput(final String inputName, final String type, final String keyboardType,
                           final byte content[], final int x, final int y, final int w, final int h, final boolean enable,
                           final int alpha, final int fontSize, final int fontColor) throws InterruptedException {
        if (DEBUG && DEBUG_INIT_INFO) {
            DebugUtil.LogInfo(TAG, String.format("Init info:\n" +
                            "m_instname: %s, type: %s, keyboardType: %s, content: %s, x: %d, y: %d, w: %d, h: %d, enable: %s, alpha: %d, fontSize: %d, fontColor: %d",
                    inputName, type, keyboardType, content, x, y, w, h,
                    enable, alpha, fontSize, fontColor));
        }

        // Cleared before setup is posted, so a show() on this instance waits until initInput has
        // run.
        isInitComplete = false;

        // 编辑框仍在显示时，延迟初始化
        if (mEditText != null && mEditText.getVisibility() != View.INVISIBLE) {
            // The shared box is still on screen, so setup runs on the game handler after a 1000 ms
            // delay instead of at once.
            GameActivity.gameHandler.postDelayed(new Runnable() {
                public void run() {
                    // Holding this instance's monitor lets notify() wake a show() call that is
                    // waiting on the same object.
                    synchronized (TextInput.this) {
                        isShowing = false;
                        initInput(inputName, type, keyboardType, content, x, y, w, h, enable, alpha,
                                fontSize, fontColor);

                        isInitComplete = true;
                        TextInput.this.notify();
                    }
                }
            }, 1000);
        } else {
            // Otherwise setup is posted to the UI thread. The constructor does not wait for it,
            // and runOnUiThread runs it at once when the caller is already on the UI thread.
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (TextInput.this) {
                        isShowing = false;
                        initInput(inputName, type, keyboardType, content, x, y, w, h, enable, alpha,
                                fontSize, fontColor);

                        isInitComplete = true;
                        TextInput.this.notify();
                    }
                }
            });
        }
    }

    /**
     * Must run before any instance is used. It fetches the managers that show(), hide() and
     * copyStr() rely on, starts keyboard observation and calls initJNI. purge() reverses it.
     */
    public static void init() {
        // Init manager
        imeManager = (InputMethodManager) GameActivity.gameActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        clipManager = (ClipboardManager) GameActivity.gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 监听 SoftKeyboard 状态
        SoftKeyboardUtil.observeSoftKeyboard(GameActivity.gameActivity);
        initJNI();
    }

    // Init the input box
    private void initInput(String inputName, String type, String keyboardType, byte[] content, int x, int y, int w, int h,
                           boolean enable, int alpha, int fontSize, int fontColor) {
        mInputName = inputName;
        enabled = enable;

        // check if it is multi line
        // 目前只有 TextView 的类型的编辑框会识别为多行，其余都为单行
        if (type.equals("TextView")) {
            // Only the "TextView" type turns on multi-line, and setKeyboardType reads that choice.
            // A null type throws NullPointerException here.
            isMultiLine = true;
        }

        // Editext is not initialize -- create
        if (mEditText == null) {
            // The first instance creates the shared view and adds it to the game layout. Later
            // instances reuse the view and resize it in the else branch.
            mEditText = new EditText(GameActivity.gameActivity);

            m_linecount = 1;
            m_lineheight = 32;

            // firstly, the editext is invisible, and it is maintain all the time
            mEditText.setVisibility(View.INVISIBLE);

            // small horizontal padding only
            mEditText.setPadding(2, 0, 2, 0);
            // gravity is align of left + top -- 靠左边顶部
            mEditText.setGravity(Gravity.LEFT | Gravity.TOP);

            LayoutParams lp = new LayoutParams(w, h);
            lp.leftMargin = 0;
            // The negative top margin places the hidden box 200 px above the layout's top edge
            // until setPos moves it.
            lp.topMargin = -200;
            GameActivity.gameActivity.getGameLayout().addView(mEditText, lp);

            // The no-extract flag stops the IME from showing its full-screen editor. The Done
            // action is what onEditorAction handles.
            mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            // no background color
            mEditText.setBackgroundColor(Color.alpha(0));
            // default font size in EditText
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FIXED_FONT_SIZE);
        } else {
            if (DEBUG && DEBUG_INIT_INFO) {
                DebugUtil.LogDebug(TAG, String.format("x=%d,y=%d,w=%d,h=%d",0,0,w,h));
            }

            // setX and setY exist only from API 11. On older versions, reuse keeps whatever
            // margins the last setPos left.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mEditText.setX(0);
                mEditText.setY(-200);

                mEditText.requestLayout();
            }

            // The cast relies on the view having been added with RelativeLayout parameters, which
            // the creation branch does.
            LayoutParams lp = (LayoutParams) mEditText.getLayoutParams();
            lp.width = w;    //Android SetSize直接用的iOS端的size，不再除密度匹配手机density
            lp.height = h;
            mEditText.setLayoutParams(lp);

            // First, turn off the visibility
            // If we do not turn off the visibility, when we edit and turn on another edit, there will be some junk text in
            // the last editext.
            mEditText.setVisibility(View.INVISIBLE);
        }

        // Init the attributes of this editext
        mEditText.setEnabled(false);
        // set text
        mEditText.setText(new String(content));
        // Must follow the isMultiLine decision above, because setKeyboardType adds the multi-line
        // flag from it.
        setKeyboardType(keyboardType);

        setFontColor(COLOR_OPAQUE);
        // setFontSize ignores negative sizes, which leaves the size set by the creation branch or
        // by a previous instance.
        setFontSize(fontSize);

        // we should backup the previous text for replace
        originStr = new String(content);

        DebugUtil.LogWarn(TAG, "init mEditText complete!");
    }

    /**
     * Packs alpha into the top byte of a white colour; for example, 128 gives 0x80FFFFFF. Negative
     * values are ignored. Only the low 8 bits survive the shift, so 256 becomes 0.
     */
    private void setAlpha(int alpha) {
        if (alpha < 0) {
            return;
        } else {
            // We will reset the alpha by setBackgroundColor
            mEditText.setBackgroundColor(alpha<<24|0x00ffffff);
        }
    }

    /**
     * Scales the game-side size by DeviceInfo's height scale, adds 1 and applies the result in
     * pixels. For example, 20 at scale 1.5 gives 31 px. A negative size keeps the current size,
     * and zero gives 1 px.
     */
    private void setFontSize(int fontSize) {
        if (fontSize < 0) {
            return;
        } else {
            float changedSize;
            // 加1，尽量和apple版接近
            changedSize = fontSize * DeviceInfo.getHeightScale() + 1;

            if (DEBUG && DEBUG_INIT_INFO) {
                DebugUtil.LogDebug(TAG, String.format(
                                "HeightScale:%f setFontSize : %d, resize to: %f",
                                DeviceInfo.getHeightScale(), fontSize, changedSize));
            }

            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, changedSize);
        }
    }

    private void setFontColor(int fontColor) {
        mEditText.setTextColor(fontColor);
    }

    /**
     * Maps a keyboard name to Android input-type bits. Null, empty or unknown names fall back to
     * the plain text class, the two numeric names give the number class, and URL, email and
     * password combine a text variation with the text class. For example, "Password" in a
     * multi-line box gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD |
     * TYPE_TEXT_FLAG_MULTI_LINE.
     */
    private void setKeyboardType(String keyboardType) {
        int androidType = InputType.TYPE_CLASS_TEXT;

        // 步骤：
        // 1. 判定是否是 缺省值/String值/数字 类型
        // 2. 多行编辑框加上多行 flag

        // Translate keyboardType
        if (keyboardType == null || keyboardType.length() < 1) {
            androidType = InputType.TYPE_CLASS_TEXT;
        } else if (keyboardType.equals("ASCIICapable")) {                   // 英文编辑框(英文键盘，原IOS TEXTBOX) Text type, with base character sets.
            androidType = InputType.TYPE_CLASS_TEXT;
        } else if (keyboardType.equals("NumbersAndPunctuation")) {          // 带数字键盘
            androidType = InputType.TYPE_CLASS_NUMBER;
        } else if (keyboardType.equals("URL")) {                            // URL
            androidType = InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
        } else if (keyboardType.equals("NumberPad")) {                      // 数字类型键盘(原IOS NumberPad, 数字键盘)
            androidType = InputType.TYPE_CLASS_NUMBER;
        } else if (keyboardType.equals("PhonePad")) {                       // 电话号码键盘(原IOS PhonePad)
            androidType = InputType.TYPE_CLASS_PHONE;
        } else if (keyboardType.equals("NamePhonePad")) {                   // 姓名号码键盘(原IOS NamePhonePad, 英文键盘)
            androidType = InputType.TYPE_CLASS_TEXT;
        } else if (keyboardType.equals("EmailAddress")) {                   // 电子邮箱
            androidType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
        } else if (keyboardType.equals("Password")) {                       // 密码框
            androidType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
        } else {                                                            // default
            androidType = InputType.TYPE_CLASS_TEXT;
        }

        // 多行编辑框加上多行 flag
        if (isMultiLine){
            androidType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        mEditText.setInputType(androidType);
    }

    // When we press the done button
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Here, v is mEditText, so we get the content of the edittext
        if (isShowing) {
            if (DEBUG && DEBUG_TEXT_INPUT) {
                DebugUtil.LogWarn(TAG, String.format("%s onEditorAction, actionId: %d", mInputName, actionId));
            }

            // Only Done closes the box; other action ids are ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

                // 这里不调用 jniEndEditing，因为后面还会调
                closeInputFromUIThread();
            }
        }

        // Returning false leaves the action to the EditText's own default handling.
        return false;
    }

    // KeyCode:
    // 67 -- 回退键(回删键)
    // 59 -- SHIFT 上档
    // 66 -- 回车键
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (isShowing) {
            if (DEBUG && DEBUG_TEXT_INPUT) {
                DebugUtil.LogWarn(TAG, String.format("%s onKey, keyCode: %d", mInputName, keyCode));
            }
        }
        // Only logs; returning false lets every key take its default path.
        return false;
    }

    // called when status changed
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogWarn(TAG, String.format("%s onFocusChange, hasFocus: %s",mInputName, hasFocus));
        }
    }

    /**
     * Back pressed while the IME is open hides the keyboard and runs the same close path as Done.
     */
    @Override
    public void onIMEBackKeyPressed() {
        imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        closeInputFromUIThread();
    }

    /**
     * Close path for UI-thread events. releaseSelf runs while this thread holds hideBlock, and the
     * queued GL job also needs that monitor. The job's jniEndEditing and jniNotifyKeyboardHidden
     * therefore run only after the view is torn down and wait() has released the lock. This keeps
     * a late text callback from reaching native code after editing has ended.
     */
    private void closeInputFromUIThread() {
        stopEventLisening();
        isEndEditing = true;

        // 真正关闭之前，要先把 native 逻辑走一遍。
        isNativeComplete = false;
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            public void run() {
                synchronized (hideBlock) {
                    jniEndEditing();
                    jniNotifyKeyboardHidden();

                    isNativeComplete = true;
                    hideBlock.notify();
                }
            }
        });

        synchronized (hideBlock) {
            // 立即向UI线程发送隐藏消息，会导致onTextChange方法中的滞后执行。因此需要有发送次序
            releaseSelf();

            // The loop re-checks the flag, because the shared monitor can be notified by other
            // paths. An interrupt is logged and waiting continues.
            while (!isNativeComplete) {
                try {
                    hideBlock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /**
     * Called at the end of show(), after initInput's setText, so that setText never reaches the
     * watcher. releaseSelf detaches all four listeners.
     */
    private void setEditListener() {
        mEditText.setOnFocusChangeListener(this);
        mEditText.setOnKeyListener(this);
        mEditText.setOnEditorActionListener(this);
        mEditText.addTextChangedListener(this);
    }

    /**
     * Consumes the one-shot flag that setSize sets: it returns true once after a setSize and
     * clears the flag, and returns false otherwise.
     */
    private boolean isUnconcernedAction() {
        boolean returnValue = false;
        if (isFromSetSize) {
            isFromSetSize = false;

            if (DEBUG && DEBUG_KEYBOARD_ACTION) {
                DebugUtil.LogInfo(TAG, "onKeyboardStateChanged trim isFromSetSize");
            }

            returnValue = true;
        }

        return returnValue;
    }

    // before each input
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogWarn(TAG, String.format("%s beforeTextChanged, content: %s, isShowing? %s, isFromSelfReverse? %s",
                    mInputName, s, isShowing, isFromSelfReverse));
        }

        // Snapshots the text before each user edit as the revert target. The snapshot is skipped
        // when the box is not showing or during revertText.
        if (isShowing && !isFromSelfReverse) {
            originStr = s.toString();
        }
    }

    // new input
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        savedBefore = before;

        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogWarn(TAG, String.format("%s onTextChanged, content: %s, start: %d, before: %d, count: %d, isShowing? %s, isFromSelfReverse? %s",
                    mInputName, s, start, before, count, isShowing, isFromSelfReverse));
        }

        // A deletion (count 0) sends "\b" with range 0. Otherwise native code receives the text
        // from start to the end, not just the inserted run, with count as the range. For example,
        // inserting "x" at 0 into "ab" sends "xab", 0, 1. This call blocks the UI thread until the
        // GL thread answers.
        if (isShowing && !isFromSelfReverse) {
            mCursorPosition = start;
            // Add to game thread
            try {
                // 删除时传 "\b"
                nativeOnTextChanged(count == 0 ? "\b" : s.toString().substring(start),
                        start, count == 0 ? 0 : count);
            } catch (InterruptedException e) {
                DebugUtil.LogException(TAG, e);
            }
        }
    }

    // Called after input complete
    @Override
    public void afterTextChanged(Editable s) {
        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogWarn(TAG, String.format("%s afterTextChanged, content: %s, isShowing? %s, isFromSelfReverse? %s",
                            mInputName, s, isShowing, isFromSelfReverse));
        }

        // Line metrics are read after the native check, so they also reflect reverted text.
        if (isShowing && !isFromSelfReverse) {
            // native 层逻辑执行完，然后再 copy 文本内容到 native 层
            try {
                nativeAfterTextChanged(s);
                m_linecount = mEditText.getLineCount();
                m_lineheight = mEditText.getLineHeight();
            } catch (InterruptedException e) {
                DebugUtil.LogException(TAG, e);
            }
        }
    }

    /**
     * Clears the back-key and keyboard-change listeners that show() set, before any close work
     * starts.
     */
    private void stopEventLisening() {
        GameActivity.gameActivity.getGameLayout().setImeBackKeyListener(null);
        SoftKeyboardUtil.SetOnSoftKeyboardChangeListener(null);
    }

    // Dispatch event to native layer
    private void nativeOnTextChanged(final String str, final int position, final int range) throws InterruptedException {

        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogVerbose(TAG, String.format("nativeOnTextChanged start, str: %s, length: %d, position: %d, range: %d",
                    str, str.length(), position, range));
        }

        // canTextChange is reset and the completion flag cleared before queueing, so the wait
        // below ends only after this job has stored its verdict.
        canTextChange = true;
        isNativeComplete = false;
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {

                    public void run() {
                        synchronized (textInputBlock) {
                            // Runs on the GL thread. A false result makes afterTextChanged restore
                            // originStr.
                            canTextChange = jniChangeCharacter(str, position, range);
                            isNativeComplete = true;

                            textInputBlock.notify();
                        }
                    }
        });

        synchronized (textInputBlock) {
            // Blocks the calling UI thread until the GL thread has run the job, so a stalled GL
            // thread also stalls input. An interrupt propagates to the watcher, which logs it.
            while (!isNativeComplete) {
                textInputBlock.wait();
            }
        }

        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogVerbose(TAG, "finish nativeOnTextChanged, canTextChange? " + canTextChange);
        }
    }

    // native 层拒绝或超出长度时回退文本，否则通知 native 层
    private void nativeAfterTextChanged(Editable s) throws InterruptedException {
        // Reverts when native code refused the change, or when maxLength is positive and the new
        // text's byte count exceeds it. A zero or negative maxLength means no limit.
        if (!canTextChange) {
            revertText(s);
        } else if (maxLength > 0 && getStringLengthInUTF8(s.toString()) > maxLength) {
            revertText(s);
        } else {
            // 校验没问题，需要重新 copy originStr
            originStr = mEditText.getText().toString();

            // For an accepted edit, jniDidChange runs on the GL thread, and the UI thread waits
            // for it as nativeOnTextChanged does.
            isNativeComplete = false;
            GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
                public void run() {
                    synchronized (textInputBlock) {
                        jniDidChange();
                        isNativeComplete = true;
                        textInputBlock.notify();
                    }
                }
            });

            synchronized (textInputBlock) {
                while (!isNativeComplete) {
                    textInputBlock.wait();
                }
            }
        }
    }

    /**
     * Counts bytes in the platform default charset, which on Android is UTF-8. For example, "aé"
     * counts as 3.
     */
    private int getStringLengthInUTF8(String str) {
        return str.getBytes().length;
    }

    /**
     * Replacing the whole content handles mid-text edits and appends alike. The clear and the
     * append each fire the watcher, and isFromSelfReverse makes those nested callbacks skip their
     * work.
     */
    private void revertText(Editable s) {
        // 回退需要先把 isFromSelfReverse flag 位打开
        isFromSelfReverse = true;

        // 总是把文本完全换成 originStr，这样不管对应在文本中间修改还是文末添加，都可以处理的了。
        s.clear();
        s.append(originStr);

        isFromSelfReverse = false;
    }

    public String getInputName() {
        return mInputName;
    }

    // Show the input box
    public void show() throws InterruptedException {
        if (DEBUG && DEBUG_INIT_INFO) {
            DebugUtil.LogDebug(TAG, String.format("show, mEditText == null? %s", mEditText == null));
        }

        // Waits for the constructor's posted setup. The caller therefore must not be on the thread
        // that runs that setup or this method's posted UI job, or it waits forever.
        synchronized(TextInput.this) {
            while (isInitComplete == false) {
                TextInput.this.wait();
            }
        }

        isEndEditing = false;
        isUIComplete = false;
        // View work runs on the game handler while this thread waits on showBlock.
        GameActivity.gameHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (showBlock) {
                    mEditText.setEnabled(enabled);
                    mEditText.requestFocus();
                    mEditText.setVisibility(View.VISIBLE);
                    // 光标移到文本末尾
                    mEditText.setSelection(mEditText.getText().toString().length());
                    GameActivity.gameActivity.getGameLayout().invalidate();
                    GameActivity.gameActivity.getGameLayout().requestLayout();

                    isUIComplete = true;
                    showBlock.notify();
                }
            }
        });

        synchronized (showBlock) {
            while (!isUIComplete) {
                showBlock.wait();
            }
        }

        // Flags and listeners are set only after the view is visible. isFromShowKeyboard marks the
        // next keyboard-visible event as the opening one.
        isShowing = true;
        isFromShowKeyboard = true;
        GameActivity.gameActivity.getGameLayout().setImeBackKeyListener(this);
        SoftKeyboardUtil.SetOnSoftKeyboardChangeListener(this);
        imeManager.showSoftInput(mEditText, 0);

        // Native code hears of the begin-editing event before the watcher is attached, so it
        // receives edits only after that notice.
        jniBeginEditing();

        // 需要监听 TextChange 消息
        setEditListener();
    }

    // Hide the input box
    public void hide() throws InterruptedException {
        if (DEBUG && DEBUG_INIT_INFO) {
            DebugUtil.LogDebug(TAG, String.format("hide, mEditText == null? %s", mEditText == null));
        }

        // Same order as closeInputFromUIThread, but driven from a non-UI thread. The posted job
        // releases the view and hides the keyboard, and the native end calls then run on this
        // thread, still inside hideBlock.
        stopEventLisening();
        isEndEditing = true;

        isUIComplete = false;
        GameActivity.gameHandler.post(new Runnable() {
            public void run() {
                synchronized (hideBlock) {
                    // 立即向UI线程发送隐藏消息，会导致onTextChange方法中的滞后执行。因此需要有发送次序
                    releaseSelf();
                    imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

                    isUIComplete = true;
                    hideBlock.notify();
                }
            }
        });

        synchronized (hideBlock) {
            // Waits for the UI job. jniEndEditing and jniNotifyKeyboardHidden then run on the
            // calling thread, not the GL thread.
            while (!isUIComplete) {
                hideBlock.wait();
            }

            //此次在native层也相应的进行了调用
            jniEndEditing();
            jniNotifyKeyboardHidden();
        }
    }

    // Set the size of the editext
    public void setSize(final int w, final int h) {
        // Does nothing until some instance has created the view. Sizes are scaled by DeviceInfo's
        // width and height scales and truncated; for example, 300×40 at scales 2.0 and 1.5 gives
        // 600×60 px.
        if (mEditText != null) {
            final int newW = (int) (w * DeviceInfo.getWidthScale());
            final int newH = (int) (h * DeviceInfo.getHeightScale());

            if (DEBUG && DEBUG_INIT_INFO) {
                DebugUtil.LogDebug(TAG, String.format("setSize, w %d, h %d, newW %d, newH %d", w, h, newW, newH));
            }

            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Marks the layout change as caused by resizing. isUnconcernedAction consumes
                    // this flag.
                    isFromSetSize = true;

                    LayoutParams lp = (LayoutParams)mEditText.getLayoutParams();
                    lp.width = newW;
                    lp.height = newH;
                    mEditText.setLayoutParams(lp);
                }
            });
        }
    }

    // Set the pos of the editext
    public void setPos(int x, int y) {
        // Coordinates are used unscaled, unlike the sizes in setSize.
        final int newX = x;
        final int newY = y;

        if (DEBUG && DEBUG_INIT_INFO) {
            DebugUtil.LogDebug(TAG, String.format("setPos, x %d, y %d, newX %d, newY %d", x, y, newX, newY));
        }

        // After the opening keyboard event, the caller blocks until the box has moved and is
        // visible. Otherwise the move is posted and setPos returns at once.
        if (isFromShowKeyboardSetPos) {
            if (DEBUG && DEBUG_INIT_INFO) {
                DebugUtil.LogDebug(TAG, "FromShowKeyboardSetPos setPos Begin--->>>>");
            }
            isUIComplete = false;
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (setPosBlock) {
                        // From API 11 the view moves through setX/setY, which set its translation.
                        // Older versions use layout margins instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mEditText.setY(newY);
                            mEditText.setX(newX);
                        } else {
                            LayoutParams lp = (LayoutParams) mEditText.getLayoutParams();
                            lp.leftMargin = newX;
                            lp.topMargin = newY;
                            mEditText.setLayoutParams(lp);
                        }

                        mEditText.requestLayout();
                        mEditText.setVisibility(View.VISIBLE);

                        isUIComplete = true;
                        setPosBlock.notify();
                    }
                }
            });

            synchronized (setPosBlock) {
                while (!isUIComplete) {
                    try {
                        setPosBlock.wait();
                    } catch (InterruptedException e) {
                        DebugUtil.LogException(TAG, e);
                    }
                }
            }
            if (DEBUG && DEBUG_INIT_INFO) {
                DebugUtil.LogDebug(TAG, "FromShowKeyboardSetPos setPos End---<<<<");
            }
        } else {
            if (DEBUG && DEBUG_INIT_INFO) {
                DebugUtil.LogDebug(TAG, "setPos Begin--->>>>");
            }

            // Same move as above, but fire-and-forget. The view is made visible at the new spot.
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            mEditText.setY(newY);
                            mEditText.setX(newX);
                        } else {
                            android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mEditText.getLayoutParams();
                            lp.leftMargin = newX;
                            lp.topMargin = newY;
                            mEditText.setLayoutParams(lp);
                        }

                        mEditText.requestLayout();
                        mEditText.setVisibility(View.VISIBLE);
                }
            });
            if (DEBUG && DEBUG_INIT_INFO) {
                DebugUtil.LogDebug(TAG, "setPos End--->>>>");
            }
        }
    }

    // Set the max string length in UTF-8
    public void setMaxLength(int length) {
        // Byte limit checked in nativeAfterTextChanged, where zero or less means no limit. Text
        // already longer than the limit is not trimmed; only later edits are checked.
        maxLength = length;
    }

    // 获取行数
    public int getTextLines(){
        return m_linecount;
    }

    // 获取行间距
    public int getTextLineHeight(){
        return m_lineheight;
    }

    // Get the content of the editext in UTF8
    public byte[] getText() {
        // Returns the last accepted text rather than the live view content, encoded as UTF-8. The
        // result is null if the encoding throws.
        String resultStr = originStr;
        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogDebug(TAG, String.format("getText: %s", resultStr));
        }

        byte[] resultByte = null;
        try {
            resultByte = resultStr.getBytes("UTF-8");
        } catch(Exception e) {
            // empty catch
        }
        return resultByte;
    }

    /**
     * Appends the same suffix to originStr and to the view on the UI thread. While a session is
     * showing, setText runs through the watcher like a user edit: native code receives the whole
     * new text, and originStr is reset by that path.
     */
    public void addText(final byte[] text) {
        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogDebug(TAG, String.format("addText: %s", new String(text)));
        }

        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                originStr = originStr + new String(text);
                mEditText.setText(mEditText.getText().toString() + new String(text));
                m_linecount = mEditText.getLineCount();
                m_lineheight = mEditText.getLineHeight();
            }
        });
    }

    // Set the text in the editext
    public void setText(final byte[] text) {
        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogDebug(TAG, String.format("setText: %s", new String(text)));
        }

        // Replaces both originStr and the view content on the UI thread. As in addText, a showing
        // session forwards the full new text through the watcher; empty text is forwarded as "\b".
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                originStr = new String(text);
                mEditText.setText(new String(text));
                m_linecount = mEditText.getLineCount();
                m_lineheight = mEditText.getLineHeight();
            }
        });

    }

    // Set cursor pos
    public void setCursorPosition(final int pos) {
        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogDebug(TAG, String.format("setCursorPosition: %d", pos));
        }

        // Posted to the UI thread, where a pos outside 0 to the text length makes setSelection
        // throw.
        if (mEditText != null) {
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mEditText.setSelection(pos);
                }
            });
        }
    }

    // 这个是实打实的 position
    // Get cursor pos
    public int getCursorPosition() {
        // Reads the live selection start on the calling thread. It throws NullPointerException if
        // the shared view was never created or has been purged.
        return mEditText.getSelectionStart();
    }

    // 这个是基于 OnTextChange 的回调记录的位置
    // Get cursor pos
    public int getMCursorPosition() {
        if (DEBUG && DEBUG_TEXT_INPUT) {
            DebugUtil.LogVerbose(TAG, "getMCursorPosition: " + mCursorPosition);
        }
        // Start offset of the last forwarded edit, or the value setMCursorPosition stored. For
        // example, deleting the character at index 4 records 4.
        return mCursorPosition;
    }

    // Set cursor pos
    public void setMCursorPosition(int pos) {
        mCursorPosition = pos;
    }

    /**
     * Only logs. View teardown happens in releaseSelf during hide or close.
     */
    public void release() {
        if (DEBUG && DEBUG_INIT_INFO) {
            DebugUtil.LogWarn(TAG, String.format("%s release", mInputName));
        }
    }

    private void releaseSelf() {
        // release self
        if (DEBUG && DEBUG_INIT_INFO) {
            DebugUtil.LogWarn(TAG, String.format("%s releaseSelf", mInputName));
        }

        // isShowing is static, so clearing it stops watcher forwarding for every instance. The
        // view stays in the layout, invisible, for the next instance to reuse.
        isShowing = false;
        mEditText.clearFocus();
        // disable, if not the onKey is called
        mEditText.setEnabled(false);
        mEditText.setOnFocusChangeListener(null);
        mEditText.setOnKeyListener(null);
        mEditText.setOnEditorActionListener(null);
        mEditText.removeTextChangedListener(this);

        mEditText.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs init() first. After purge(), clipManager is null and this throws.
     */
    public static void copyStr(String str) {
        clipManager.setText(str);
    }

    /**
     * Keyboard state drives native layout: the height is reported as a fraction of screen height,
     * and hiding the keyboard closes the box.
     */
    @Override
    public void onSoftKeyBoardChange(final int softKeybardHeight, boolean visible) {
        if (visible) {
            // The first visible event after show() reports the keyboard and arms the blocking
            // setPos. For example, a 600 px keyboard on a 1920 px screen passes 0.3125.
            if (isFromShowKeyboard) {
                isFromShowKeyboard = false;
                isFromShowKeyboardSetPos = true;
                CommonUtils.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugUtil.LogDebug(TAG, "show, jniNotifyKeyboardShown " + softKeybardHeight);
                        jniNotifyKeyboardShown(1.f, (float) (softKeybardHeight) / DeviceInfo.getScreenHeight());
                    }
                });
            } else {
                // Later visible events, such as a change in keyboard height, disarm the blocking
                // setPos and park the box. On API 11 and up it goes back to y -200; older versions
                // set top margin 0 instead. The new height is then reported.
                isFromShowKeyboardSetPos = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mEditText.setY(-200);
                } else {
                    android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mEditText.getLayoutParams();
                    lp.topMargin = 0;
                    mEditText.setLayoutParams(lp);
                }

                CommonUtils.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        DebugUtil.LogDebug(TAG, "changedSize, jniNotifyKeyboard " + softKeybardHeight);
                        jniNotifyKeyboardShown(1.f, (float) (softKeybardHeight) / DeviceInfo.getScreenHeight());
                    }
                });
            }
        } else {
            // A hidden event that arrives before the opening visible event is ignored, so the box
            // is not closed while the keyboard is still coming up.
            if (isFromShowKeyboard) {
                // 防止无法打开键盘的情况直接被后续关闭
                DebugUtil.LogDebug(TAG, "isFromShowKeyboard so no close keyboard");
            } else if (isFromShowKeyboardSetPos) {
                // 收起键盘的时候，直接在onSoftKeyBoardChange时关闭
                closeInputFromUIThread();
            } else {
                // Both remaining cases close the box the same way.
                closeInputFromUIThread();
            }
        }
    } // end of onSoftKeyBoardChange

    /**
     * Reverses init() and clears static state. releaseJNI is queued on the GL thread without
     * waiting, the timers are cancelled with their exceptions swallowed, the view is removed from
     * the layout, and the managers are set to null. Later instances need init() again.
     */
    public static void purge() {
        GameActivity.gameActivity.mGLView.queueEvent(new Runnable() {
            public void run() {
                releaseJNI();
            }
        });

        if (keyboardTimerTask != null) {
            keyboardTimerTask.cancel();
            keyboardTimerTask = null;
        }

        if (keyboardTimer != null) {
            try {
                keyboardTimer.cancel();
            } catch (Exception e) {
                // empty catch
            }

            try {
                keyboardTimer.purge();
            } catch (Exception e) {
                // empty catch
            }

            keyboardTimer = null;
        }

        if (mEditText != null) {
            GameActivity.gameActivity.getGameLayout().removeView(mEditText);
            mEditText = null;
        }

        imeManager = null;
        clipManager = null;
    }
    
    /**
     * 通知 native 层键盘弹出
     */
    public native void jniNotifyKeyboardShown(float _height_scale_factory, float _screen_percent);
    /**
     * 通知 native 层键盘收起
     */
    public native void jniNotifyKeyboardHidden();
    private native static void initJNI();
    private native static void releaseJNI();

    // Call when edit begin and end, notify jni layer
    public native void jniBeginEditing();
    /**
     * Runs on the GL thread from closeInputFromUIThread, and on the caller's thread from hide().
     */
    public native void jniEndEditing();
    /**
     * Runs on the GL thread after an edit has passed both the native check and the byte limit.
     */
    public native void jniDidChange();

    // Call when user input, notify jni layer, return true if can process
    public native boolean jniChangeCharacter(String str, int start, int range);

    public native boolean jniTextActionUp();
}
