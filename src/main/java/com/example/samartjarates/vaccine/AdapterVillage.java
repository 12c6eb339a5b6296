/*
 * Supplies an AdapterView with one row per DataStringVillage record, using the same pattern as
 * AdapterVaccine. getView inflates layout_village and writes the record's h_name, h_name_number
 * and h_name_private after fixed labels, and row ids come from h_id.
 */
package com.example.samartjarates.vaccine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterVillage extends BaseAdapter {

    Context context;
    /**
     * The constructor's list itself, not a copy; positions from the AdapterView index straight
     * into it.
     */
    ArrayList<DataStringVillage> data;

    public AdapterVillage(Context context, ArrayList<DataStringVillage> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the record's h_id, not the position, so click listeners receive that id.
        return data.get(position).getH_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the list.
        final View view = layoutInflater.inflate(R.layout.layout_village,null);

        TextView t1 = (TextView)view.findViewById(R.id.name);
        TextView t2 = (TextView)view.findViewById(R.id.name_number);
        TextView t3 = (TextView)view.findViewById(R.id.name_private);

        t1.setText("ชื่อหมู่บ้าน " + data.get(position).getH_name());
        t2.setText("บ้านเลขที่ " + data.get(position).getH_name_number());
        t3.setText("เจ้าของบ้าน " + data.get(position).getH_name_private());

        return view;
    }
}
