/*
 * Builds the version-update prompt as an AlertDialog.Builder and uses isExist to track whether a
 * prompt has been prepared and not yet dismissed. A single instance from getInstance holds that
 * flag, so callers can check isExist before preparing another prompt. The caller shows the
 * returned builder, and the button and cancel handlers clear the flag. In the forced variant,
 * declining stops the polling service and finishes the activity.
 */
package com.evrara.smarthome.android.photo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrara.smarthome.android.photo.util.constant.ConstantVar;
import com.evrara.smarthome.android.sh_photo.R;

/**
 * 应用程序版本更新检测组件，只是一个简单的版本更新提示对话框，视更新级别来定是否可以跳过更新
 * <p/>
 */

public class VersionDialogSingleton{

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static VersionDialogSingleton instance = null;
    /**
     * True from the moment UpdateAlertDialog prepares a builder until a button press, or a cancel
     * of the optional prompt, resets it.
     */
    private boolean isExist = false;

     private VersionDialogSingleton(){}

    public static VersionDialogSingleton getInstance(){
        if(instance==null){
            instance = new VersionDialogSingleton();
        }
        return instance;
    }

    /**
     * 版本更新提示对话框
     *
     * @return
     */

    public AlertDialog.Builder UpdateAlertDialog(String versionNum,
                                                 final String url,
                                                 String isMustUpdate,
                                                 String upInfor,final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The title is the find_new_version string followed by the version number in full-width
        // brackets.
        builder.setTitle(context.getResources().getString(R.string.find_new_version)+
                "（" + versionNum + "）");
        builder.setMessage(upInfor);

        // Shared by the positive button of both variants; it clears isExist only after the view
        // intent has been started.
        DialogInterface.OnClickListener downLoadButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1.更新标记
                ConstantVar.appUpdating = true;
                // 2.使用系统浏览器打开指定的路径
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contenturl = Uri.parse(url);
                intent.setData(contenturl);
                context.startActivity(intent);
                isExist = false;
            }
        };

        // isMustUpdate must be non-null: "0" gives the optional prompt, and any other value gives
        // the forced one.
        if (isMustUpdate.equals("0")) {
            builder.setPositiveButton(
                    context.getResources().getString(R.string.version_update_now),downLoadButtonListener);
            builder.setNegativeButton(
                    context.getResources().getString(R.string.version_next_update),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isExist = false;
                            dialog.cancel();
                        }
                    });
            // The back key or a touch outside closes the optional dialog too.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isExist = false;
                }
            });
        } else {
            // The forced variant replaces the upInfor message with the version_too_old text.
            builder.setMessage(context.getResources().getString(R.string.version_too_old));
            builder.setPositiveButton(
                    context.getResources().getString(R.string.version_update_ing),downLoadButtonListener);
            builder.setNegativeButton(
                    context.getResources().getString(R.string.version_next_update),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            isExist =false;
                            // Declining a forced update stops the polling service and finishes the
                            // activity, so context must be an Activity here or the cast throws.
                            PollingUtils.stopPollingService(context, PollingService.class,"com.evrara.smarthome.android.photo.util.PollingService");
                            ((Activity)context).finish();
                        }
                    });

            // The back key and outside touches are disabled, so only the two buttons can close the
            // forced prompt.
            builder.setCancelable(false);
        }
        // Set when the builder is prepared, not when it is shown; the button handlers, and a cancel
        // of the optional dialog, reset it to false.
        isExist = true;
        return builder;
    }

    public boolean isExist(){
        return isExist;
    }

}
