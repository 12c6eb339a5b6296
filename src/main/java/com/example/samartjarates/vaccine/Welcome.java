/*
 * Acts as the member's home screen. It keeps the member id from the launching intent and passes it
 * as the m_id extra to every screen it opens, from its buttons or from the options menu. The
 * logout button and the third menu item show the same confirmation dialog, which restarts
 * MainActivity in a cleared task.
 */
package com.example.samartjarates.vaccine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class Welcome extends AppCompatActivity {
    String m_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // If the launcher left the extra out, this is null and is forwarded as null to each screen
        // opened from here.
        m_id = getIntent().getStringExtra("m_id");
    }

    /**
     * Public void methods taking a single View match the signature that a layout's android:onClick
     * attribute requires.
     */
    public void btn_logout(View view)
    {
        // The dialog cannot be cancelled, so Back or an outside tap does not close it. Clearing
        // the task on the negative button means Back from MainActivity cannot return to this
        // screen.
        new AlertDialog.Builder(this)
                .setTitle("คำเตือน")
                .setMessage("ต้องการออกจากแอปพลิเคชัน?")
                .setCancelable(false)
                .setNegativeButton("ใช่", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent in = new Intent(Welcome.this,MainActivity.class);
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

    /**
     * Each navigation button opens its screen on top of this one and forwards m_id.
     */
    public void btn_animal(View view)
    {
        Intent in = new Intent(this,DataAnimal.class);
        in.putExtra("m_id",m_id);
        startActivity(in);
    }

    public void btn_vaccine(View view)
    {
        Intent in = new Intent(this,DataVaccine.class);
        in.putExtra("m_id",m_id);
        startActivity(in);
    }

    public void btn_history(View view)
    {
        Intent in = new Intent(this,HistoryVaccine.class);
        in.putExtra("m_id",m_id);
        startActivity(in);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_settings1)
        {
            Intent in = new Intent(this,EditProfile.class);
            in.putExtra("m_id",m_id);
            startActivity(in);
        }
        else  if(id == R.id.action_settings2)
        {
            Intent in = new Intent(this,ResetPassword.class);
            in.putExtra("m_id",m_id);
            startActivity(in);
        }
        else if(id == R.id.action_settings3)
        {
            new AlertDialog.Builder(this)
                    .setTitle("คำเตือน")
                    .setMessage("ต้องการออกจากแอปพลิเคชัน?")
                    .setCancelable(false)
                    .setNegativeButton("ใช่", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent in = new Intent(Welcome.this,MainActivity.class);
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
            // Starts another Welcome on top of this one rather than returning to the current
            // instance.
            Intent in = new Intent(this,Welcome.class);
            in.putExtra("m_id",m_id);
            startActivity(in);
        }
        // Only the first menu item is reported as handled directly; all other ids defer to the
        // superclass result.
        return id == R.id.action_settings1 || super.onOptionsItemSelected(item);
    }
}
