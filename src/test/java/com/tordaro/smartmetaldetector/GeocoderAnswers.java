/*
 * A Robolectric shadow that replaces Geocoder.getFromLocation in the tests that list it in their
 * @Config.
 */
package com.tordaro.smartmetaldetector;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The geocoder's answers in the location tests: the addresses set here, or the I/O error.
 */
@Implements(Geocoder.class)
public class GeocoderAnswers {

    /**
     * These fields are static, so their values carry from one test to the next unless reset.
     */
    static List<Address> addresses = new ArrayList<>();
    static IOException error;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // A set error wins over the addresses, and the coordinates and maxResults are ignored.
        if (error != null) {
            throw error;
        }
        return addresses;
    }
}
