/*
 * Lists the mediated networks under a summary banner that shows whether any of them is not ready.
 * onStart registers the list adapter for the adapter-state list message and the fragment callback
 * for the counter message, then asks AdapterManager to publish its state so both are fed. onStop
 * unregisters both. Tapping a row opens a NetworkDetailFragment for that network's marketingName
 * on top of this list.
 */
package com.fyber.fairbid.sdk.testsuite.status;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterInfo;
import com.fyber.fairbid.sdk.testsuite.adapters.AdapterManager;
import com.fyber.fairbid.sdk.testsuite.events.CallbackRegistry;
import com.fyber.fairbid.sdk.testsuite.widget.BaseListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NetworksListFragment extends Fragment {
    public NetworkListAdapter adapter;
    /**
     * arg1 is the count of networks not ready and arg2 the count listed. Example: arg1=2 and
     * arg2=7 gives the sad colour and icon with a summary formatted from 2 and 7. Any arg1 of 0 or
     * less gives the happy state.
     */
    public Handler.Callback callback = new Handler.Callback() {
        public final boolean handleMessage(Message message) {
            int notReadyCount = message.arg1;
            int listedCount = message.arg2;
            if (notReadyCount > 0) {
                NetworksListFragment.this.statusFrame.setBackgroundResource(R.color.fb_ts_sad);
                NetworksListFragment.this.statusIcon.setImageResource(R.drawable.fb_ic_smiley_sad);
                NetworksListFragment.this.statusText.setText(R.string.fb_ts_mediation_status_sad);
                NetworksListFragment.this.summaryText.setText(NetworksListFragment.this.getString(R.string.fb_ts_mediation_summary_sad, new Object[]{Integer.valueOf(notReadyCount), Integer.valueOf(listedCount)}));
            } else {
                NetworksListFragment.this.statusFrame.setBackgroundResource(R.color.fb_ts_happy);
                NetworksListFragment.this.statusIcon.setImageResource(R.drawable.fb_ic_smiley_happy);
                NetworksListFragment.this.statusText.setText(R.string.fb_ts_mediation_status_happy);
                NetworksListFragment.this.summaryText.setText(R.string.fb_ts_mediation_summary_happy);
            }
            return false;
        }
    };
    public TextView statusText;
    public View statusFrame;
    public ImageView statusIcon;
    public TextView summaryText;

    /**
     * Removes the same two registrations that onStart adds.
     */
    public final void onStop() {
        CallbackRegistry.removeCallback(AdapterManager.ADAPTER_STATE_LIST, this.adapter);
        CallbackRegistry.removeCallback(AdapterManager.ADAPTER_STATE_COUNTER, this.callback);
        super.onStop();
    }

    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.networks_list);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        this.adapter = new NetworkListAdapter(inflater);
        // The list gets no headers and one footer row. The footer is marked non-selectable, so
        // HeaderViewListAdapter reports it as disabled and clicks only reach network rows.
        ListView.FixedViewInfo fixedViewInfo = listView.new FixedViewInfo();
        TextView footerView = (TextView) inflater.inflate(R.layout.fb_row_section_footer, listView, false);
        footerView.setText(R.string.fb_ts_mediation_network_list_footer);
        fixedViewInfo.view = footerView;
        fixedViewInfo.isSelectable = false;
        listView.setAdapter(new HeaderViewListAdapter(new ArrayList(), new ArrayList(Collections.singleton(fixedViewInfo)), this.adapter));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For network rows, getItemAtPosition returns the AdapterInfo from obtainItem,
                // which is why the cast holds.
                AdapterInfo adapterInfo = (AdapterInfo) adapterView.getItemAtPosition(position);
                // add() keeps this list underneath the detail screen. addToBackStack lets the
                // detail screen's back button pop back to it.
                NetworksListFragment.this.getFragmentManager().beginTransaction().add(R.id.fragment_frame, NetworkDetailFragment.newInstance(adapterInfo.marketingName)).addToBackStack(null).commit();
            }
        });
        // These views must be set before onStart triggers publishState, because the counter
        // callback writes to them.
        this.statusFrame = view.findViewById(R.id.status_frame);
        this.statusIcon = view.findViewById(R.id.status_icon);
        this.summaryText = view.findViewById(R.id.status_mediation_summary);
        this.statusText = view.findViewById(R.id.status_display);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                NetworksListFragment.this.getActivity().finish();
            }
        });
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fb_fragment_networks_list, container, false);
    }

    public final void onStart() {
        super.onStart();
        CallbackRegistry.addCallback(AdapterManager.ADAPTER_STATE_LIST, this.adapter);
        CallbackRegistry.addCallback(AdapterManager.ADAPTER_STATE_COUNTER, this.callback);
        // Publishing after registration means the freshly added callbacks receive the current
        // state.
        AdapterManager.getInstance().publishState();
    }

    /**
     * Serves as both the row adapter and the handler of the state-list message. networks starts
     * empty, so the list shows no rows before the first message.
     */
    public static final class NetworkListAdapter extends BaseListAdapter implements Handler.Callback {
        public List<AdapterInfo> networks = Collections.emptyList();

        public NetworkListAdapter(LayoutInflater layoutInflater) {
            super(layoutInflater);
        }

        @Override
        public final View inflateView(LayoutInflater layoutInflater, int viewType, ViewGroup parent) {
            return layoutInflater.inflate(R.layout.fb_row_info_two_lines, parent, false);
        }

        @Override
        public final Object obtainItem(int position) {
            return this.networks.get(position);
        }

        /**
         * Replaces the whole list with message.obj and redraws. It returns true, unlike the
         * fragment's callbacks.
         */
        public final boolean handleMessage(Message message) {
            this.networks = (List) message.obj;
            notifyDataSetChanged();
            return true;
        }

        @Override
        public final void bindView(View view, Object item) {
            AdapterInfo adapterInfo = (AdapterInfo) item;
            TextView nameView = view.findViewById(R.id.text_first_line);
            TextView statusView = view.findViewById(R.id.text_second_line);
            ImageView iconView = view.findViewById(R.id.primary_icon);
            ImageView warningView = view.findViewById(R.id.secondary_icon);
            nameView.setText(adapterInfo.marketingName);
            // Visibility and text appearance are set in both branches, so a recycled row never
            // keeps the previous network's warning or error style.
            warningView.setImageResource(R.drawable.fb_ic_warning);
            iconView.setImageResource(adapterInfo.iconResource);
            Context context;
            int textAppearance;
            // Ready rows hide the warning and show the success text. Other rows list each failing
            // check on its own line. Example: no SDK and no credentials produce the SDK line, then
            // the credentials line.
            if (adapterInfo.isReady()) {
                warningView.setVisibility(View.GONE);
                statusView.setText(R.string.fb_ts_mediation_network_status_success);
                context = view.getContext();
                textAppearance = R.style.FB_ListView_TextAppearance;
            } else {
                warningView.setVisibility(View.VISIBLE);
                Resources resources = view.getResources();
                List failedChecks = new ArrayList();
                if (!adapterInfo.onBoard) {
                    failedChecks.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_sdk));
                }
                if (!adapterInfo.enabled) {
                    failedChecks.add(resources.getString(R.string.fb_ts_mediation_network_status_no_dashboard_config));
                }
                if (!adapterInfo.credentialsAvailable) {
                    failedChecks.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_credentials));
                }
                if (adapterInfo.hasMissingActivities()) {
                    failedChecks.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_activities));
                }
                if (adapterInfo.hasMissingPermissions()) {
                    failedChecks.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_permissions));
                }
                statusView.setText(TextUtils.join("\n", failedChecks));
                context = view.getContext();
                textAppearance = R.style.FB_ListView_TextAppearance_Error;
            }
            statusView.setTextAppearance(context, textAppearance);
        }

        public final int getCount() {
            return this.networks.size();
        }

        /**
         * The row id is simply the position.
         */
        public final long getItemId(int position) {
            return position;
        }
    }
}
