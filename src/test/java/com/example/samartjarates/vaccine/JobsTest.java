/*
 * Drives each member job end to end with Robolectric against an in-process VaccineServer, checking
 * both what the screens show and what the server stored. Before each test a server starts and the
 * vaccine.server property points IPAddress at it, so every activity built afterwards talks to that
 * server; after each test the server stops and the property is cleared. Tests seed or read the
 * server's households, vaccines and members lists directly. Because the screens' tasks run on
 * background threads, await idles the main looper until a condition holds, and the other helpers
 * wrap repeated view steps.
 */
package com.example.samartjarates.vaccine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.VaccineServer;

/** Each job through the app's screens, against the server stand-in started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * A fresh server per test, so data written in one test is not seen by another.
     */
    VaccineServer server;

    @Before
    public void startServer() throws Exception {
        server = new VaccineServer(0);
        // Must be set before any activity is built, since the screens read their server address in
        // onCreate.
        System.setProperty("vaccine.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing it restores IPAddress's default for whatever runs next.
        System.clearProperty("vaccine.server");
    }

    @Test
    public void signIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A wrong password yields no started screen and the wrong-credentials toast.
        assertNull(signIn(main, "somchai", "wrong"));
        assertEquals("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง", ShadowToast.getTextOfLatestToast());

        Intent welcome = signIn(main, "somchai", "12345");
        assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
        // "1" is the m_id the server returns for this member, the same id member() sends to the
        // other screens.
        assertEquals("1", welcome.getStringExtra("m_id"));

        // This check needs no await because btn_login validates on the main thread before any task
        // starts.
        type(main, R.id.txt_username, "");
        main.findViewById(R.id.btn_login).performClick();
        assertEquals("กรุณากรอกชื่อผู้ใช้", ((EditText) main.findViewById(R.id.txt_username)).getError().toString());
    }

    @Test
    public void addHouseholdThenEditIt() {
        AddVillage add = Robolectric.buildActivity(AddVillage.class, member()).setup().get();
        fillVillage(add, "บ้านสวน");
        add.findViewById(R.id.btn_save).performClick();
        // AddVillage's toast marks that its save has finished, after which the stored row is
        // checked.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("บ้านสวน", server.households.get(0).get("h_name"));
        assertEquals("1", server.households.get(0).get("m_id"));
        Intent next = shadowOf(add).getNextStartedActivity();
        // Saving leads on to the household list, whose intent is reused to build that list.
        assertEquals(DataAnimal.class.getName(), next.getComponent().getClassName());

        DataAnimal list = Robolectric.buildActivity(DataAnimal.class, next).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // Waits for DataAnimal's onResume load to fill exactly the one saved household.
        await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("ชื่อหมู่บ้าน บ้านสวน", text(rows.getAdapter().getView(0, null, rows), R.id.name));
        shadowOf(rows).performItemClick(0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditVillage.class.getName(), edit.getComponent().getClassName());
        // The row click forwards the saved household's h_id as the string "1".
        assertEquals("1", edit.getStringExtra("h_id"));

        ActivityController<EditVillage> controller = Robolectric.buildActivity(EditVillage.class, edit).setup();
        EditVillage screen = controller.get();
        // The dialog closing marks the end of EditVillage's load, after which the fields hold the
        // stored values.
        await(() -> !screen.pDialog.isShowing());
        assertEquals("นายดำ", text(screen, R.id.txt_name_private));
        assertEquals("3", text(screen, R.id.txt_number_kay));
        type(screen, R.id.txt_number_dog, "9");
        // Takes the screen through being hidden and shown again, then checks that the typed 9 is
        // still in the field rather than overwritten.
        controller.pause().stop().restart().start().resume();
        await(() -> !screen.pDialog.isShowing());
        assertEquals("9", text(screen, R.id.txt_number_dog));
        screen.findViewById(R.id.btn_save).performClick();
        await(() -> !screen.pDialog2.isShowing());
        assertEquals("แก้ไขข้อมูลบ้านเรียบร้อย", ShadowToast.getTextOfLatestToast());
        // The save sent the edited dog count, while the untouched owner name kept its stored
        // value.
        assertEquals("9", server.households.get(0).get("number_dog"));
        assertEquals("นายดำ", server.households.get(0).get("h_name_private"));
    }

    @Test
    public void recordVaccineAndReadHistory() {
        // A mutable copy of the seeded row, since Map.of alone gives an immutable map.
        server.households.add(new HashMap<>(Map.of("h_id", "1", "m_id", "1", "h_name", "บ้านนา",
                "h_name_number", "12", "h_moo", "4", "h_name_private", "นายดำ")));

        DataVaccine list = Robolectric.buildActivity(DataVaccine.class, member()).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // DataVaccine lists the same households as DataAnimal, so the one seeded row appears.
        await(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AddVaccine.class.getName(), next.getComponent().getClassName());

        AddVaccine vaccine = Robolectric.buildActivity(AddVaccine.class, next).setup().get();
        await(() -> !vaccine.pDialog.isShowing());
        assertEquals("ชื่อหมู่บ้าน : บ้านนา", text(vaccine, R.id.t_name));
        type(vaccine, R.id.txt_v_dog, "2");
        type(vaccine, R.id.txt_v_mav, "1");
        type(vaccine, R.id.txt_v_ko, "0");
        type(vaccine, R.id.txt_v_kay, "4");
        vaccine.findViewById(R.id.btn_save).performClick();
        // Saving first asks for confirmation; the positive button goes ahead.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits specifically for a toast with this prefix rather than for any toast.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("บันทึกการรับ"));
        assertEquals("4", server.vaccines.get(0).get("v_kay"));
        // The record is tied to the household clicked in the list, h_id 1.
        assertEquals("1", server.vaccines.get(0).get("h_id"));

        HistoryVaccine history = Robolectric.buildActivity(HistoryVaccine.class, member()).setup().get();
        ListView records = history.findViewById(R.id.list);
        await(() -> records.getAdapter().getCount() == 1);
        android.view.View row = records.getAdapter().getView(0, null, records);
        // The record is shown with the seeded household's owner name and the v_kay count 4 typed
        // earlier.
        assertEquals("เจ้าของบ้าน นายดำ", text(row, R.id.name_private));
        assertEquals("วัคซีนกระบือ : 4", text(row, R.id.kay));
    }

    @Test
    public void editProfile() {
        EditProfile screen = Robolectric.buildActivity(EditProfile.class, member()).setup().get();
        await(() -> !screen.pDialog.isShowing());
        assertEquals("สมชาย ใจดี", text(screen, R.id.txt_name));
        type(screen, R.id.txt_tel, "0899999999");
        screen.findViewById(R.id.btn_save).performClick();
        await(() -> !screen.pDialog2.isShowing());
        assertEquals("0899999999", server.members.get(0).get("m_tel"));
        // Only the changed telephone differs; the name loaded into the form is sent back
        // unchanged.
        assertEquals("สมชาย ใจดี", server.members.get(0).get("m_name"));
    }

    @Test
    public void resetPassword() {
        ResetPassword screen = Robolectric.buildActivity(ResetPassword.class, member()).setup().get();
        // Length checks: 4 and 11 characters are both rejected, so a new password must be 5 to 10
        // long.
        assertEquals("5-10 อักขระ", reset(screen, "12345", "1234", "1234", R.id.txt_new_pass));
        assertEquals("5-10 อักขระ", reset(screen, "12345", "12345678901", "12345678901", R.id.txt_new_pass));
        // abcde and abcdf both have valid lengths, so the only error is the mismatch on the repeat
        // field.
        assertEquals("รหัสผ่านไม่ตรงกัน", reset(screen, "12345", "abcde", "abcdf", R.id.txt_re_new_pass));

        // Passes the local checks, so the request is sent and the wrong old password is flagged
        // only after the answer, hence the await.
        reset(screen, "00000", "abcde", "abcde", R.id.txt_old_pass);
        await(() -> !screen.pDialog.isShowing());
        assertEquals("รหัสผ่านเดิมไม่ถูกต้อง", ((EditText) screen.findViewById(R.id.txt_old_pass)).getError().toString());
        // The rejected attempt left the stored password as it was.
        assertEquals("12345", server.members.get(0).get("password"));

        reset(screen, "12345", "abcde", "abcde", R.id.txt_old_pass);
        await(() -> !screen.pDialog.isShowing());
        assertEquals("เปลี่ยนรหัสผ่านเรียบร้อย", ShadowToast.getTextOfLatestToast());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the change the old password no longer signs in and the new one does.
        assertNull(signIn(main, "somchai", "12345"));
        assertEquals(Welcome.class.getName(), signIn(main, "somchai", "abcde").getComponent().getClassName());
    }

    @Test
    public void emptyRequiredFieldIsFlaggedAndNothingSent() {
        AddVillage add = Robolectric.buildActivity(AddVillage.class, member()).setup().get();
        fillVillage(add, "บ้านนา");
        // Clears one of the eleven filled fields so that only the province is empty.
        type(add, R.id.txt_province, "");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("Invalid", ((EditText) add.findViewById(R.id.txt_province)).getError().toString());
        // A filled field carries no error, so the check marks only the empty one.
        assertNull(((EditText) add.findViewById(R.id.txt_number_dog)).getError());

        server.households.add(new HashMap<>(Map.of("h_id", "1", "m_id", "1", "h_name", "บ้านนา")));
        EditVillage edit = Robolectric.buildActivity(EditVillage.class, member().putExtra("h_id", "1")).setup().get();
        await(() -> !edit.pDialog.isShowing());
        assertEquals("บ้านนา", text(edit, R.id.txt_name));
        type(edit, R.id.txt_name, "");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("Invalid", ((EditText) edit.findViewById(R.id.txt_name)).getError().toString());
        // pDialog2 staying null shows the save step never began.
        assertNull(edit.pDialog2);

        EditProfile profile = Robolectric.buildActivity(EditProfile.class, member()).setup().get();
        await(() -> !profile.pDialog.isShowing());
        type(profile, R.id.txt_age, "");
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("เป็นค่าว่างไม่ได้", ((EditText) profile.findViewById(R.id.txt_age)).getError().toString());
        assertNull(profile.pDialog2);
        // Nothing reached the server: still one household with its old name, and the member's age
        // unchanged at 45.
        assertEquals(1, server.households.size());
        assertEquals("บ้านนา", server.households.get(0).get("h_name"));
        assertEquals("45", server.members.get(0).get("m_age"));
    }

    @Test
    public void serverDownShowsServerError() {
        // Stopped before the screen is built, so the sign-in request finds nothing listening at
        // the address and fails with an IOException.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(signIn(main, "somchai", "12345"));
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
    }

    static Intent member() {
        // Member id 1, matching the id the server gives the test member at sign-in.
        return new Intent().putExtra("m_id", "1");
    }

    /** Signs in and answers the screen that opened, or null. */
    static Intent signIn(MainActivity main, String username, String password) {
        // Reset so a toast from an earlier attempt cannot be read as this one's.
        ShadowToast.reset();
        type(main, R.id.txt_username, username);
        type(main, R.id.txt_password, password);
        main.findViewById(R.id.btn_login).performClick();
        // pDialog is non-null here because AsyncTask.execute runs onPreExecute on the calling
        // thread before returning.
        await(() -> !main.pDialog.isShowing());
        // getNextStartedActivity removes the intent it returns, so each call sees only starts
        // since the previous one, and null when none happened.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Fills ResetPassword's three fields, saves, and answers the error the field shows. */
    static String reset(ResetPassword screen, String old, String fresh, String again, int field) {
        // Errors from an earlier call are cleared first, otherwise a leftover error on the asked
        // field would be returned.
        for (int id : new int[] {R.id.txt_old_pass, R.id.txt_new_pass, R.id.txt_re_new_pass}) {
            ((EditText) screen.findViewById(id)).setError(null);
        }
        type(screen, R.id.txt_old_pass, old);
        type(screen, R.id.txt_new_pass, fresh);
        type(screen, R.id.txt_re_new_pass, again);
        screen.findViewById(R.id.btn_save).performClick();
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        // null when the field shows no error.
        return error == null ? null : error.toString();
    }

    static void fillVillage(Activity screen, String name) {
        int[] ids = {R.id.txt_name_number, R.id.txt_name, R.id.txt_moo, R.id.txt_tumbon, R.id.txt_aumphur,
                R.id.txt_province, R.id.txt_name_private, R.id.txt_number_dog, R.id.txt_number_mav,
                R.id.txt_number_ko, R.id.txt_number_kay};
        // Matched to ids by index; name fills txt_name and the last four fill the number_ fields
        // with 2, 1, 5 and 3.
        String[] values = {"12", name, "4", "บ้านใหม่", "เมือง", "ขอนแก่น", "นายดำ", "2", "1", "5", "3"};
        for (int i = 0; i < ids.length; i++) {
            type(screen, ids[i], values[i]);
        }
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup on an adapter row view instead of the activity.
     */
    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, while the AsyncTask works on its own thread. */
    static void await(BooleanSupplier condition) {
        // A 10 second limit; with 20 ms sleeps that is at most about 500 checks, fewer when each
        // idle takes time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs whatever the background thread has posted, such as onPostExecute, before the
            // condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
