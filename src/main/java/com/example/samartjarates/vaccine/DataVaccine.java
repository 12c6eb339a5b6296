package com.example.samartjarates.vaccine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * The member's households as DataAnimal lists them, without its add button; a row opens
 * AddVaccine for that household.
 */
public class DataVaccine extends DataAnimal {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets the layout that holds btn_add.
        findViewById(R.id.btn_add).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Replaces the parent's row click, so rows open AddVaccine instead of EditVillage.
        Intent in = new Intent(this, AddVaccine.class);
        in.putExtra("h_id", String.valueOf(id));
        startActivity(in);
    }
}
