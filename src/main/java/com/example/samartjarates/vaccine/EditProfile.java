/*
 * Lets a member view and edit their own profile, identified by the m_id extra of the launching
 * intent. onCreate starts AsyProfile, which loads the stored name, age, address and phone from the
 * server and fills the four text fields. Saving copies the fields into the activity's String
 * fields, stops at the first empty one, and otherwise starts AsyUpdate, which posts them with
 * m_id, shows the server's show_data message and goes back. Both tasks build their URL from ip and
 * m_id when they are constructed, so onCreate sets these two values first.
 */
package com.example.samartjarates.vaccine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends AppCompatActivity {

    IPAddress ipAddress;
    /**
     * Base address that every request URL starts with; the endpoint path is appended directly,
     * with no separator added here.
     */
    String ip;

    EditText txt_name, txt_age, txt_address, txt_tel;
    /**
     * Written by btn_save on the main thread and read by AsyUpdate.doInBackground, so they hold
     * exactly the values that passed validation.
     */
    String m_id, name, age, address, tel;

    /**
     * pDialog covers the initial load and pDialog2 covers the save, so each task dismisses only
     * its own dialog.
     */
    ProgressDialog pDialog, pDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        m_id = getIntent().getStringExtra("m_id");

        txt_name = (EditText) findViewById(R.id.txt_name);
        txt_age = (EditText) findViewById(R.id.txt_age);
        txt_address = (EditText) findViewById(R.id.txt_address);
        txt_tel = (EditText) findViewById(R.id.txt_tel);

        ipAddress = new IPAddress();
        // Must run before AsyProfile is constructed below, because that task's url field
        // initializer reads ip at construction time.
        ip = ipAddress.IPAddress();

        new AsyProfile().execute();
    }

    public class AsyProfile extends AsyncTask<String, Void, Void> {

        JSONArray jsonArray;
        JSONObject jsonObject;

        /**
         * Evaluated when the task object is created, so m_id travels in the query string of a GET
         * request; for m_id 7 the URL ends in ?m_id=7.
         */
        String rs, url = ip + "vaccine/ServiceAndroid/editProfile.php?m_id=" + m_id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(EditProfile.this);
            pDialog.setMessage("กรุณารอซักครู่ ....");
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {

            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            try {
                // Blocking call, allowed here because doInBackground runs off the main thread.
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    rs = response.body().string();
                } else {
                    // A non-2xx reply is closed and turned into a null result, which onPostExecute
                    // reports as a server error.
                    response.close();
                    rs = null;
                }

            } catch (IOException e) {
                // On a network failure rs keeps its initial null, so onPostExecute takes the same
                // server-error branch.
                e.printStackTrace();
            }

            // The body is handed over through the rs field rather than the return value, which is
            // always null.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (rs != null) {

                try {
                    // The reply must be a JSON array and only its first object is used; an empty
                    // array makes getJSONObject(0) throw and ends in the catch below.
                    jsonArray = new JSONArray(rs);
                    jsonObject = jsonArray.getJSONObject(0);

                    String m_name = jsonObject.getString("m_name");
                    String m_age = jsonObject.getString("m_age");
                    String m_address = jsonObject.getString("m_address");
                    String m_tel = jsonObject.getString("m_tel");

                    txt_name.setText(m_name);
                    txt_age.setText(m_age);
                    txt_address.setText(m_address);
                    txt_tel.setText(m_tel);

                    pDialog.dismiss();

                } catch (JSONException e) {
                    pDialog.dismiss();
                    // The short text tells a parse failure apart from the network failure shown in
                    // the else branch.
                    Toast.makeText(getApplicationContext(), "JS", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Checks the fields in order and marks only the first empty one, sending nothing; with name
     * "A" and age empty, age gets the error, address and tel are not checked, and no request
     * starts.
     */
    public void btn_save(View v) {
        name = txt_name.getText().toString();
        age = txt_age.getText().toString();
        address = txt_address.getText().toString();
        tel = txt_tel.getText().toString();

        if (name.length() == 0) {
            txt_name.setError("เป็นค่าว่างไม่ได้");
        } else if (age.length() == 0) {
            txt_age.setError("เป็นค่าว่างไม่ได้");
        } else if (address.length() == 0) {
            txt_address.setError("เป็นค่าว่างไม่ได้");
        } else if (tel.length() == 0) {
            txt_tel.setError("เป็นค่าว่างไม่ได้");
        } else {
            new AsyUpdate().execute();
        }
    }

    public class AsyUpdate extends AsyncTask<String, Void, String> {

        JSONObject jo;
        /**
         * POST endpoint; unlike the load, every value including m_id goes in the form body.
         */
        String r, url = ip + "vaccine/ServiceAndroid/updateProfile.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog2 = new ProgressDialog(EditProfile.this);
            pDialog2.setMessage("กรุณารอซักครู่ ....");
            pDialog2.show();

        }

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody formData = new FormBody.Builder()
                    .add("m_id", m_id)
                    .add("name", name)
                    .add("age", age)
                    .add("address", address)
                    .add("tel", tel)
                    .build();

            Request request = new Request.Builder().url(url).post(formData).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    r = response.body().string();

                } else {
                    response.close();
                    r = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // onPostExecute reads the field r directly, so this return value only mirrors it.
            return r;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (r != null) {
                try {
                    // Success is a JSON object whose show_data text is shown to the user; a reply
                    // without that key lands in the catch.
                    jo = new JSONObject(r);

                    String show_data = jo.getString("show_data");

                    Toast.makeText(getApplicationContext(), show_data, Toast.LENGTH_SHORT).show();
                    // Leaves the screen once the update is confirmed.
                    onBackPressed();
                    pDialog2.dismiss();

                } catch (JSONException e) {
                    pDialog2.dismiss();
                    // Here a parse failure shows the same text as a network failure, unlike
                    // AsyProfile.
                    Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                pDialog2.dismiss();
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each menu item except the exit item opens a screen and passes m_id along;
        // action_settings1 opens a new instance of this same screen.
        if (id == R.id.action_settings1) {
            Intent in = new Intent(this, EditProfile.class);
            in.putExtra("m_id", m_id);
            startActivity(in);

        } else if (id == R.id.action_settings2) {
            Intent in = new Intent(this, ResetPassword.class);
            in.putExtra("m_id", m_id);
            startActivity(in);

        } else if (id == R.id.action_settings3) {
            // setCancelable(false) means the dialog can only be closed through one of its two
            // buttons.
            new AlertDialog.Builder(this)
                    .setTitle("คำเตือน")
                    .setMessage("ต้องการออกจากแอปพลิเคชัน?")
                    .setCancelable(false)
                    .setNegativeButton("ใช่", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            // NEW_TASK with CLEAR_TASK discards the whole current task, this
                            // screen included, so MainActivity becomes the only activity and back
                            // cannot return here.
                            startActivity(new Intent(EditProfile.this, MainActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        }

                    })
                    .setPositiveButton("ไม่", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            dialoginterface.dismiss();
                        }
                    })
                    .show();

        } else if (id == R.id.action_settings4) {
            Intent in = new Intent(this, Welcome.class);
            in.putExtra("m_id", m_id);
            startActivity(in);
        }

        // Only action_settings1 reports the event as handled; the other items fall through to the
        // superclass result even after acting above.
        if (id == R.id.action_settings1) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
