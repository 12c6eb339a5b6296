/*
 * Lets a member change their password. The screen reads the member id from the launching intent
 * and a server base address from IPAddress. btn_save checks the three password fields and starts
 * AsyPass only when they pass. AsyPass posts the old password, the new password and the member id
 * as a form to the server's reset script on a background thread. Back on the UI thread it reads
 * the JSON reply and either closes the screen or marks the old password as wrong. The options menu
 * moves between the member screens and carries the same id.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends AppCompatActivity {
    EditText txt_old_pass,txt_new_pass,txt_re_new_pass;
    /**
     * m_id comes from the launching intent, is sent with the reset request and is forwarded to
     * every screen the menu opens; btn_save fills the three password strings, and AsyPass reads
     * them later.
     */
    String old_pass,new_pass,re_new_pass,m_id,ip;
    ProgressDialog pDialog;
    IPAddress ipAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        m_id = getIntent().getStringExtra("m_id");
        ipAddress = new IPAddress();
        // The returned prefix is joined directly to the service path in AsyPass, so any separator
        // between host and path has to come from it.
        ip = ipAddress.IPAddress();
        txt_old_pass  = (EditText)findViewById(R.id.txt_old_pass);
        txt_new_pass  = (EditText)findViewById(R.id.txt_new_pass);
        txt_re_new_pass  = (EditText)findViewById(R.id.txt_re_new_pass);
    }

    /**
     * Checks run in order and stop at the first failure, so each tap flags only one problem: empty
     * old password, empty new password, new password outside 5 to 10 characters, empty
     * confirmation, then mismatch. For example, a 3-character new password gets the length error,
     * while 7 identical characters in both new fields start the request.
     */
    public void btn_save(View view)
    {
        old_pass = txt_old_pass.getText().toString();
        new_pass = txt_new_pass.getText().toString();
        re_new_pass = txt_re_new_pass.getText().toString();

        if(old_pass.length() == 0)
        {
            txt_old_pass.setError("กรุณากรอกรหัสผ่านเดิม");
        }
        else if(new_pass.length() == 0)
        {
            txt_new_pass.setError("กรุณากรอกรหัสผ่านใหม่");
        }
        else if(new_pass.length() >= 5 && new_pass.length() <= 10)
        {
            if(re_new_pass.length() == 0)
            {
                txt_re_new_pass.setError("กรุณากรอกยืนยันรหัสผ่านใหม่");
            }
            else
            {
                // Comparison is exact and case-sensitive, and both fields are flagged so the user
                // sees which pair disagrees.
                if(!new_pass.equals(re_new_pass))
                {
                    txt_new_pass.setError("รหัสผ่านไม่ตรงกัน");
                    txt_re_new_pass.setError("รหัสผ่านไม่ตรงกัน");
                }
                else
                {
                    // Each tap creates a new task because an AsyncTask instance can be executed
                    // only once.
                    new AsyPass().execute();
                }
            }


        }
        else
        {
            txt_new_pass.setError("5-10 อักขระ");
        }
    }
    public class AsyPass extends AsyncTask<String,Void,String>
    {
        /**
         * Built when the task object is created, so it uses the ip that onCreate set.
         */
        String url = ip+"vaccine/ServiceAndroid/resetPassword.php";
        /**
         * Holds the response body for onPostExecute; it stays null when the request throws or the
         * status is not successful.
         */
        String rs;
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ResetPassword.this);
            pDialog.setMessage("กรุณารอซักครู่ ....");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody formData = new FormBody.Builder()
                    .add("old_pass",old_pass)
                    .add("new_pass",new_pass)
                    .add("m_id",m_id)
                    .build();
            Request request = new Request.Builder().url(url).post(formData).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if(response.isSuccessful())
                {
                    return rs = response.body().string();
                }
                response.close();
                rs = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(rs != null)
            {

                    try {
                        jsonObject = new JSONObject(rs);
                        int num = jsonObject.getInt("num");
                        if(num > 0)
                        {
                            String show_data = jsonObject.getString("show_data");
                            Toast.makeText(getApplicationContext(),show_data, Toast.LENGTH_SHORT).show();
                            // Returns to the previous screen after a successful change.
                            onBackPressed();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(),"รหัสผ่านเดิมไม่ถูกต้อง", Toast.LENGTH_SHORT).show();
                            txt_old_pass.setError("รหัสผ่านเดิมไม่ถูกต้อง");
                        }

                        pDialog.dismiss();
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Server Error", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

            }
            else
            {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Server Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every navigation branch forwards m_id so the next screen keeps the same member.
        int id = item.getItemId();
        if(id == R.id.action_settings1)
        {
            Intent in = new Intent(this,EditProfile.class);
            in.putExtra("m_id",m_id);
            startActivity(in);
        }
        else  if(id == R.id.action_settings2)
        {
            // Opens a fresh copy of this screen on top of the current one instead of reusing it.
            Intent in = new Intent(this,ResetPassword.class);
            in.putExtra("m_id",m_id);
            startActivity(in);
        }
        else if(id == R.id.action_settings3)
        {
            // The dialog cannot be cancelled, so the user must pick a button. The negative button
            // starts MainActivity with NEW_TASK and CLEAR_TASK, which removes the task's existing
            // activities, so Back will not return here.
            new AlertDialog.Builder(this)
                    .setTitle("คำเตือน")
                    .setMessage("ต้องการออกจากแอปพลิเคชัน?")
                    .setCancelable(false)
                    .setNegativeButton("ใช่", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent in = new Intent(ResetPassword.this,MainActivity.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(in);
                        }
                    })
                    .setPositiveButton("ไม่", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        else if(id == R.id.action_settings4)
        {
            Intent in = new Intent(this,Welcome.class);
            in.putExtra("m_id",m_id);
            startActivity(in);
        }
        // Only the first item is reported as handled here; the other ids go to the superclass,
        // which decides the return value.
        return id == R.id.action_settings1 || super.onOptionsItemSelected(item);
    }
}
