/*
 * Loads the vaccine history once, when the screen is created, by posting the member's m_id to
 * showVaccine.php on a background thread. The JSON array that comes back is turned into
 * DataStringVaccine rows appended to the list AdapterVaccine wraps, and the adapter is told to
 * redraw. A failed request, a non-success status or an unparsable body ends in a Server Error
 * toast, and the progress dialog shown before the request is dismissed on every outcome.
 */
package com.example.samartjarates.vaccine;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
 * Lists the vaccine records of the member's households.
 */
public class HistoryVaccine extends AppCompatActivity {

    /**
     * Shared with the adapter; rows are appended and never cleared, which leaves one copy per load
     * because only onCreate starts a load.
     */
    ArrayList<DataStringVaccine> data = new ArrayList<>();
    AdapterVaccine adapter;
    String m_id, ip;
    IPAddress ipAddress;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        m_id = getIntent().getStringExtra("m_id");

        ipAddress = new IPAddress();
        ip = ipAddress.IPAddress();

        adapter = new AdapterVaccine(this, data);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);

        // Runs only here, not in onResume, so returning to this screen does not fetch again.
        new AsyHistory().execute();
    }

    public class AsyHistory extends AsyncTask<String, Void, String> {

        /**
         * Initialised when the task is constructed, which is after onCreate has set ip.
         */
        String r, url = ip + "vaccine/ServiceAndroid/showVaccine.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(HistoryVaccine.this);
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
                    r = response.body().string();
                } else {
                    response.close();
                    r = null;
                }
            } catch (IOException e) {
                // Leaves r null, which onPostExecute treats like a non-success answer.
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
                    // An empty array adds nothing and leaves an empty list with no message.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // getString throws JSONException for a missing key, sending the answer to
                        // the Server Error branch, though rows added before it stay in the list.
                        data.add(new DataStringVaccine(jo.getInt("v_id"), jo.getString("h_name_private"),
                                jo.getString("v_dog"), jo.getString("v_mav"), jo.getString("v_ko"),
                                jo.getString("v_kay"), jo.getString("v_date")));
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
