/*
 * Holds a location's name and its details text; the constructor sets both final fields, and
 * afterwards they can only be read.
 */
package com.nornevo.vle.data;

/** A CAT location with its details (address, contact). */
public class LocationDataModel {
    private final String location;
    private final String details;

    public LocationDataModel(int catLocationID, String location, String details) {
        this.location = location;
        this.details = details;
    }

    public String getLocation() {
        return location;
    }

    public String getDetails() {
        return details;
    }
}
