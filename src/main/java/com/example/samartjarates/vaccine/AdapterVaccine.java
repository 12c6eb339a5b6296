/*
 * Supplies an AdapterView with one row per DataStringVaccine record, in list order. getCount,
 * getItem and getItemId answer from the same list. getView inflates layout_vaccine and writes the
 * owner name, the four vaccine values and the date into six text views, each after a fixed label.
 */
package com.example.samartjarates.vaccine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterVaccine extends BaseAdapter {

    Context context;
    /**
     * Holds the list passed to the constructor, not a copy; each position given to the methods
     * below must lie in 0..size()-1.
     */
    ArrayList<DataStringVaccine> data;

    public AdapterVaccine(Context context, ArrayList<DataStringVaccine> data) {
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
        // The id is the record's v_id rather than the position, so listeners that receive an item
        // id get that value.
        return data.get(position).getV_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.layout_vaccine,null);

        TextView t1 = (TextView)view.findViewById(R.id.name_private);
        TextView t2 = (TextView)view.findViewById(R.id.dog);
        TextView t3 = (TextView)view.findViewById(R.id.mav);
        TextView t4 = (TextView)view.findViewById(R.id.ko);
        TextView t5 = (TextView)view.findViewById(R.id.kay);
        TextView t6 = (TextView)view.findViewById(R.id.date);

        // Plain string concatenation, so a null value from a getter shows as the text null after
        // its label.
        t1.setText("เจ้าของบ้าน " + data.get(position).getH_name_private());
        t2.setText("วัคซีนสุนัข : " + data.get(position).getV_dog());
        t3.setText("วัคซีนแมว : " + data.get(position).getV_mav());
        t4.setText("วัคซีนวัว : " + data.get(position).getV_ko());
        t5.setText("วัคซีนกระบือ : " + data.get(position).getV_kay());
        t6.setText("วันที่ได้รับ : " + data.get(position).getV_date());

        return view;
    }
}
