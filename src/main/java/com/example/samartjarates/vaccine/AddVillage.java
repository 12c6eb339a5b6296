/*
 * Form that creates a household record under the m_id passed in the intent. btn_save copies eleven
 * edit texts into string fields and requires the first seven to be non-empty, then AsyVillage
 * posts all eleven plus m_id to saveVillage.php. On a JSON reply with show_data it toasts that
 * text and opens DataAnimal with the same m_id. A failed status, IOException or unparsable reply
 * dismisses the dialog and shows a Server Error toast.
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddVillage extends AppCompatActivity {

    EditText txt_name_number, txt_name, txt_moo, txt_tumbon, txt_aumphur, txt_province, txt_name_private;
    EditText txt_number_dog, txt_number_mav, txt_number_ko, txt_number_kay;
    /**
     * Filled by btn_save just before AsyVillage is created; doInBackground reads them on the
     * worker thread rather than reading the views.
     */
    String name_number, name, moo, tumbon, aumphur, province, name_private, number_dog, number_mav, number_ko, number_kay;
    /**
     * From the launching intent; sent to the server and passed on unchanged to DataAnimal.
     */
    String m_id;
    String ip;
    IPAddress ipAddress;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_village);
        getSupportActionBar().hide();

        m_id = getIntent().getStringExtra("m_id");

        ipAddress = new IPAddress();
        // Must precede task creation: AsyVillage builds its url from ip when constructed.
        ip = ipAddress.IPAddress();

        txt_name_number = (EditText)findViewById(R.id.txt_name_number);
        txt_name = (EditText)findViewById(R.id.txt_name);
        txt_moo = (EditText)findViewById(R.id.txt_moo);
        txt_tumbon = (EditText)findViewById(R.id.txt_tumbon);
        txt_aumphur = (EditText)findViewById(R.id.txt_aumphur);
        txt_province = (EditText)findViewById(R.id.txt_province);
        txt_name_private = (EditText)findViewById(R.id.txt_name_private);
        txt_number_dog = (EditText)findViewById(R.id.txt_number_dog);
        txt_number_mav = (EditText)findViewById(R.id.txt_number_mav);
        txt_number_ko = (EditText)findViewById(R.id.txt_number_ko);
        txt_number_kay = (EditText)findViewById(R.id.txt_number_kay);
    }


    public void btn_save(View v){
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

        // Checks run in form order and stop at the first empty field, so one error appears per
        // tap. For example, with name_number filled and name and moo empty, only txt_name is
        // marked. Only length is tested, so spaces pass. The four number_ fields are never checked
        // and may be posted empty.
        if(name_number.length() == 0){
            txt_name_number.setError("Invalid");
        } else if(name.length() == 0){
            txt_name.setError("Invalid");
        } else if(moo.length() == 0){
            txt_moo.setError("Invalid");
        } else if(tumbon.length() == 0){
            txt_tumbon.setError("Invalid");
        } else if(aumphur.length() == 0){
            txt_aumphur.setError("Invalid");
        } else if(province.length() == 0){
            txt_province.setError("Invalid");
        } else if(name_private.length() == 0){
            txt_name_private.setError("Invalid");
        } else {
            // A new task for each valid tap, as an AsyncTask runs once; repeated taps send
            // repeated requests.
            new AsyVillage().execute();
        }
    }

    public class AsyVillage extends AsyncTask<String,Void,String>{

        JSONObject jo;
        /**
         * Concatenated from ip at construction, which is why ip is set in onCreate first.
         */
        String url = ip + "vaccine/ServiceAndroid/saveVillage.php";
        String r;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddVillage.this);
            pDialog.setMessage("กรุณารอซักครู่ ....");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("m_id" , m_id)
                    .add("name_number" , name_number)
                    .add("name" , name)
                    .add("moo" , moo)
                    .add("tumbon" , tumbon)
                    .add("aumphur" , aumphur)
                    .add("province" , province)
                    .add("name_private" , name_private)
                    .add("number_dog" , number_dog)
                    .add("number_mav" , number_mav)
                    .add("number_ko" , number_ko)
                    .add("number_kay" , number_kay)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            // A non-success status closes the response and sets r to null. An IOException leaves r
            // at its default null, so both cases reach the Server Error branch.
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

            // Checks the field r, which holds the same string that was returned as s.
            if(r != null){
                try {
                    jo = new JSONObject(r);
                    // A reply without a show_data string throws JSONException, so the server must
                    // send a JSON object with that key for the save to count as done here.
                    String show_data = jo.getString("show_data");
                    Toast.makeText(getApplicationContext(),show_data ,Toast.LENGTH_SHORT).show();

                    // DataAnimal receives the same m_id extra this screen was opened with.
                    Intent in = new Intent(AddVillage.this, DataAnimal.class);
                    in.putExtra("m_id", m_id);
                    startActivity(in);

                    // Dismissed after startActivity, so the dialog stays up until DataAnimal has
                    // been requested.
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
}
