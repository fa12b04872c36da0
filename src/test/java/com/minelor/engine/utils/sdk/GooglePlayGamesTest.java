/*
 * Tests Google Play sign-in, achievements and leaderboards under Robolectric. Play Services is
 * faked by registering the gms package with the shadow package manager, and the Google account by
 * adding it to the shadow AccountManager. Outcomes are read from three places: GameHost's recorded
 * handleGooglePlayResult calls, its tagged logs, and the activities started for result on the
 * game's shadow. Asynchronous steps are driven with GameHost.idle, and sign-in flows are finished
 * by delivering activity results to the game. signedIn is the shared precondition for the tests
 * that need a logged-in player.
 */
package com.minelor.engine.utils.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageInfo;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.project.CustomGameActivity;
import com.minelor.project.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
    /**
     * The exact report of a successful sign-in with the added account; tests count it to tell a
     * first sign-in from a repeated one.
     */
    private static final String LOGIN = "handleGooglePlayResult(GOOGLEPLUS_LOGIN, 0, none^none_token^player@example.com^player)";

    /**
     * With this package registered, Play Services counts as present; without it, the
     * missing-services test gets the error dialog instead.
     */
    private static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(GameHost.application().getPackageManager()).installPackage(playServices);
    }

    private static void addAccount() {
        shadowOf(AccountManager.get(GameHost.application())).addAccount(new Account("player@example.com", "com.google"));
    }

    /**
     * Services and the account must exist before the launch and the sign-in call, and the method
     * returns only after LOGIN has been reported.
     */
    private static CustomGameActivity signedIn() throws Exception {
        installPlayServices();
        addAccount();
        CustomGameActivity game = GameHost.launch().get();
        GooglePlusClient.SigninGooglePlusJNI(0);
        GameHost.awaitEngine(LOGIN);
        return game;
    }

    @Test
    public void signInReportsThePlayersAccount() throws Exception {
        signedIn();
        assertTrue(GooglePlusClient.GetIsLoginedJNI());
    }

    @Test
    public void signInWithoutAnAccountAsksForOneAndReportsTheAnswer() throws Exception {
        installPlayServices();
        CustomGameActivity game = GameHost.launch().get();
        GooglePlusClient.SigninGooglePlusJNI(0);
        // The test idles twice before it looks for the account chooser.
        GameHost.idle();
        GameHost.idle();
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GoogleServiceConst.GOGGLE_PLUS_RC_SIGN_IN, chooser.requestCode);

        // Cancelling the chooser reports status 1 with an empty payload.
        GameHost.deliverResult(game, 9001, Activity.RESULT_CANCELED, null);
        GameHost.awaitEngine("handleGooglePlayResult(GOOGLEPLUS_LOGIN, 1, )");

        // Once an account exists, an OK result completes the same pending sign-in.
        addAccount();
        GameHost.deliverResult(game, 9001, Activity.RESULT_OK, null);
        GameHost.awaitEngine(LOGIN);
    }

    @Test
    public void gameClientAsksForSignInAndConnectsAfterIt() throws Exception {
        installPlayServices();
        CustomGameActivity game = GameHost.launch().get();
        // Launching alone makes the games client start the chooser, with no JNI sign-in call; its
        // request code comes from GoogleInterface.
        GameHost.idle();
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GoogleInterface.GOGGLE_PLUS_RC_SIGN_IN, chooser.requestCode);

        addAccount();
        GameHost.deliverResult(game, 9001, Activity.RESULT_OK, null);
        GameHost.idle();
        CommonUtils.unlockAchievement("ach_signed_in");
        // CommonUtils reaches the games client connected after sign-in, as the account-tagged log
        // shows.
        assertTrue(GameHost.logs("PlayGames").contains("player@example.com unlocked achievement ach_signed_in"));
    }

    @Test
    public void missingPlayServicesShowsTheErrorDialogOnlyWhenAsked() throws Exception {
        GameHost.launch();
        GooglePlusClient.SigninGooglePlusJNI(0);
        GameHost.idle();
        // With argument 0, missing services show no dialog; argument 1 shows one. Neither reports
        // a login.
        assertNull(ShadowDialog.getLatestDialog());
        GooglePlusClient.SigninGooglePlusJNI(1);
        GameHost.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(GameHost.engineCalls().toString().contains("GOOGLEPLUS_LOGIN"));
    }

    @Test
    public void signOutStopsTheGamesCallsAndSwitchUserSignsInAgain() throws Exception {
        CustomGameActivity game = signedIn();
        // switchUser starts the chooser again, and an OK result produces a second LOGIN.
        GooglePlusClient.getInstance().switchUser();
        GameHost.idle();
        GameHost.idle();
        assertEquals(GoogleServiceConst.GOGGLE_PLUS_RC_SIGN_IN, shadowOf(game).getNextStartedActivityForResult().requestCode);
        GameHost.deliverResult(game, 9001, Activity.RESULT_OK, null);
        GameHost.await("the second sign-in", () -> GameHost.countEngine(LOGIN) == 2);

        GooglePlusClient.SignoutGooglePlusJNI();
        GameHost.idle();
        assertFalse(GooglePlusClient.GetIsLoginedJNI());
        assertTrue(GameHost.logs("Plus").contains("clearDefaultAccount player@example.com"));
        // After sign-out, leaderboard calls must produce neither engine reports nor PlayGames
        // logs; the sleep gives any background work time to show up.
        GoogleGameSupport.updateLeaderboardsDataJNI("board", "7");
        GoogleGameSupport.displayLeaderboardJNI("board");
        GameHost.idle();
        Thread.sleep(100);
        assertEquals(0, GameHost.countEngine("GP_GAME_LEADERBOARD"));
        assertTrue(GameHost.logs("PlayGames").isEmpty());
    }

    @Test
    public void achievementsAreUnlockedAndShown() throws Exception {
        CustomGameActivity game = signedIn();
        GoogleGameSupport.unlockAchievementsJNI("ach_first_fleet");
        GameHost.awaitEngine("handleGooglePlayResult(GP_GAME_ACHIEVEMENTS, 0, ach_first_fleet)");
        assertTrue(GameHost.logs("PlayGames").contains("player@example.com unlocked achievement ach_first_fleet"));

        CommonUtils.unlockAchievement("ach_second_fleet");
        assertTrue(GameHost.logs("PlayGames").contains("player@example.com unlocked achievement ach_second_fleet"));

        GoogleGameSupport.displayAchievementsJNI();
        GameHost.idle();
        ShadowActivity.IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GoogleServiceConst.REQUEST_ACHIEVEMENTS, shown.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
    }

    @Test
    public void leaderboardsTakeWholeScoresOnly() throws Exception {
        CustomGameActivity game = signedIn();
        GoogleGameSupport.updateLeaderboardsDataJNI("board_power", "12345");
        GameHost.awaitEngine("handleGooglePlayResult(GP_GAME_LEADERBOARD, 0, 12345)");
        assertTrue(GameHost.logs("PlayGames").contains("player@example.com submitted 12345 to leaderboard board_power"));

        // Both "1.5" and null fail whole-number parsing, and GoogleGameSupport logs a
        // NumberFormatException for each, so PlayGames keeps only the 12345 submission.
        GoogleGameSupport.updateLeaderboardsDataJNI("board_power", "1.5");
        GoogleGameSupport.updateLeaderboardsDataJNI("board_power", null);
        GameHost.idle();
        assertEquals(1, GameHost.logs("PlayGames").size());
        assertEquals(2, GameHost.logs("GoogleGameSupport").stream().filter(l -> l.contains("NumberFormatException")).count());

        GoogleGameSupport.displayLeaderboardJNI("board_power");
        GameHost.idle();
        ShadowActivity.IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GoogleServiceConst.REQUEST_LEADERBOARD, shown.requestCode);
        // The leaderboard id travels in the Play Games leaderboard extra of the started intent.
        assertEquals("board_power", shown.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }
}
