// Stand-in for the host's location fix (place names and coordinates as strings).
package com.sysaren.linkme.lib.location.entity;

public class Location {
    private final String country;
    private final String province;
    private final String city;
    private final String latitude;
    private final String longitude;

    public Location(String country, String province, String city, String latitude, String longitude) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    /** The city name, possibly with a 市/区/地区/自治州 suffix, or null. */
    public String getCity() {
        return city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
