package com.fyber.fairbid.mediation;

/**
 * The ad networks the mediation knows. The canonical name is the network's name in the config,
 * in network models and in the adapter pool; the marketing name is the one shown to people.
 */
public enum Network {
    ADCOLONY("adcolony", "AdColony"),
    ADMOB("admob", "AdMob"),
    APPLOVIN("applovin", "AppLovin"),
    CHARTBOOST("chartboost", "Chartboost"),
    /**
     * Its canonical name is "marketplace", not the constant's name, so lookups must use
     * getCanonicalName.
     */
    FYBERMARKETPLACE("marketplace", "Marketplace"),
    IRONSOURCE("ironsource", "IronSource"),
    TAPJOY("tapjoy", "Tapjoy"),
    UNITYADS("unityads", "Unity Ads"),
    VUNGLE("vungle", "Vungle");

    private final String canonicalName;
    private final String marketingName;

    Network(String canonicalName, String marketingName) {
        this.canonicalName = canonicalName;
        this.marketingName = marketingName;
    }

    /**
     * The name used in the config, in network models and in the adapter pool, not the one shown to
     * people.
     */
    public final String getCanonicalName() {
        return canonicalName;
    }

    public final String getMarketingName() {
        return marketingName;
    }
}
