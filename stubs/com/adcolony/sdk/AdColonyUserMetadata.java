// Stand-in for the AdColony SDK's user metadata (com.adcolony.sdk.AdColonyUserMetadata): there is
// no ad server to send targeting to, so it only takes it.
package com.adcolony.sdk;

import android.location.Location;

public class AdColonyUserMetadata {
    public AdColonyUserMetadata setUserAge(int age) {
        return this;
    }

    public AdColonyUserMetadata setUserLocation(Location location) {
        return this;
    }

    public AdColonyUserMetadata setUserZipCode(String zipCode) {
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        return this;
    }
}
