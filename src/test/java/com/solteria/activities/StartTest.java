/*
 * Checks app start-up: the splash screen must start ActivityMain, which shows four tabs with
 * Player selected and a drawer holding all its items. The two static helpers are shared with other
 * tests: waitForStartedActivity polls for the next started activity, and texts collects visible
 * text from a view tree.
 */
package com.solteria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.solteria.App;
import com.solteria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the main looper until the splash screen has started the next activity. */
    public static Intent waitForStartedActivity() throws InterruptedException {
        App app = (App) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    /**
     * Appends, depth first, the text of each shown TextView to out and returns that same list.
     * isShown also checks the parents, so hidden subtrees add nothing.
     */
    public static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void splashOpensMainScreenWithTabsAndDrawer() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent started = waitForStartedActivity();
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = main.findViewById(R.id.pager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(List.of("Records", "Player", "Favourites", "Popular"), tabs);
        // Item 1, the Player tab, is the one shown at start.
        assertEquals(1, pager.getCurrentItem());

        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // Opening the drawer without animation and idling the looper makes its items shown, so
        // texts picks them up.
        drawerLayout.openDrawer(Gravity.LEFT, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> drawer = texts(drawerLayout, new ArrayList<>());
        assertTrue(drawer.toString(), drawer.containsAll(List.of("My stations", "Tracks", "Station lists", "Equalizer", "Contact", "Pro version", "Theme", "Exit", "Settings")));
        assertNotNull(main.findViewById(R.id.player_play));
    }
}
