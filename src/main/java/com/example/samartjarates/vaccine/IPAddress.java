package com.example.samartjarates.vaccine;

/**
 * Base address of the web service; every screen appends "vaccine/ServiceAndroid/NAME.php".
 * Set with the system property vaccine.server; by default this machine's server stand-in.
 */
public class IPAddress {

    public String IPAddress() {
        // Read on each call, so a property set before a screen is created takes effect for that
        // screen.
        return System.getProperty("vaccine.server", "http://127.0.0.1:8080/");
    }
}
