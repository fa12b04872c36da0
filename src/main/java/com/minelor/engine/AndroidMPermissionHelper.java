/*
 * Gates game start-up on runtime permissions, using static flags shared across the activity
 * lifecycle. A check collects ungranted permissions and either requests them from the system or
 * goes straight to onPermissionAllOK. That method runs the activity's create callback once, then
 * the start callback. The result handler judges success by the storage permission alone. On
 * denial, a dialog either re-runs the check or opens the app's system settings and closes the
 * activity.
 */
package com.minelor.engine;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.minelor.engine.utils.system.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AndroidMPermissionHelper {
    private static final String TAG = "AndroidMPermissionHelper";
    /**
     * Set by onPermissionAllOK and cleared by onStop; onStart reads it to choose between starting
     * the game and checking again.
     */
    private static boolean g_isPermissionOK = false;
    /**
     * True until the first successful check, so the activity's create callback runs only once.
     */
    private static boolean g_GameIsCreateState = true;
    /**
     * Records that onStart arrived before a grant, so onPermissionAllOK must deliver the start
     * callback itself.
     */
    private static boolean g_bNeedOnStartCallback = true;
    /**
     * Matched in onRequestPermissionsResult; results carrying any other code are ignored.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Adds the permission only when the activity does not already hold it, so the list holds just
     * what must be requested.
     */
    public static void addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(GameActivity.gameActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            DebugUtil.LogDebug(TAG,"permission:" + permission + " not Granted!");
            permissionsList.add(permission);
        }
    }


    public static void CheckPermissionForAndroid_M(){
        DebugUtil.LogDebug(TAG, "CheckPermissionForAndroid_M Start");
        List<String> permissionsList = new ArrayList<String>();
        if(permissionsList.size() > 0){
            String[] strList = permissionsList.toArray(new String[permissionsList.size()]);
            for(int i=0; i<strList.length; i++ ){
                DebugUtil.LogDebug(TAG,"permission "+ strList[i] + " must be request!");
            }
            // The system answers asynchronously through onRequestPermissionsResult with this
            // request code.
            ActivityCompat.requestPermissions(GameActivity.gameActivity, strList, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }else{
            DebugUtil.LogDebug(TAG,"No Permission Need to Request!!");
            onPermissionAllOK();
        }
    }

    /**
     * When bCanRetry is true, OK re-runs the permission check. Otherwise the message tells the
     * user to grant access in settings, and OK leaves the game.
     */
    public static void showMessageOK(String permissionDesc, boolean bCanRetry) {

        String displayMessage;
        if(!bCanRetry){
            displayMessage = GameActivity.gameActivity.getResources().getString(R.string.ask_for_permission_again);
        }else{
            displayMessage = GameActivity.gameActivity.getResources().getString(R.string.ask_for_permission);
        }

        if(bCanRetry) {
            // Not cancelable, so back or an outside tap cannot dismiss it and OK is the only way
            // out.
            new AlertDialog.Builder(GameActivity.gameActivity, R.style.MyAlertDialogStyle)
                    .setTitle(R.string.permission_is_denied)
                    .setMessage(displayMessage)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CheckPermissionForAndroid_M();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }else{
            new AlertDialog.Builder(GameActivity.gameActivity, R.style.MyAlertDialogStyle)
                .setTitle(R.string.permission_is_denied)
                .setMessage(displayMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String packageName = GameActivity.gameActivity.getPackageName();
                            // Opens this app's details page in system settings, then finishes the
                            // activity.
                            Intent intentToSetting = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intentToSetting.setData(Uri.parse("package:"+packageName));
                            GameActivity.gameActivity.startActivity(intentToSetting);
                            GameActivity.gameActivity.finish();
                        } catch (Exception ex) {
                            // If the details page cannot be started, falls back to the general
                            // application list.
                            Intent intentToSetting = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            GameActivity.gameActivity.startActivity(intentToSetting);
                            GameActivity.gameActivity.finish();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
        }
    }

    /**
     * Maps a permission to the short text used in the denial message; any other permission yields
     * an empty string.
     */
    public static String getPermissionDesc(String permissionKey) {
        if (permissionKey.contentEquals(Manifest.permission.GET_ACCOUNTS)) {
            return "Google account";
        } else if (permissionKey.contentEquals(Manifest.permission.READ_PHONE_STATE)) {
            return "phone state";
        } else if (permissionKey.contentEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "external storage";
        }
        return "";
    }



    /**
     * Runs the create callback only on the first success, then the start callback if an onStart is
     * still waiting.
     */
    public static void onPermissionAllOK(){
        DebugUtil.LogDebug(TAG, "onPermissionAllOK");
        g_isPermissionOK = true;
        if(g_GameIsCreateState){
            DebugUtil.LogDebug(TAG, "g_GameIsCreateState == true");
            g_GameIsCreateState = false;
            GameActivity.gameActivity.onPermissionAllForCreateOK();
        }
        if(g_bNeedOnStartCallback){
            DebugUtil.LogDebug(TAG, "g_bNeedOnStartCallback == true");
            onStart();
        }
    }

    public static void onStart() {
        DebugUtil.LogDebug(TAG, "onStartCallBack");
        // Without a grant, no check starts here while g_GameIsCreateState is still true.
        if(g_isPermissionOK){
            g_bNeedOnStartCallback = false;
            GameActivity.gameActivity.onStartCallBack();

        }else{
            g_bNeedOnStartCallback = true;
            if(!g_GameIsCreateState) {
                CheckPermissionForAndroid_M();
            }

        }
    }

    public static void onStop(){
        // Forces the next onStart to run the permission check again.
        g_isPermissionOK = false;
    }
    public static void onRequestPermissionsResult(int requestCode,
                                                  @NonNull String permissions[], @NonNull int[] grantResults) {
        DebugUtil.LogDebug(TAG, "onRequestPermissionsResult called !");
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Seeded as granted, so if storage was not part of this request the result counts as
            // success.
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
                DebugUtil.LogDebug(TAG, "permissions:" + permissions[i] + " " + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
            }
            // Success depends only on the storage entry; other denied permissions do not block the
            // start.
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                DebugUtil.LogDebug(TAG, "All requesting permission granted !!!");
                onPermissionAllOK();
            }else {

                boolean bCanRetry = false;
                String permissionNeedCheck = "";
                Set<Map.Entry<String, Integer>> permsInfos = perms.entrySet();
                for(Map.Entry<String, Integer> permsInfo : permsInfos){
                    String permissionkey = permsInfo.getKey();
                    Integer val = permsInfo.getValue();
                    // Each denied entry adds its description, e.g. " external storage ,". Retry is
                    // offered if any denied permission still allows a rationale, meaning the user
                    // has not chosen to stop being asked.
                    if(val != PackageManager.PERMISSION_GRANTED){
                        permissionNeedCheck += String.format(" %s ,", getPermissionDesc(permissionkey));
                        if (ActivityCompat.shouldShowRequestPermissionRationale(GameActivity.gameActivity, permissionkey)) {
                            bCanRetry = true;
                        }
                    }
                }
                // Drops the trailing comma, so " external storage ," becomes " external storage ".
                // Storage was denied to reach here, so a comma exists.
                showMessageOK(permissionNeedCheck.substring(0,permissionNeedCheck.lastIndexOf(',')), bCanRetry);
            }
        }
    }
}
