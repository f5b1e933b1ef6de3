// Stand-in for the Google Mobile Ads SDK's AdMob network class (com.google.ads.mediation.admob.AdMobAdapter):
// only the key under which a request carries its AdMob extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
