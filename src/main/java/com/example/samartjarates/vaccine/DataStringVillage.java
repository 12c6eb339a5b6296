/*
 * Holds one household row parsed from showVillage.php, whose integer h_id identifies the household
 * when a row is opened.
 */
package com.example.samartjarates.vaccine;

/**
 * One household as the list screens show it.
 */
public class DataStringVillage {

    /**
     * Parsed with getInt, so a non-numeric h_id never reaches this class.
     */
    int h_id;
    String h_name, h_name_number, h_name_private;

    public DataStringVillage(int h_id, String h_name, String h_name_number, String h_name_private) {
        this.h_id = h_id;
        this.h_name = h_name;
        this.h_name_number = h_name_number;
        this.h_name_private = h_name_private;
    }

    public int getH_id() {
        return h_id;
    }

    public String getH_name() {
        return h_name;
    }

    public String getH_name_number() {
        return h_name_number;
    }

    public String getH_name_private() {
        return h_name_private;
    }
}
