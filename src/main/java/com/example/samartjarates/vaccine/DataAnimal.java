/*
 * Shows the signed-in member's households in a list that is refilled from showVillage.php on every
 * resume, so rows added or changed on AddVillage or EditVillage appear on return. onCreate reads
 * m_id and the server base, and binds AdapterVillage to the data list. AsyVillage posts m_id on a
 * background thread, then on the main thread swaps the list contents and refreshes the adapter.
 * m_id is forwarded to each screen this one opens, and the progress dialog is an activity field
 * shared by the task's start and end.
 */
package com.example.samartjarates.vaccine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the member's households, reloaded each time the screen shows; a row opens EditVillage.
 */
public class DataAnimal extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView list;
    /**
     * The same list instance the adapter wraps; the task refills it in place rather than replacing
     * it, so notifyDataSetChanged is enough to redraw.
     */
    ArrayList<DataStringVillage> data = new ArrayList<>();
    AdapterVillage adapter;
    String m_id, ip;
    IPAddress ipAddress;
    /**
     * Created anew by each AsyVillage run in onPreExecute and dismissed on every outcome in
     * onPostExecute.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_animal);

        m_id = getIntent().getStringExtra("m_id");

        ipAddress = new IPAddress();
        ip = ipAddress.IPAddress();

        list = (ListView) findViewById(R.id.list);
        adapter = new AdapterVillage(this, data);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh task each time, since an AsyncTask instance can run only once; its r therefore
        // starts null on every load.
        new AsyVillage().execute();
    }

    public void btn_add(View v) {
        Intent in = new Intent(this, AddVillage.class);
        in.putExtra("m_id", m_id);
        startActivity(in);
    }

    /**
     * The row id is the household's h_id (see AdapterVillage).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in = new Intent(this, EditVillage.class);
        in.putExtra("m_id", m_id);
        // id is a long, so String.valueOf turns a row id of 1 into the "1" that EditVillage
        // receives as h_id.
        in.putExtra("h_id", String.valueOf(id));
        startActivity(in);
    }

    public class AsyVillage extends AsyncTask<String, Void, String> {

        /**
         * Initialised when the task is constructed, after onCreate has set ip.
         */
        String r, url = ip + "vaccine/ServiceAndroid/showVillage.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(DataAnimal.this);
            pDialog.setMessage("กรุณารอซักครู่ ....");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody formData = new FormBody.Builder().add("m_id", m_id).build();
            Request request = new Request.Builder().url(url).post(formData).build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // Reading the body as a string also closes it.
                    r = response.body().string();
                } else {
                    response.close();
                    r = null;
                }
            } catch (IOException e) {
                // On a network failure r keeps its starting null, which onPostExecute reports as
                // Server Error.
                e.printStackTrace();
            }

            return r;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (r != null) {
                try {
                    JSONArray jsonArray = new JSONArray(r);
                    // Cleared only after the body parses as an array, so a non-array answer leaves
                    // the previous rows shown.
                    data.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // A row missing any of the four keys, or with a non-integer h_id, throws
                        // JSONException and takes the Server Error branch.
                        data.add(new DataStringVillage(jo.getInt("h_id"), jo.getString("h_name"),
                                jo.getString("h_name_number"), jo.getString("h_name_private")));
                    }
                    adapter.notifyDataSetChanged();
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
}
