/*
 * Shows the detail screen for one ad network, named by the "NETWORK_NAME" argument:
 * integration-status rows first, then mediation and programmatic placement sections once placement
 * data arrives. onViewCreated builds every section adapter but first installs only the bare status
 * rows. onStart registers the shared callback for both placement-info messages and creates an
 * AdapterTestController, which it hands to the mediation adapter. Each matching message fills one
 * placement adapter and rebuilds the list from the non-empty sections. onStart writes to
 * mediationAdapter and onDestroyView reads its holders, so both depend on onViewCreated having run
 * first, and onStop reverses onStart's registrations.
 */
package com.fyber.fairbid.sdk.testsuite.status;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterInfo;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterManager;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterTestController;
import com.fyber.fairbid.sdk.testsuite.events.CallbackRegistry;
import com.fyber.fairbid.sdk.testsuite.placement.BannerPlacementHolder;
import com.fyber.fairbid.sdk.testsuite.placement.PlacementDetailAdapter;
import com.fyber.fairbid.sdk.testsuite.placement.PlacementHolder;
import com.fyber.fairbid.sdk.testsuite.placement.PlacementInfoAdapter;
import com.fyber.fairbid.sdk.testsuite.placement.PlacementListAdapter;
import com.fyber.fairbid.sdk.testsuite.placement.StatusItem;
import com.fyber.fairbid.sdk.testsuite.widget.BaseListAdapter;
import com.fyber.fairbid.sdk.testsuite.widget.CompositeAdapter;
import com.fyber.fairbid.sdk.testsuite.widget.SectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class NetworkDetailFragment extends Fragment {
    public AdapterTestController testController;
    /**
     * The Pair's first element is compared with this fragment's network name, and messages for any
     * other network are ignored. The casts require message.obj to be a Pair of a String and a
     * List.
     */
    public Handler.Callback callback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            Pair pair = (Pair) message.obj;
            if (((String) pair.first).equals(getNetworkName(NetworkDetailFragment.this))) {
                List placements = (List) pair.second;
                BaseListAdapter adapter;
                // message 4 carries the mediation placements, 5 the programmatic ones
                if (message.what == AdapterManager.ADAPTERS_UNAVAILABLE_PLACEMENT_INFO) {
                    PlacementListAdapter placementListAdapter = NetworkDetailFragment.this.mediationAdapter;
                    adapter = placementListAdapter;
                    placementListAdapter.placements = placements;
                    // Swapping in a fresh map drops the holders built for the previous placement
                    // list, so the adapter starts the new list with no holders.
                    placementListAdapter.holders = new HashMap();
                } else {
                    PlacementInfoAdapter placementInfoAdapter = NetworkDetailFragment.this.programmaticAdapter;
                    adapter = placementInfoAdapter;
                    placementInfoAdapter.placements = placements;
                }
                adapter.notifyDataSetChanged();
                // The section list is rebuilt from scratch on every accepted message: status
                // always first, then mediation, then programmatic, each only if its adapter has
                // rows. Example: a mediation message with 3 placements while programmatic is still
                // empty yields two sections, status and mediation.
                List sections = new ArrayList();
                sections.add(NetworkDetailFragment.this.statusAdapter);
                if (NetworkDetailFragment.this.mediationAdapter.getCount() > 0) {
                    sections.add(NetworkDetailFragment.this.mediationSection);
                }
                if (NetworkDetailFragment.this.programmaticAdapter.getCount() > 0) {
                    sections.add(NetworkDetailFragment.this.programmaticSection);
                }
                // A new CompositeAdapter is set on listView instead of mutating the old one, so
                // the ListView takes the new section layout as a whole.
                NetworkDetailFragment.this.compositeAdapter = new CompositeAdapter();
                NetworkDetailFragment.this.compositeAdapter.setAdapters(sections);
                NetworkDetailFragment.this.listView.setAdapter(NetworkDetailFragment.this.compositeAdapter);
            }
            // Returns false, so the message is not reported as consumed.
            return false;
        }
    };
    public CompositeAdapter compositeAdapter;
    /**
     * The status rows wrapped with the "Status" header; every rebuild in the callback places it
     * first.
     */
    public ListAdapter statusAdapter;
    public ListView listView;
    public PlacementListAdapter mediationAdapter;
    /**
     * The section wrappers are built once in onViewCreated and reused in each rebuild. Only the
     * inner adapters' data changes.
     */
    public ListAdapter mediationSection;
    public PlacementInfoAdapter programmaticAdapter;
    public ListAdapter programmaticSection;

    /**
     * Undoes everything onStart set up, in reverse, so a stopped fragment neither receives
     * placement messages nor keeps the config listener registered; onStart must have run first or
     * testController is null here.
     */
    public final void onStop() {
        this.mediationAdapter.controller = null;
        // This must run before testController is cleared on the next line, because the listener is
        // read from it.
        MediationManager.getInstance().mediateEndpointRequester.configChangedListeners.remove(this.testController.configChangeListener);
        this.testController = null;
        CallbackRegistry.removeCallback(AdapterManager.ADAPTERS_UNAVAILABLE_PLACEMENT_INFO, this.callback);
        CallbackRegistry.removeCallback(AdapterManager.ADAPTERS_AVAILABLE_PLACEMENT_INFO, this.callback);
        super.onStop();
    }

    /**
     * Builds the status rows from the network's AdapterInfo and decides from them whether
     * placement actions are offered. It prepares both placement sections but shows only the
     * header-less status rows until the first placement message arrives.
     */
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                NetworkDetailFragment.this.getActivity().getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                NetworkDetailFragment.this.getActivity().finish();
            }
        });
        // listView must be set before createSectionHeader runs, since that method creates
        // FixedViewInfo from it and uses it as the inflation parent.
        this.listView = view.findViewById(R.id.network_status_info_list);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        ArrayList statusHeader = createSectionHeader(inflater, "Status", R.string.fb_ts_network_integration_status_header);
        AdapterInfo adapterInfo = AdapterManager.getInstance().findAdapterInfo(getArguments().getString("NETWORK_NAME"));
        ((TextView) view.findViewById(R.id.network_name)).setText(adapterInfo.marketingName);
        // In every StatusItem built here, the third argument is true exactly in the failing
        // variant. The configuration row always carries the same second-line text.
        StatusItem configurationItem = adapterInfo.enabled ? new StatusItem(R.string.fb_ts_network_configuration_ok_first_line, R.drawable.fb_ic_configured_success, false, true, getString(R.string.fb_ts_network_configuration_second_line)) : new StatusItem(R.string.fb_ts_network_configuration_failed_first_line, R.drawable.fb_ic_configured_failure, true, true, getString(R.string.fb_ts_network_configuration_second_line));
        // The SDK row passes true for its fourth argument only when marketingVersion is non-empty,
        // and it shows that version as its text.
        StatusItem sdkItem = adapterInfo.onBoard ? new StatusItem(R.string.fb_ts_network_sdk_integrated, R.drawable.fb_ic_sdk_integrated_success, false, !adapterInfo.marketingVersion.isEmpty(), adapterInfo.marketingVersion) : new StatusItem(R.string.fb_ts_network_sdk_not_integrated, R.drawable.fb_ic_sdk_integrated_failure, true, false, null);
        StatusItem credentialsItem;
        if (adapterInfo.credentialsAvailable) {
            // Credentials are joined with ",\n", so ["id", "key"] becomes "id,\nkey" with one per
            // line. An empty list still yields the "found" row, but with an empty text and false
            // for the fourth argument.
            StringBuilder stringBuilder = new StringBuilder();
            for (String credential : adapterInfo.credentialsInfo) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",\n");
                }
                stringBuilder.append(credential);
            }
            credentialsItem = new StatusItem(R.string.fb_ts_network_credentials_found, R.drawable.fb_ic_credentials_success, false, stringBuilder.length() > 0, stringBuilder.toString());
        } else {
            credentialsItem = new StatusItem(R.string.fb_ts_network_credentials_not_found, R.drawable.fb_ic_credentials_failure, true, false, null);
        }
        // The rows appear in a fixed order: configuration, credentials, SDK, activities,
        // permissions.
        List<StatusItem> statusItems = Arrays.asList(new StatusItem[]{
                configurationItem,
                credentialsItem,
                sdkItem,
                !adapterInfo.hasMissingActivities() ? new StatusItem(R.string.fb_ts_network_all_activities_present, R.drawable.fb_ic_activities_success, false, false, null) : new StatusItem(R.string.fb_ts_network_missing_activities, R.drawable.fb_ic_activities_failure, true, false, null),
                !adapterInfo.hasMissingPermissions() ? new StatusItem(R.string.fb_ts_network_all_permissions_present, R.drawable.fb_ic_permissions_success, false, false, null) : new StatusItem(R.string.fb_ts_network_missing_permissions, R.drawable.fb_ic_permissions_failure, true, false, null)
        });
        PlacementDetailAdapter placementDetailAdapter = new PlacementDetailAdapter(inflater, statusItems);
        // The SectionAdapter gets the header list and an empty footer list.
        this.statusAdapter = new SectionAdapter(statusHeader, new ArrayList(), placementDetailAdapter);
        // placement actions are only offered when no status check failed
        boolean allChecksPassed = true;
        // A single failed row, for example missing permissions, is enough to hide actions for
        // every mediation placement.
        for (StatusItem item : statusItems) {
            if (item.failed) {
                allChecksPassed = false;
                break;
            }
        }
        this.mediationAdapter = new PlacementListAdapter(inflater);
        this.mediationAdapter.showActions = allChecksPassed;
        // Notifies after changing showActions so the adapter redraws with the new flag.
        this.mediationAdapter.notifyDataSetChanged();
        this.mediationSection = new SectionAdapter(createSectionHeader(LayoutInflater.from(getActivity()), "Mediation placements", R.string.fb_ts_network_mediation_placements_header), new ArrayList(), this.mediationAdapter);
        this.programmaticAdapter = new PlacementInfoAdapter(inflater);
        this.programmaticSection = new SectionAdapter(createSectionHeader(LayoutInflater.from(getActivity()), "Programmatic placements", R.string.fb_ts_network_programmatic_placements_header), new ArrayList(), this.programmaticAdapter);
        // This first composite holds the bare status adapter, without its header, until the
        // callback replaces it with the sectioned layout.
        this.compositeAdapter = new CompositeAdapter();
        this.compositeAdapter.setAdapters(Collections.singletonList(placementDetailAdapter));
        this.listView.setAdapter(this.compositeAdapter);
    }

    /**
     * Returns a one-element list holding a non-selectable header row. The tag is stored as the
     * row's data, and the title comes from titleRes. The row is inflated against listView but not
     * attached to it.
     */
    private ArrayList<ListView.FixedViewInfo> createSectionHeader(LayoutInflater inflater, String tag, int titleRes) {
        ListView.FixedViewInfo fixedViewInfo = this.listView.new FixedViewInfo();
        fixedViewInfo.data = tag;
        fixedViewInfo.isSelectable = false;
        fixedViewInfo.view = inflater.inflate(R.layout.fb_row_section_header, this.listView, false);
        ((TextView) fixedViewInfo.view).setText(titleRes);
        return new ArrayList(Collections.singleton(fixedViewInfo));
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fb_fragment_network_status, container, false);
    }

    /**
     * Releases the banners held by the current mediation holders so they do not outlive the view.
     * Other holder types are left as they are.
     */
    public final void onDestroyView() {
        super.onDestroyView();
        for (PlacementHolder placementHolder : this.mediationAdapter.holders.values()) {
            if (placementHolder instanceof BannerPlacementHolder) {
                ((BannerPlacementHolder) placementHolder).releaseBanner();
            }
        }
    }

    /**
     * Registers for both placement messages and builds a new NetworkAdapter and controller from
     * the network's adapterClass on every start. The mediation adapter uses that controller until
     * onStop clears it.
     */
    public final void onStart() {
        super.onStart();
        CallbackRegistry.addCallback(AdapterManager.ADAPTERS_UNAVAILABLE_PLACEMENT_INFO, this.callback);
        CallbackRegistry.addCallback(AdapterManager.ADAPTERS_AVAILABLE_PLACEMENT_INFO, this.callback);
        AdapterInfo adapterInfo = AdapterManager.getInstance().findAdapterInfo(getArguments().getString("NETWORK_NAME"));
        this.testController = new AdapterTestController(NetworkAdapter.createAdapterFromKlass(adapterInfo.adapterClass));
        this.mediationAdapter.controller = this.testController;
    }

    /**
     * Reads the name that newInstance stored; the callback uses it to filter messages.
     */
    public static String getNetworkName(NetworkDetailFragment fragment) {
        return fragment.getArguments().getString("NETWORK_NAME");
    }

    /**
     * Creating the fragment here guarantees the "NETWORK_NAME" argument exists. Every reader of it
     * calls getArguments() without a null check.
     */
    public static NetworkDetailFragment newInstance(String networkName) {
        NetworkDetailFragment networkDetailFragment = new NetworkDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("NETWORK_NAME", networkName);
        networkDetailFragment.setArguments(bundle);
        return networkDetailFragment;
    }
}
