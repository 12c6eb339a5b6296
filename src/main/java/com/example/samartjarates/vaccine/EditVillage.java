/*
 * Edits one stored record selected by the h_id extra; m_id is carried only so the menu can pass it
 * on. On the first resume AsyEditVillage posts h_id, reads the first object of the returned JSON
 * array and fills eleven text fields. Saving copies the fields into matching String fields,
 * requires the first seven to be non-empty, and starts AsyVillage, which posts all eleven values
 * with h_id, shows the server's show_data message and goes back. pDialog doubles as the flag
 * showing that the load has started, and both tasks read ip and h_id, which onCreate sets before
 * any task exists.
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

public class EditVillage extends AppCompatActivity {

    /**
     * Eleven inputs; the first seven are required on save, while the four number_ fields are sent
     * as typed.
     */
    EditText txt_name_number, txt_name, txt_moo, txt_tumbon, txt_aumphur, txt_province, txt_name_private, txt_number_dog, txt_number_mav, txt_number_ko, txt_number_kay;
    String name_number, name, moo, tumbon, aumphur, province, name_private, number_dog, number_mav, number_ko, number_kay;
    IPAddress ipAddress;
    String ip;
    /**
     * h_id picks the record in both requests; m_id is only forwarded through the menu intents.
     */
    String m_id, h_id;

    /**
     * pDialog is also the guard onResume checks, so it stays null until the first load starts.
     */
    ProgressDialog pDialog, pDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_village);

        ipAddress = new IPAddress();
        // Set here before onResume builds any task, because each task's url field initializer
        // reads ip at construction.
        ip = ipAddress.IPAddress();

        m_id = getIntent().getStringExtra("m_id");
        h_id = getIntent().getStringExtra("h_id");


        txt_name_number = (EditText) findViewById(R.id.txt_name_number);
        txt_name = (EditText) findViewById(R.id.txt_name);
        txt_moo = (EditText) findViewById(R.id.txt_moo);
        txt_tumbon = (EditText) findViewById(R.id.txt_tumbon);
        txt_aumphur = (EditText) findViewById(R.id.txt_aumphur);
        txt_province = (EditText) findViewById(R.id.txt_province);
        txt_name_private = (EditText) findViewById(R.id.txt_name_private);
        txt_number_dog = (EditText) findViewById(R.id.txt_number_dog);
        txt_number_mav = (EditText) findViewById(R.id.txt_number_mav);
        txt_number_ko = (EditText) findViewById(R.id.txt_number_ko);
        txt_number_kay = (EditText) findViewById(R.id.txt_number_kay);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads once: a later resume keeps the edits the user has not saved yet.
        if (pDialog == null) {
            // execute runs onPreExecute synchronously on the main thread, and that assigns pDialog
            // before execute returns, so the guard is already set for the next resume.
            new AsyEditVillage().execute();
        }
    }

    /**
     * Stops at the first empty required field in declaration order; with name_number "12" and name
     * empty, name gets the error, the rest are not checked, and nothing is sent.
     */
    public void btn_save(View v) {
        name_number = txt_name_number.getText().toString();
        name = txt_name.getText().toString();
        moo = txt_moo.getText().toString();
        tumbon = txt_tumbon.getText().toString();
        aumphur = txt_aumphur.getText().toString();
        province = txt_province.getText().toString();
        name_private = txt_name_private.getText().toString();
        number_dog = txt_number_dog.getText().toString();
        number_mav = txt_number_mav.getText().toString();
        number_ko = txt_number_ko.getText().toString();
        number_kay = txt_number_kay.getText().toString();

        if (name_number.length() == 0) {
            txt_name_number.setError("Invalid");
        } else if (name.length() == 0) {
            txt_name.setError("Invalid");
        } else if (moo.length() == 0) {
            txt_moo.setError("Invalid");
        } else if (tumbon.length() == 0) {
            txt_tumbon.setError("Invalid");
        } else if (aumphur.length() == 0) {
            txt_aumphur.setError("Invalid");
        } else if (province.length() == 0) {
            txt_province.setError("Invalid");
        } else if (name_private.length() == 0) {
            txt_name_private.setError("Invalid");
        } else {
            // The String fields were filled just above, so the task posts exactly what passed
            // validation.
            new AsyVillage().execute();
        }
    }


    public class AsyEditVillage extends AsyncTask<String, Void, String> {

        /**
         * Unlike the profile screen's GET with a query string, this load sends h_id in a POST form
         * body.
         */
        String r, url = ip + "vaccine/ServiceAndroid/editVillage.php";

        JSONArray jsonArray;
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(EditVillage.this);
            pDialog.setMessage("กรุณารอซักครู่ ....");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody formData = new FormBody.Builder().add("h_id", h_id).build();
            Request request = new Request.Builder().url(url).post(formData).build();

            try {

                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {

                    r = response.body().string();

                } else {
                    response.close();
                    // A non-2xx reply is closed and becomes null, which onPostExecute reports as a
                    // server error.
                    r = null;
                }

            } catch (IOException e) {
                // On a network failure r stays null, so the same server-error branch runs.
                e.printStackTrace();
            }

            return r;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Tests the field r; the parameter s carries the same value.
            if (r != null) {

                try {
                    jsonArray = new JSONArray(r);
                    // Only the first element of the array is used; an empty array throws here and
                    // ends in the catch.
                    jsonObject = jsonArray.getJSONObject(0);

                    String name_number = jsonObject.getString("h_name_number");
                    String name = jsonObject.getString("h_name");
                    String moo = jsonObject.getString("h_moo");
                    String tumbon = jsonObject.getString("h_tumbon");
                    String aumphur = jsonObject.getString("h_aumphur");
                    String province = jsonObject.getString("h_province");
                    String name_private = jsonObject.getString("h_name_private");
                    // The count keys have no h_ prefix, unlike the seven keys above.
                    String number_dog = jsonObject.getString("number_dog");
                    String number_mav = jsonObject.getString("number_mav");
                    String number_ko = jsonObject.getString("number_ko");
                    String number_kay = jsonObject.getString("number_kay");

                    // Every key is read before any field is written, so one missing key throws
                    // first and leaves all fields unchanged.
                    txt_name_number.setText(name_number);
                    txt_name.setText(name);
                    txt_moo.setText(moo);
                    txt_tumbon.setText(tumbon);
                    txt_aumphur.setText(aumphur);
                    txt_province.setText(province);
                    txt_name_private.setText(name_private);
                    txt_number_dog.setText(number_dog);
                    txt_number_mav.setText(number_mav);
                    txt_number_ko.setText(number_ko);
                    txt_number_kay.setText(number_kay);

                    // Dismissed on every branch so the dialog never outlives the load.
                    pDialog.dismiss();

                } catch (JSONException e) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public class AsyVillage extends AsyncTask<String, Void, String> {

        /**
         * Save endpoint; the reply is expected as a JSON object carrying show_data.
         */
        String rs, url = ip + "vaccine/ServiceAndroid/updateVillage.php";
        JSONObject jo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog2 = new ProgressDialog(EditVillage.this);
            pDialog2.setMessage("กรุณารอซักครู่ ....");
            pDialog2.show();
        }

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient okHttpClient = new OkHttpClient();
            // The form keys drop the h_ prefix used by the load reply, and h_id goes first to
            // select the record to update.
            RequestBody formData = new FormBody.Builder()
                    .add("h_id", h_id)
                    .add("name_number", name_number)
                    .add("name", name)
                    .add("moo", moo)
                    .add("tumbon", tumbon)
                    .add("aumphur", aumphur)
                    .add("province", province)
                    .add("name_private", name_private)
                    .add("number_dog", number_dog)
                    .add("number_mav", number_mav)
                    .add("number_ko", number_ko)
                    .add("number_kay", number_kay)
                    .build();

            Request request = new Request.Builder().url(url).post(formData).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    rs = response.body().string();
                } else {
                    response.close();
                    rs = null;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // onPostExecute reads the field rs, so this return value only mirrors it.
            return rs;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (rs != null) {
                try {
                    jo = new JSONObject(rs);
                    // A reply without show_data throws here and shows the server-error toast
                    // instead.
                    String show_data = jo.getString("show_data");

                    Toast.makeText(getApplicationContext(), show_data, Toast.LENGTH_SHORT).show();
                    // Leaves the screen once the update is confirmed.
                    onBackPressed();
                    pDialog2.dismiss();

                } catch (JSONException e) {
                    pDialog2.dismiss();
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
        // Every item except the exit item opens a screen with m_id; h_id is not passed to any of
        // them.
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
                            // NEW_TASK with CLEAR_TASK discards the whole current task, so
                            // MainActivity becomes the only activity and back cannot return here.
                            startActivity(new Intent(EditVillage.this, MainActivity.class)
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
