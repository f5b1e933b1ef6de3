// Stand-in for the AdColony SDK's zone (com.adcolony.sdk.AdColonyZone), passed to onRequestNotFilled.
package com.adcolony.sdk;

public class AdColonyZone {
    AdColonyZone() {
    }
}
