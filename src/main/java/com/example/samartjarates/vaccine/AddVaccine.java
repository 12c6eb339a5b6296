/*
 * Records vaccines for one household, identified by the h_id intent extra. onCreate posts h_id to
 * editVillage.php and fills four header text views from the first JSON object in the reply.
 * btn_save reads the four vaccine fields and asks for confirmation, then AsyVaccine posts them
 * with h_id to saveVaccine.php, toasts the reply's show_data and goes back. Both tasks read the
 * activity's ip, h_id and vaccine string fields, and a failed status, IOException or JSON error in
 * either ends with the dialog dismissed and a Server Error toast.
 */
package com.example.samartjarates.vaccine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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

public class AddVaccine extends AppCompatActivity {

    TextView t_name_number, t_name, t_moo, t_name_private;
    EditText txt_v_dog, txt_v_mav, txt_v_ko, txt_v_kay;
    /**
     * Set by btn_save before AsyVaccine is created; doInBackground reads these strings on the
     * worker thread instead of touching the views.
     */
    String v_dog, v_mav, v_ko, v_kay;
    /**
     * Sent as the only form field to editVillage.php and as the key beside the vaccine values to
     * saveVaccine.php.
     */
    String h_id;
    String ip;
    IPAddress ipAddress;
    /**
     * pDialog is created and dismissed by AsyEditVillage, pDialog2 by AsyVaccine, so neither task
     * closes the other's dialog.
     */
    ProgressDialog pDialog, pDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vaccine);
        getSupportActionBar().hide();

        ipAddress = new IPAddress();
        // Has to run before any task is constructed, because each task builds its url field from
        // ip at construction time.
        ip = ipAddress.IPAddress();

        h_id = getIntent().getStringExtra("h_id");

        t_name_number = (TextView)findViewById(R.id.t_name_number);
        t_name = (TextView)findViewById(R.id.t_name);
        t_moo = (TextView)findViewById(R.id.t_moo);
        t_name_private = (TextView)findViewById(R.id.t_name_private);
        txt_v_dog = (EditText)findViewById(R.id.txt_v_dog);
        txt_v_mav = (EditText)findViewById(R.id.txt_v_mav);
        txt_v_ko = (EditText)findViewById(R.id.txt_v_ko);
        txt_v_kay = (EditText)findViewById(R.id.txt_v_kay);

        // Runs once per onCreate, so each recreation of the activity sends a new header request.
        new AsyEditVillage().execute();
    }

    /**
     * Public and taking a View, as an onClick handler from the layout. The four values are
     * captured here without any check, so empty strings are posted as they are.
     */
    public void btn_save(View v){
        v_dog = txt_v_dog.getText().toString();
        v_mav = txt_v_mav.getText().toString();
        v_ko = txt_v_ko.getText().toString();
        v_kay = txt_v_kay.getText().toString();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("แจ้งเตือน");
        // Not cancelable, so back or an outside touch does not close it; only one of the two
        // buttons ends the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setMessage("ยืนยันการบันทึกการรับวัคซีน?");
        alertDialog.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // A new task for each confirmation, since an AsyncTask instance can execute only
                // once; confirming twice sends two save requests.
                new AsyVaccine().execute();
            }
        });
        alertDialog.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void btn_back(View v){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("แจ้งเตือน");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("ยกเลิกการบันทึกการรับวัคซีน?");
        alertDialog.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Leaves through normal back handling; nothing is sent to the server on this path.
                onBackPressed();
            }
        });
        alertDialog.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public class AsyEditVillage extends AsyncTask<String,Void,String>{
        JSONArray jsonArray;
        JSONObject jsonObject;
        /**
         * Concatenated when the task object is created, using whatever ip held then.
         */
        String url = ip + "vaccine/ServiceAndroid/editVillage.php";
        String r;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddVaccine.this);
            pDialog.setMessage("กรุณารอซักครู่ ....");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("h_id" , h_id)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            // A non-success status closes the response and sets r to null. An IOException from the
            // call or from reading the body leaves r at its default null, so every failure reaches
            // the else branch below.
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()){
                   r =  response.body().string();
                } else {
                    response.close();
                    r = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return r;
        }

        @Override
        protected void onPostExecute(String s){
            super.onPostExecute(s);

            // Tests the field r, which holds the same string that doInBackground returned as s.
            if(r != null){
                try {
                    jsonArray = new JSONArray(r);
                    // Only the first element is used; an empty array throws JSONException, which
                    // closes the dialog and shows "Server Error".
                    jsonObject = jsonArray.getJSONObject(0);
                    // getString throws JSONException if any of these four keys is missing, which
                    // also leads to the Server Error toast and leaves the headers unchanged.
                    String name_number = jsonObject.getString("h_name_number");
                    String name = jsonObject.getString("h_name");
                    String moo = jsonObject.getString("h_moo");
                    String name_private = jsonObject.getString("h_name_private");

                    t_name_number.setText("บ้านเลขที่ : " + name_number);
                    t_name.setText("ชื่อหมู่บ้าน : " + name);
                    t_moo.setText("หมู่ที่ : " + moo);
                    t_name_private.setText("เจ้าของบ้าน : " + name_private);

                    // Dismissed only after all four headers are set, so the dialog covers the
                    // whole load.
                    pDialog.dismiss();
                } catch (JSONException e){
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class AsyVaccine extends AsyncTask<String,Void,String>{

        JSONObject jo;
        /**
         * Built from ip when the task is created, like AsyEditVillage's url.
         */
        String url = ip + "vaccine/ServiceAndroid/saveVaccine.php";
        String r;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog2 = new ProgressDialog(AddVaccine.this);
            pDialog2.setMessage("กรุณารอซักครู่ ....");
            pDialog2.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("h_id" , h_id)
                    .add("v_dog" , v_dog)
                    .add("v_mav" , v_mav)
                    .add("v_ko" , v_ko)
                    .add("v_kay" , v_kay)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            // Same failure handling as AsyEditVillage: a bad status or an IOException leaves r
            // null.
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()){
                    r = response.body().string();
                } else {
                    response.close();
                    r = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return r;
        }

        @Override
        protected void onPostExecute(String s){
            super.onPostExecute(s);

            if(r != null){
                try {
                    jo = new JSONObject(r);
                    // The reply must be a JSON object with a show_data string; that text is shown
                    // to the user verbatim.
                    String show_data = jo.getString("show_data");
                    Toast.makeText(getApplicationContext(),show_data ,Toast.LENGTH_SHORT).show();

                    // Going back happens only after a parsed reply; on Server Error the user stays
                    // on this screen with the input kept.
                    onBackPressed();

                    pDialog2.dismiss();
                } catch (JSONException e){
                    pDialog2.dismiss();
                    Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                pDialog2.dismiss();
                Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
