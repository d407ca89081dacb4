/*
 * Runs a runtime-permission gate once the activity is created: subclasses name the permissions and
 * the dialog text, and the outcome arrives through the onPermissionGranted or onPermissionRefused
 * hooks. Below Android M, with a null permission list, or when PermissionCompat.hasPermission
 * reports them held, the result is made up locally by calling onRequestPermissionsResult with a
 * granted result. Otherwise the system request is made, sometimes after a rationale dialog, and
 * the system's answer comes back to that same method, so both cases end in one place.
 */
package com.branobex.edmmusic.ncs.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.branobex.edmmusic.ncs.permission.PermissionCompat;

public abstract class AbstractMarshmallowActivity extends BaseMusicActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Both the request and the result check use this code; a result carrying any other code counts
     * as refused.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    protected abstract String[] permissions();

    protected abstract void onPermissionGranted();

    protected abstract void onPermissionRefused();

    protected abstract String getDialogTitle();

    protected abstract String getDialogMessage();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseMusicActivity.onCreate has set the layout, so the hooks can already reach
        // the views.
        checkPermissionAndThenLoad();
    }
    protected boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionAndThenLoad() {
        if(!hasMarshmallow() || permissions() == null){
            onRequestPermissionsResult(PERMISSION_REQUEST_CODE, null, PermissionCompat.PERMISSION_GRANTED);
            return;
        }
        if(PermissionCompat.hasPermission(this, permissions())) {
            onRequestPermissionsResult(PERMISSION_REQUEST_CODE, null, PermissionCompat.PERMISSION_GRANTED);
        } else {
            // The rationale dialog has only an OK button. Dismissing it any other way counts as
            // refused.
            if(PermissionCompat.shouldShowRequestPermissionRationale(this, permissions())) {
                new AlertDialog.Builder(this)
                        .setTitle(getDialogTitle())
                        .setMessage(getDialogMessage())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionCompat.askForPermission(AbstractMarshmallowActivity.this, permissions());
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onPermissionRefused();
                            }
                        })
                        .show();
            } else {
                PermissionCompat.askForPermission(this, permissions());
            }
        }
    }
     @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permissions array is not read here, and it is null on the locally made path, so only
        // the request code and grantResults decide the outcome.
        if (requestCode != PERMISSION_REQUEST_CODE || !PermissionCompat.verifyPermissions(grantResults)) {
            onPermissionRefused();
            return;
        }
        onPermissionGranted();
    }
}
