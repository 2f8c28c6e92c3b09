/*
 * A mutable holder for one store, keeping every field as the string it was given, coordinates
 * included. The eight-argument constructor fills all fields at once; the no-argument constructor
 * leaves them null for the setters. Nothing here checks or parses a value, so callers must turn
 * latitude and longitude into numbers themselves.
 */
package com.example.android.dynamicwebview.Model;

/**
 * A store of the server's store list.
 */
public class StoreListModel {
    /**
     * Latitude and longitude are strings, so an empty or non-numeric value is stored as it is and
     * only fails where it is parsed.
     */
    private String name, address, phone, email, latitude, longitude, direction, faxs;

    public StoreListModel() {
    }

    /**
     * Arguments are taken in field order: name, address, phone, email, latitude, longitude,
     * direction, faxs.
     */
    public StoreListModel(String name, String address, String phone, String email, String latitude,
                          String longitude, String direction, String faxs) {
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.email = email;
        this.latitude = latitude;
        this.longitude = longitude;
        this.direction = direction;
        this.faxs = faxs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getFaxs() {
        return faxs;
    }

    /**
     * The setter is named setFax while the getter is getFaxs, so code that pairs them by name must
     * look each up under its own name.
     */
    public void setFax(String faxs) {
        this.faxs = faxs;
    }
}
