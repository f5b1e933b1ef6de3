/*
 * Receives a broadcast carrying an adsEnabled flag and, when the shared handler has gowEnabled
 * set, records a changed value and reports it once per change. The intent is accepted only if its
 * package matches the app's package name, and a missing extra counts as true.
 */
package com.fyber.fairbid.mediation.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.inneractive.sdk.f.h;

public class LTVProviderReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {


        // The manager singleton and its handler are fetched again on each access, so both must
        // exist before any intent is acted on.
        if (MediationManager.getInstance()!=null
        && MediationManager.getInstance().ltvProviderHandler != null){
            LTVProviderHandler ltvProviderHandler = MediationManager.getInstance().ltvProviderHandler;

            //Verify pkg
            if(ltvProviderHandler.contextReference.getApp()!=null && intent!=null && intent.getPackage()!=null && ltvProviderHandler.contextReference.getApp().getPackageName()!=null &&
                    intent.getPackage().equals(ltvProviderHandler.contextReference.getApp().getPackageName())){

                boolean isAdsEnabled = intent.getBooleanExtra("adsEnabled", true);
                Logger.debug(String.format("%s -  onReceive: isAdsEnabled %s", "LTVProviderHandler", isAdsEnabled));

                // Example: with stored true, an intent carrying false fires one
                // GOW_CHANGE_STATE_EVENT with "false" and stores false; a second false intent then
                // fires nothing.
                if (ltvProviderHandler.gowEnabled && ltvProviderHandler.defaultEnabled != isAdsEnabled) {

                    Logger.debug(String.format("%s - setAdServiceAvailable: GOW is changed to %s", "LTVProviderHandler", ltvProviderHandler.defaultEnabled));
                    Logger.debug(String.format("%s - Firing event 601 - GOW - isAdServiceAvailable : %s", "LTVProviderHandler", isAdsEnabled));
                    new h.a(com.fyber.inneractive.sdk.f.g.GOW_CHANGE_STATE_EVENT, null, null).a(new h.b().a("gow_ads_enabled", String.valueOf(isAdsEnabled))).a();
                    ltvProviderHandler.defaultEnabled = isAdsEnabled;
                }
            }
        }
    }
}
