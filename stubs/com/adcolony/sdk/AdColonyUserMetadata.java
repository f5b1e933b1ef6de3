// Stand-in for the AdColony SDK's user metadata (com.adcolony.sdk.AdColonyUserMetadata).
package com.adcolony.sdk;

import android.location.Location;

public class AdColonyUserMetadata {
    int age;
    Location location;
    String zipCode;
    String gender;

    public AdColonyUserMetadata setUserAge(int age) {
        this.age = age;
        return this;
    }

    public AdColonyUserMetadata setUserLocation(Location location) {
        this.location = location;
        return this;
    }

    public AdColonyUserMetadata setUserZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        this.gender = gender;
        return this;
    }
}
