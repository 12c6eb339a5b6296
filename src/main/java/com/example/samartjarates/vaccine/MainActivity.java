/*
 * Signs a member in: btn_login checks that both fields are filled, then AsyLogin posts them to
 * login.php on a background thread. Back on the main thread a non-empty JSON array opens Welcome
 * with the first row's m_id, an empty one shows the wrong-credentials toast, and anything else
 * shows Server Error. The progress dialog is an activity field created in onPreExecute and
 * dismissed on every path.
 */
package com.example.samartjarates.vaccine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

/**
 * Sign-in screen: posts the username and password, and opens Welcome with the member's m_id.
 */
public class MainActivity extends AppCompatActivity {
    EditText txt_username, txt_password;
    /**
     * username and password are copied from the fields on each click and read by the background
     * task.
     */
    String username, password, ip;
    ProgressDialog pDialog;
    IPAddress ipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ipAddress = new IPAddress();
        // Read once here, so a changed server address takes effect only for activities created
        // afterwards.
        ip = ipAddress.IPAddress();
        txt_username = (EditText)findViewById(R.id.txt_username);
        txt_password = (EditText)findViewById(R.id.txt_password);
    }

    public void btn_login(View view)
    {
        username = txt_username.getText().toString();
        password = txt_password.getText().toString();

        // The username is checked first, so with both fields empty only the username field shows
        // an error, and no request is sent.
        if(username.length() == 0)
        {
            txt_username.setError("กรุณากรอกชื่อผู้ใช้");
        }
        else if(password.length() == 0)
        {
            txt_password.setError("กรุณากรอกรหัสผ่าน");
        }
        else
        {
            // A new task per click, since an AsyncTask instance can be executed only once.
            new AsyLogin().execute();
        }
    }

    /**
     * login.php answers the matching members as an array: one row with m_id, or none.
     */
    public class AsyLogin extends AsyncTask<String,Void,String>
    {
        /**
         * Initialised when AsyLogin is constructed in btn_login, by which time onCreate has set
         * ip.
         */
        String url = ip+"vaccine/ServiceAndroid/login.php";
        String rs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("กรุณารอซักครู่ ....");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody formData = new FormBody.Builder()
                    .add("username",username)
                    .add("password",password)
                    .build();
            Request request = new Request.Builder().url(url).post(formData).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if(response.isSuccessful())
                {
                    // Stores the body in rs as well as returning it, since onPostExecute reads rs.
                    return rs = response.body().string();
                }
                response.close();
                rs = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached on a non-success status or an IOException; rs is null in both cases, which
            // onPostExecute reports as Server Error.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(rs != null)
            {
                try {
                    JSONArray jsonArray = new JSONArray(rs);
                    if(jsonArray.length() > 0)
                    {
                        Intent in = new Intent(MainActivity.this,Welcome.class);
                        // Only row 0 is used, even if more rows match.
                        in.putExtra("m_id",jsonArray.getJSONObject(0).getString("m_id"));
                        startActivity(in);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed in both branches, after the toast or after Welcome is started.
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
}
