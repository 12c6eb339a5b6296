/*
 * Holds one vaccination row parsed from showVaccine.php by HistoryVaccine; values are set once in
 * the constructor and exposed through getters.
 */
package com.example.samartjarates.vaccine;

/**
 * One vaccine record as HistoryVaccine shows it.
 */
public class DataStringVaccine {

    int v_id;
    /**
     * All kept as the strings the server sent, including the counts and v_date, with no parsing or
     * checks here.
     */
    String h_name_private, v_dog, v_mav, v_ko, v_kay, v_date;

    public DataStringVaccine(int v_id, String h_name_private, String v_dog, String v_mav, String v_ko, String v_kay, String v_date) {
        this.v_id = v_id;
        this.h_name_private = h_name_private;
        this.v_dog = v_dog;
        this.v_mav = v_mav;
        this.v_ko = v_ko;
        this.v_kay = v_kay;
        this.v_date = v_date;
    }

    public int getV_id() {
        return v_id;
    }

    public String getH_name_private() {
        return h_name_private;
    }

    public String getV_dog() {
        return v_dog;
    }

    public String getV_mav() {
        return v_mav;
    }

    public String getV_ko() {
        return v_ko;
    }

    public String getV_kay() {
        return v_kay;
    }

    public String getV_date() {
        return v_date;
    }
}
