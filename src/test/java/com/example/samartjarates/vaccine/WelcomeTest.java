/*
 * Checks without a server that the launcher opens sign-in, and that Welcome's buttons and menu
 * items open their screens carrying the member id. Each screen is built with Robolectric, and
 * started activities are read back from the shadow rather than actually launched.
 */
package com.example.samartjarates.vaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start and the navigation that needs no server. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void launcherOpensSignIn() {
        // Restricted to this app's package so only its own launcher activity can match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.txt_username));
        assertNotNull(main.findViewById(R.id.txt_password));
    }

    @Test
    public void buttonsAndMenuOpenScreensWithMemberId() {
        // A distinctive id, so each started intent can be checked for it.
        Welcome welcome = Robolectric.buildActivity(Welcome.class, new Intent().putExtra("m_id", "7")).setup().get();
        assertOpens(welcome, R.id.btn_animal, DataAnimal.class, false);
        assertOpens(welcome, R.id.btn_vaccine, DataVaccine.class, false);
        assertOpens(welcome, R.id.btn_history, HistoryVaccine.class, false);
        assertOpens(welcome, R.id.action_settings1, EditProfile.class, true);
        assertOpens(welcome, R.id.action_settings2, ResetPassword.class, true);
        // action_settings4 opens Welcome itself, again with the member id.
        assertOpens(welcome, R.id.action_settings4, Welcome.class, true);
    }

    @Test
    public void signOutAsksFirst() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class, new Intent().putExtra("m_id", "7")).setup().get();
        welcome.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button dismisses without signing out, so nothing is started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any start posted by the click has happened before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        welcome.findViewById(R.id.btn_logout).performClick();
        assertSignsOut(welcome);
        // The sign-out dialog is reached both from the button and from action_settings3.
        shadowOf(welcome).clickMenuItem(R.id.action_settings3);
        assertSignsOut(welcome);
    }

    /** Confirms the sign-out dialog: sign-in opens on a cleared task, so back can't return to the member's screens. */
    static void assertSignsOut(Activity from) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button is the one that confirms sign-out.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masks the flags so both NEW_TASK and CLEAR_TASK must be set, while other flags are
        // allowed.
        assertEquals(cleared, started.getFlags() & cleared);
    }

    static void assertOpens(Activity from, int id, Class<?> screen, boolean menu) {
        // Menu items are clicked through the shadow's menu; plain buttons through performClick.
        if (menu) {
            shadowOf(from).clickMenuItem(id);
        } else {
            from.findViewById(id).performClick();
        }
        // Reading the next started intent also removes it, so consecutive calls check separate
        // starts.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("m_id"));
    }
}
