/*
 * Permission gate that asks for external storage read and write access on Android M and later;
 * below M it returns no permissions, so the base class reports a grant at once. The granted and
 * refused hooks do nothing, and the rationale dialog uses the alert title and the storage message
 * strings.
 */
package com.branobex.edmmusic.ncs.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.branobex.edmmusic.ncs.R;

public class MarshmallowActivity extends AbstractMarshmallowActivity {

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String[] permissions() {
        return hasMarshmallow() ? PERMISSIONS_STORAGE : null;
    }

    @Override
    protected void onPermissionGranted() {

    }

    @Override
    protected void onPermissionRefused() {

    }

    @Override
    protected String getDialogTitle() {
        return getString(R.string.dialog_title_alert);
    }

    @Override
    protected String getDialogMessage() {
        return getString(R.string.alert_message_storage);
    }
}
