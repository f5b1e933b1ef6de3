/*
 * Mutable status record for one network in the test suite, holding fixed identity fields plus
 * enabled, credential, activity and permission state that AdapterManager fills in; isReady
 * combines them.
 */
package com.fyber.fairbid.sdk.testsuite.adapters;

import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Collections;
import java.util.List;

public final class AdapterInfo {
    public final boolean onBoard;
    public final Class<? extends NetworkAdapter> adapterClass;
    public final String marketingName;
    public final int iconResource;

    /**
     * Starts false and is set from the mediation config when the network has a configuration.
     */
    public boolean enabled = false;
    public boolean credentialsAvailable;
    public String marketingVersion;
    /**
     * Empty until the manifest checks run, so the has-missing checks return false before then.
     */
    public List<String> missingPermissions = Collections.emptyList();
    public List<String> missingActivities = Collections.emptyList();
    public List<String> credentialsInfo = Collections.emptyList();

    public AdapterInfo(final boolean onBoard, final String marketingName,
                       final Class<? extends NetworkAdapter> adapterClass,
                       final int iconResource,
                       final String marketingVersion) {

        this.onBoard = onBoard;
        this.marketingName = marketingName;
        this.adapterClass = adapterClass;
        this.iconResource = iconResource;
        this.marketingVersion = marketingVersion;
    }

    public boolean hasMissingPermissions() {
        return !missingPermissions.isEmpty();
    }

    public boolean hasMissingActivities() {
        return !missingActivities.isEmpty();
    }

    public boolean isReady() {
        // Ready only when all five hold: enabled, on board, no missing activities, no missing
        // permissions, and credentials available.
        return enabled && onBoard && !hasMissingActivities() && !hasMissingPermissions() && credentialsAvailable;
    }
}
