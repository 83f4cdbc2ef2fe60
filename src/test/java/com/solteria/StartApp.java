package com.solteria;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solteria.activities.ActivityMain;
import com.solteria.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (see README): the stand-in server and add-on, then the
 * launcher's SplashActivity until ActivityMain shows and the station sync it started is done.
 * Prints the texts on screen and saves a screenshot to target/main-screen.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        new Settings(App.getInstance()).putString("server_address", StubServer.start().address());
        AppHost.installAddOn();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent started = com.solteria.activities.StartTest.waitForStartedActivity();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, started).setup().get();
        // The station sync that the splash screen started.
        AppHost.waitFor(30, () -> new Settings(App.getInstance()).getBoolean("synchronized", false));
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.getWindow().getDecorView();
        System.out.println("On screen: " + com.solteria.activities.StartTest.texts(root, new ArrayList<>()));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
