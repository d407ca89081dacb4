/*
 * Boots one app screen for a manual look, then captures it. Setup runs first: permissions are
 * granted, and one service instance is created and bound. The activity is built after that. A
 * fixed loop then alternates main-looper idling with handing queued startService intents to that
 * same service. Finally the decor view and any showing dialogs are drawn onto one white bitmap
 * while their visible texts print.
 */
package com.branobex.edmmusic.ncs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branobex.edmmusic.ncs.service.PlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, run by README's start command only: Robolectric hosts the app as a device would. It
 * grants the manifest's permissions, starts the launcher activity (or -Dactivity=class, with
 * -Dtext=... as its EXTRA_TEXT), serves the app's service calls, pumps the main looper, then saves
 * target/screen.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so the app's permission checks pass
        // without prompting.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The binder from onBind(null) is registered for bindService calls to this component, so
        // bound clients and the command loop below share this one instance.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                service.get().onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The -Dactivity property overrides the launcher activity's class name.
        String name = System.getProperty("activity", launch.getComponent().getClassName());
        // EXTRA_TEXT is null when -Dtext is not set.
        Intent intent = new Intent(app, Class.forName(name)).putExtra(Intent.EXTRA_TEXT, System.getProperty("text"));
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Forty rounds with a 100 ms sleep give background work about four seconds to post
        // results; the round number serves as each command's startId.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every startService intent queued since the previous round.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                service.get().onStartCommand(started, 0, i);
            }
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the bitmap white so transparent parts of the window don't come out empty in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        System.out.println("Screen " + name + ":");
        print(screen);
        // Dialogs are stacked top to bottom so that each one shows.
        float top = screen.getHeight() / 8f;
        // The first dialog's top sits one eighth down the screen and each later one goes below the
        // last; on an 800-pixel screen a 300-pixel dialog starts at 100 and the next at 400.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Half-transparent black dims everything drawn so far, once per dialog, so earlier
                // layers darken further with each dialog.
                canvas.drawColor(0x80000000);
                canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, top);
                window.draw(canvas);
                canvas.restore();
                top += window.getHeight();
                System.out.println("Dialog:");
                print(window);
            }
        }
        // The path is relative to the working directory.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE together with its subtree;
     * every TextView with text prints, buttons included.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // The instanceof test in the loop condition skips views that have no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
