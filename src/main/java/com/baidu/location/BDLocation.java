package com.baidu.location;

/**
 * One location fix as the host app hands it to the voice client (VoiceRecognitionClient.updateLocaiton):
 * coordinates with their radius, the address parts, and the type of fix.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int locType;
    private final String cityCode;
    private final String city;
    private final String district;
    private final String street;
    private final String addrStr;

    /**
     * Values are stored as passed, without range checks; any address part may be null.
     */
    public BDLocation(double latitude, double longitude, float radius, int locType, String cityCode,
            String city, String district, String street, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.locType = locType;
        this.cityCode = cityCode;
        this.city = city;
        this.district = district;
        this.street = street;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
