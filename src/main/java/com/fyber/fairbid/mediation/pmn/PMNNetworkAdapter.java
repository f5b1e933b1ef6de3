package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.ads.PmnAd;

/**
 * An adapter whose network also bids programmatically in the auction.
 */
public abstract class PMNNetworkAdapter extends NetworkAdapter {

    /**
     * The info to send to the exchange for a model, or null when the model is not programmatic.
     */
    public abstract PMNNetworkInfo getPmnNetworkInfo(NetworkModel networkModel, Constants.AdType adType);

    /**
     * Only logs the show under the marketing name. The ad prints through its toString, which
     * leaves out the bid response.
     */
    protected void onPmnAdShown(PmnAd pmnAd) {
        Logger.debug(getMarketingName() + " - programmatic ad shown: " + pmnAd);
    }
}
