/*
 * Robolectric tests that drive the engine's Android helpers the way the game does and check both
 * the Android side, such as dialogs, views, started intents, files and notifications, and the
 * engine calls that come back. Each test first starts the game with GameHost.launch; calls that
 * must come from the engine go through GameHost.fromEngineThread, which hands back the block's
 * value for checking. GameHost.awaitEngine and GameHost.await wait for an expected engine call by
 * its recorded text or for a condition, and GameHost.idle lets posted UI work run before
 * assertions.
 */
package com.minelor.engine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelor.engine.utils.alert.CustomAlertDialog;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.input.SoftKeyboardUtil;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.notification.LocalNotificationService;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.project.CustomGameActivity;
import com.minelor.project.GameHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineUiTest {

    /**
     * showAlertView gets a null message and tag 3: the dialog must already be showing when the
     * engine-side call returns, with an empty message, and pressing the positive button must
     * report tag 3 back to the engine.
     */
    @Test
    public void alertViewShowsBeforeReturningAndHandsItsTagToTheEngine() throws Exception {
        GameHost.launch();
        GameHost.fromEngineThread(() -> {
            CommonUtils.showAlertView(null, 3);
            return null;
        });
        CustomAlertDialog alert = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // awaitEngine returns the recorded call text, which also names the thread the call ran on.
        assertTrue(GameHost.awaitEngine("CommonUtils.callLuaOnAlertViewCanceled(3)").contains(" on GLThread"));
    }

    @Test
    public void webViewIsCreatedMovedHiddenAndDestroyedAndReportsFollowedLinks() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        GameHost.fromEngineThread(() -> CommonUtils.createWebview("<p>news</p>", 10, 20, 300, 200));
        // The web view is taken as the layout's last child, the one createWebview just added.
        WebView web = (WebView) game.getGameLayout().getChildAt(game.getGameLayout().getChildCount() - 1);
        assertEquals("<p>news</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals(300, lp.width);
        // The arguments 10, 20, 300, 200 are expected to land as left margin, top margin, width
        // and height, so width is 300 and top margin 20.
        assertEquals(20, lp.topMargin);

        // Each call returns once the UI thread has done it.
        assertEquals(40, (int) GameHost.fromEngineThread(() -> {
            CommonUtils.moveWebview(40, 50);
            return ((RelativeLayout.LayoutParams) web.getLayoutParams()).leftMargin;
        }));
        assertEquals(View.GONE, (int) GameHost.fromEngineThread(() -> {
            CommonUtils.hideWebview(true);
            return web.getVisibility();
        }));
        assertEquals(View.VISIBLE, (int) GameHost.fromEngineThread(() -> {
            CommonUtils.hideWebview(false);
            return web.getVisibility();
        }));

        // Drives the view's client directly, as a tapped link would; the URL must reach the engine
        // through callLuaHandleWebViewURL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/item");
        GameHost.awaitEngine("CommonUtils.callLuaHandleWebViewURL(http://news.example/item)");

        // indexOfChild answers -1 once the view has been removed from the layout.
        assertEquals(-1, (int) GameHost.fromEngineThread(() -> {
            CommonUtils.destroyWebview();
            return game.getGameLayout().indexOfChild(web);
        }));
    }

    @Test
    public void openUrlOpensMarketLinksDirectlyAndOthersThroughAChooser() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        CommonUtils.openURL("market://details?id=com.tordalin.galaxyera");
        GameHost.idle();
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.tordalin.galaxyera", market.getDataString());

        CommonUtils.openURL("www.example.com/news");
        GameHost.idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("http://www.example.com/news",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // ExtHttpConnection.openURL passes a custom scheme through unchanged as the started
        // activity's data.
        ExtHttpConnection.openURL("onemobile://open");
        GameHost.idle();
        assertEquals("onemobile://open", shadowOf(game).getNextStartedActivity().getDataString());

        // sendMail opens a chooser around the mail intent, so address, subject and text are read
        // from the inner intent; with no idle call before it, the chooser must be started before
        // sendMail returns.
        CommonUtils.sendMail("support@example.com", "Help", "It broke");
        Intent mail = (Intent) shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void marketLinkThatNothingOpensFallsBackToThePlayWebPage() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        // Only the system's chooser can be opened on this device.
        shadowOf(GameHost.application()).checkActivities(true);
        ResolveInfo chooserActivity = new ResolveInfo();
        chooserActivity.activityInfo = new ActivityInfo();
        chooserActivity.activityInfo.packageName = "android";
        chooserActivity.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserActivity);
        CommonUtils.openURL("market://details?id=com.tordalin.galaxyera");
        GameHost.idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.tordalin.galaxyera",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void setLocaleStoresTheIosLanguageCode() throws Exception {
        GameHost.launch();
        // Android locale names map to the stored game language codes: Chinese splits by region
        // into Simplified and Traditional script codes, while pt_BR just turns the underscore into
        // a hyphen.
        CommonUtils.setLocale("zh_CN");
        assertEquals("zh-Hans", DataUtils.getGameSetLanguageCode());
        CommonUtils.setLocale("zh_TW");
        assertEquals("zh-Hant", DataUtils.getGameSetLanguageCode());
        CommonUtils.setLocale("pt_BR");
        assertEquals("pt-BR", DataUtils.getGameSetLanguageCode());
    }

    @Test
    public void remoteImageIsSavedAndFacebookIconsAreDeleted() throws Exception {
        GameHost.launch();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
        // Port 0 lets the system pick a free port, which getAddress reads back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        // Answers status 200 with HTML, so the download succeeds but decoding must fail.
        server.createContext("/page", exchange -> {
            byte[] html = "<html>not an image</html>".getBytes();
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The image is expected in data2 under the game root and AUTOUP_SUB_PATH, named by the
            // key plus .png, and the engine is told true.
            CommonUtils.downBitMap(base + "/icon.png", "facebookUserIcon_42");
            GameHost.awaitEngine("CommonUtils.onDownBitMapEnd(facebookUserIcon_42, true)");
            File data2 = new File(CommonUtils.getGameRootPath() + DeviceInfo.AUTOUP_SUB_PATH + "/data2");
            assertTrue(new File(data2, "facebookUserIcon_42.png").length() > 0);

                // A real device's decoder answers no bitmap for what is not an image.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            CommonUtils.downBitMap(base + "/page", "facebookUserIcon_43");
            GameHost.awaitEngine("CommonUtils.onDownBitMapEnd(facebookUserIcon_43, false)");
            // No context covers this path, so the server answers 404 and the engine must hear
            // false.
            CommonUtils.downBitMap(base + "/no/such/icon.png", "facebookUserIcon_44");
            GameHost.awaitEngine("CommonUtils.onDownBitMapEnd(facebookUserIcon_44, false)");
        } finally {
            // Delay 0 stops the server at once, also when an assertion above failed.
            server.stop(0);
        }
        File data2 = new File(CommonUtils.getGameRootPath() + DeviceInfo.AUTOUP_SUB_PATH + "/data2");
        // deleteFBIcon must remove only facebookUserIcon_ files ending in .png; avatar.png and a
        // .txt with the same prefix must survive.
        new File(data2, "avatar.png").createNewFile();
        new File(data2, "facebookUserIcon_7.txt").createNewFile();
        CommonUtils.deleteFBIcon();
        assertFalse(new File(data2, "facebookUserIcon_42.png").exists());
        assertTrue(new File(data2, "avatar.png").exists());
        assertTrue(new File(data2, "facebookUserIcon_7.txt").exists());
    }

    private static TextInput openInput(String keyboardType, String content) throws Exception {
        // Builds and shows a TextInput from the engine's side with the given keyboard type and
        // content passed as UTF-8 bytes; the other arguments stay fixed for all tests.
        return GameHost.fromEngineThread(() -> {
            TextInput input = new TextInput("name", "TextField", keyboardType, content.getBytes("UTF-8"),
                    0, 0, 200, 40, true, 255, 20, 0xFFFFFF);
            input.show();
            return input;
        });
    }

    @Test
    public void textInputPassesTypingToTheEngineAndClosesOnDoneOrImeBack() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        TextInput input = openInput("NumberPad", "12");
        // All inputs share one static edit text, which must be attached to the game layout and,
        // for NumberPad, use the numeric input class.
        assertEquals(game.getGameLayout(), TextInput.mEditText.getParent());
        assertEquals(View.VISIBLE, TextInput.mEditText.getVisibility());
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, TextInput.mEditText.getInputType());
        GameHost.awaitEngine("TextInput.jniBeginEditing");

        TextInput.mEditText.append("3");
        GameHost.awaitEngine("TextInput.jniChangeCharacter(3, 2, 1)");
        GameHost.awaitEngine("TextInput.jniDidChange");
        assertEquals("123", new String(input.getText(), "UTF-8"));

        // Four bytes at most: a two-byte character past them is rolled back.
        input.setMaxLength(4);
        TextInput.mEditText.append("\u00e9");
        // "123" plus é would be 3 + 2 = 5 bytes, one over the limit, so both the widget and the
        // engine's copy stay at "123".
        assertEquals("123", TextInput.mEditText.getText().toString());
        assertEquals("123", new String(input.getText(), "UTF-8"));

        // Done must end editing and report the keyboard hidden; the field is made invisible, not
        // removed.
        TextInput.mEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        GameHost.awaitEngine("TextInput.jniEndEditing");
        GameHost.awaitEngine("TextInput.jniNotifyKeyboardHidden");
        assertEquals(View.INVISIBLE, TextInput.mEditText.getVisibility());

        openInput("EmailAddress", "");
        // Counts hidden notices by splitting the recorded calls, so the back key can be checked to
        // add exactly one more.
        int hidden = GameHost.engineCalls().toString().split("jniNotifyKeyboardHidden").length;
        // Back goes through the pre-IME dispatch, the path a key takes while the keyboard is up.
        game.getGameLayout().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, TextInput.mEditText.getVisibility());
        assertEquals(hidden + 1, GameHost.engineCalls().toString().split("jniNotifyKeyboardHidden").length);
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void systemBarsOnADenseScreenAreNoKeyboard() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        openInput("", "");
        View decor = game.getWindow().getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        float density = game.getResources().getDisplayMetrics().density;
        // The decor view reaches under the status and navigation bars (24 and 48 dp) that the
        // visible frame leaves out.
        decor.layout(0, 0, frame.width(), frame.height() + (int) (72 * density));
        // At xxxhdpi the density is 4, so the first layout adds only the bars' 288 px and must
        // report no keyboard, leaving the stored height at -1; the second adds 1288 px, whose
        // extra 250 dp must count as a keyboard.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        GameHost.idle();
        assertFalse(GameHost.engineCalls().toString().contains("jniNotifyKeyboardShown"));
        assertEquals(-1, SoftKeyboardUtil.getKeyboardHeight());

        decor.layout(0, 0, frame.width(), frame.height() + (int) ((72 + 250) * density));
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        GameHost.awaitEngine("jniNotifyKeyboardShown");
    }

    @Test
    public void textInputTextSizePositionAndClipboard() throws Exception {
        GameHost.launch();
        TextInput input = openInput("", "a");
        // All setters run in one engine-side block, and GameHost.idle lets any UI work they posted
        // finish before the checks.
        GameHost.fromEngineThread(() -> {
            input.setText("hi".getBytes());
            input.addText("!".getBytes());
            input.setSize(100, 50);
            input.setPos(5, 6);
            TextInput.copyStr("copied");
            return null;
        });
        GameHost.idle();
        assertEquals("hi!", new String(input.getText()));
        assertEquals("hi!", TextInput.mEditText.getText().toString());
        assertEquals(TextInput.mEditText.getLineHeight(), input.getTextLineHeight());
        // Size goes through DeviceInfo's width and height scales, while position 5, 6 is expected
        // unscaled.
        assertEquals((int) (100 * DeviceInfo.getWidthScale()), TextInput.mEditText.getLayoutParams().width);
        assertEquals((int) (50 * DeviceInfo.getHeightScale()), TextInput.mEditText.getLayoutParams().height);
        assertEquals(5f, TextInput.mEditText.getX(), 0f);
        assertEquals(6f, TextInput.mEditText.getY(), 0f);
        ClipboardManager clipboard = (ClipboardManager) GameHost.application().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void localNotificationsArePostedAtTheirTimeAndCancelledOnStop() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // Times are absolute milliseconds: one push lies 60 s in the past, the others 1 s and 1.5
        // s ahead.
        NotificationUtils.addLocalPush("Your fleet is built", now + 1500);
        NotificationUtils.addLocalPush("Long gone", now - 60000);
        NotificationUtils.addLocalPush("Shields are up", now + 1000);
        NotificationUtils.startLocalPushService();
        assertNull("both switches are off", shadowOf(game).getNextStartedService());

        // Turning on the build switch alone is enough for the service to be started; its start
        // intent is then replayed into a real service instance.
        NotificationUtils.setLocalPushSwitch(LocalNotificationService.KEY_IS_LOCAL_PUSH_BUILD, true);
        NotificationUtils.startLocalPushService();
        Intent start = shadowOf(game).getNextStartedService();
        ServiceController<LocalNotificationService> service =
                Robolectric.buildService(LocalNotificationService.class, start).create().startCommand(0, 1);
        // The past push is expected in the service's log, and the count below shows it is never
        // posted.
        GameHost.awaitLog("LocalNotificationService", "Long gone");
        // A later start replaces the schedule: the shields are no longer up.
        service.withIntent(new Intent(start)
                .putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, new String[] {"Your fleet is built"})
                .putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, new long[] {now + 1500})).startCommand(0, 2);
        // After the second start only the 1.5 s push remains, so exactly one notification is
        // expected.
        GameHost.await("the notification", () -> shadowOf(notifications).size() > 0);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Your fleet is built", shadowOf(posted.get(0)).getContentText().toString());

        // Stopping must cancel posted notifications and stop the service.
        NotificationUtils.stopLocalPushService();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(LocalNotificationService.class.getName(),
                shadowOf(game).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pushedMessageOpensTheGameOrItsUrl() throws Exception {
        CustomGameActivity game = GameHost.launch().get();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Markup is stripped from the notification text, and with no URL a tap opens the game;
        // both notifications use id 10010, so the second replaces the first and its tap opens the
        // URL.
        NotificationUtils.generateNotification(game, "<b>Event</b> started", null);
        Notification opensGame = shadowOf(notifications).getNotification(10010);
        assertEquals("Event started", shadowOf(opensGame).getContentText().toString());
        assertEquals(CustomGameActivity.class.getName(),
                shadowOf(opensGame.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationUtils.generateNotification(game, "Sale", "http://shop.example/sale");
        assertEquals("http://shop.example/sale",
                shadowOf(shadowOf(notifications).getNotification(10010).contentIntent).getSavedIntent().getDataString());

        // The negative button shows only when a URL is given, and the positive button then opens
        // that URL.
        AlertDialog withUrl = NotificationUtils.createAlertDialog(game, "Sale", "http://shop.example/sale");
        withUrl.show();
        assertEquals(View.VISIBLE, withUrl.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        withUrl.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.idle();
        assertEquals("http://shop.example/sale", shadowOf(game).getNextStartedActivity().getDataString());
        // With an empty URL the negative button is hidden but the positive one stays.
        AlertDialog withoutUrl = NotificationUtils.createAlertDialog(game, "Hello", "");
        withoutUrl.show();
        assertEquals(View.GONE, withoutUrl.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, withoutUrl.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void flurryErrorReachesFlurry() throws Exception {
        GameHost.launch();
        // A thread-safe list, since the subscriber may be called from a thread other than the
        // test's.
        final List<String> reported = new java.util.concurrent.CopyOnWriteArrayList<String>();
        // Flurry's own error stream, which its error reports feed.
        com.flurry.sdk.n.a().f.subscribe(new com.flurry.sdk.o<com.flurry.sdk.aa>() {
            @Override
            public void a(com.flurry.sdk.aa error) {
                reported.add(error.a + ": " + error.c);
            }
        });
        // The error is raised from the engine's side; after waiting for the subscriber, exactly
        // one report must have arrived and it must start with the id E42.
        GameHost.fromEngineThread(() -> {
            CommonUtils.addFlurryError("E42", "boom", "stack");
            return null;
        });
        GameHost.await("Flurry's error report", () -> !reported.isEmpty());
        assertEquals(1, reported.size());
        assertTrue(reported.get(0), reported.get(0).startsWith("E42: "));
    }
}
