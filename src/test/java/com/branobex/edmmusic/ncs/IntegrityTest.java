/*
 * Starts MainActivity and checks how it reacts to the package check. It expects the
 * dialog_message_dev_other warning and no view pager while the activity stays open. Dismissing the
 * warning should finish the activity and open a store details page whose id is not this app's
 * package.
 */
package com.branobex.edmmusic.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.branobex.edmmusic.ncs.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IntegrityTest extends AppTest {

    @Test
    public void otherPackageIsWarnedAndDismissingOpensTheStore() {
        MainActivity activity = start(MainActivity.class, null);
        android.app.Dialog warning = ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.dialog_message_dev_other),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // With no view_pager, the main content has not been set up while the warning shows.
        assertNull(activity.findViewById(R.id.view_pager));
        assertFalse(activity.isFinishing());

        // The dialog is dismissed directly rather than through a button. The pump then runs the
        // resulting finish and store launch.
        warning.dismiss();
        pump();
        assertTrue(activity.isFinishing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        // The details page is for another package id, not this app's own.
        assertFalse(store.getDataString().endsWith(app.getPackageName()));
    }
}
