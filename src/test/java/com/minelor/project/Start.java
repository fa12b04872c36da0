package com.minelor.project;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric, its Android host here (see README): CustomGameActivity
 * is created, started and resumed on a device with Google Play services, a Google account and
 * Google Play's billing service. It prints the engine stand-in's log and the views shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = null;
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(GameHost.application().getPackageManager()).installPackage(playServices);
        shadowOf(AccountManager.get(GameHost.application())).addAccount(new Account("player@example.com", "com.google"));
        GameHost.installPlayStore();

        ActivityController<CustomGameActivity> game = GameHost.launch();
        GameHost.awaitEngine("CommonUtils.callLuaOnResume");

        System.out.println("== The engine stand-in heard:");
        for (String call : GameHost.engineCalls()) {
            System.out.println("  " + call);
        }
        System.out.println("== Views shown:");
        printViews(game.get().getWindow().getDecorView(), "  ");
        game.pause().stop().destroy();
    }

    private static void printViews(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
