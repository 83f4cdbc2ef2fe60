/*
 * Checks several smaller screens reached from the main activity: the theme toggle that restarts
 * ActivityMain, the invitation card and its hidden state, the contact form received by
 * ContactService, the pro purchase screen, and the version check dialog. Each test starts from
 * DataTestSupport.setUp and reads saved values through a Settings object on the same app. Drawer
 * items are found and pressed by their visible text through clickText. Several checks wait on
 * toasts or settings because those results arrive only after the click returns.
 */
package com.solteria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.solteria.App;
import com.solteria.DataTestSupport;
import com.solteria.R;
import com.solteria.Settings;
import com.solteria.fragments.ActivitySupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.ContactService;

/** Theme (J20), contact form (J21), pro screen (J22), version check (J23) and invitation card (J27). */
@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {

    private App app;
    private Settings settings;

    @Before
    public void setUp() throws Exception {
        app = DataTestSupport.setUp();
        settings = new Settings(app);
    }

    /**
     * Walks the view tree depth first and clicks a TextView whose text equals the label exactly.
     * If that click is not handled, the search carries on into later views. It returns false when
     * nothing was clicked.
     */
    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // The instanceof test in the loop condition means plain views have no children to visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void themeItemSwitchesToTheDarkThemeAndBack() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(clickText(main.findViewById(R.id.drawer_layout), "Theme"));

        // Choosing Theme finishes this activity and starts a fresh ActivityMain, so the new theme
        // can be seen only in the restarted instance.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
        ActivityMain dark = Robolectric.buildActivity(ActivityMain.class, restart).setup().get();
        TypedValue value = new TypedValue();
        dark.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);
        // The restarted screen resolves colorPrimaryDark to the grey dark colour, which shows the
        // dark theme took effect.
        assertEquals(app.getColor(R.color.primary_grey_dark), value.data);

        assertTrue(clickText(dark.findViewById(R.id.drawer_layout), "Theme"));
        // A second press switches back, which leaves THEME stored as 0.
        assertEquals(0, settings.getInt("THEME", -1));
    }

    @Test
    public void invitationCardOpensTheBookingPageAndCloseHidesItForGood() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ux_card).getVisibility());
        main.findViewById(R.id.ux_open).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://calendly.com/sample-studio/30min", open.getDataString());

        // Closing the card is remembered, so a newly built main screen also starts with the card
        // gone.
        main.findViewById(R.id.ux_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ux_card).getVisibility());
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.ux_card).getVisibility());
    }

    /**
     * Builds a fresh contact screen and fills its three fields; the caller presses the send
     * button.
     */
    private ActivitySupport fillContactForm(String name, String email, String feedback) {
        ActivitySupport support = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        ((EditText) support.findViewById(R.id.EditTextName)).setText(name);
        ((EditText) support.findViewById(R.id.EditTextEmail)).setText(email);
        ((EditText) support.findViewById(R.id.EditTextFeedbackBody)).setText(feedback);
        return support;
    }

    @Test
    public void completeContactFormReachesTheServerAndEmptyFieldsSendNothing() throws Exception {
        // ContactService keeps every form it receives. Taking the count first lets the test find
        // this send's form by its index.
        int before = ContactService.received.size();
        fillContactForm("Ann", "ann@example.org", "Great radio").findViewById(R.id.ButtonSendFeedback).performClick();
        DataTestSupport.waitFor(() -> "Message sent".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> form = ContactService.received.get(before);
        assertEquals("Ann", form.get("name"));
        assertEquals("ann@example.org", form.get("email"));
        assertEquals("Great radio", form.get("feedback"));
        // The test never chooses a type, and the form still sends Question as feedbacktype.
        assertEquals("Question", form.get("feedbacktype"));

        // Clearing the toasts lets the next wait react only to the toast from the second send.
        ShadowToast.reset();
        fillContactForm("Ann", "", "Great radio").findViewById(R.id.ButtonSendFeedback).performClick();
        DataTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.support_message_not_sent), ShadowToast.getTextOfLatestToast());
        // An empty email field gives the not-sent toast, and no new form reaches the server.
        assertEquals(before + 1, ContactService.received.size());
    }

    @Test
    public void failedSendIsReportedAsNotSent() throws Exception {
        // The server address is set to one where the request fails, and that failure must also end
        // in the not-sent toast.
        settings.putString("server_address", "http://127.0.0.1:1");
        fillContactForm("Ann", "ann@example.org", "Hello").findViewById(R.id.ButtonSendFeedback).performClick();
        DataTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.support_message_not_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proScreenShowsUnpaidAndPurchaseFails() {
        ActivityBuyPro pro = Robolectric.buildActivity(ActivityBuyPro.class).setup().get();
        // The pro screen's list is filled only after a pass of the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = pro.findViewById(android.R.id.list);
        assertEquals("Not purchased", list.getAdapter().getItem(0));

        // With no paid purchase, the click ends in a failure toast, and the Equalizer drawer item
        // stays locked behind the pro message.
        list.performItemClick(list, 0, 0);
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(clickText(main.findViewById(R.id.drawer_layout), "Equalizer"));
        assertEquals("Available in the pro version only", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckStoresTheLatestVersionAndTellsOfANewerOne() throws Exception {
        Robolectric.buildActivity(ActivityMain.class).setup();
        // The first main screen runs the version check, which stores code 2 and name 2.0 in the
        // settings.
        DataTestSupport.waitFor(() -> settings.getInt("latest-market-versionCode", 0) == 2);
        assertEquals("2.0", settings.getString("latest-market-versionName", ""));

        // A second main screen, built once the newer version is stored, shows the new_version
        // dialog. Its visible texts include the version line and a text starting with the alarm
        // clock line.
        ActivityMain next = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) next.getSupportFragmentManager().findFragmentByTag("new_version");
        List<String> texts = StartTest.texts(dialog.getDialog().getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("New version 2.0"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Alarm clock on chosen days.")));
    }
}
