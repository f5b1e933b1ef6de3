/*
 * Shows a splash screen with a close button while configuration is fetched, driven by two delayed
 * messages. onResume registers the callback and schedules both messages. The first reveals the
 * progress group and close button, and the second swaps the progress text to an extended message.
 * onPause unregisters and discards pending messages, so both timers restart from zero on every
 * resume.
 */
package com.fyber.fairbid.sdk.testsuite.status;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.TestSuiteActivity;
import com.fyber.fairbid.sdk.testsuite.events.CallbackRegistry;

public final class SplashFragment extends Fragment {
    public Handler.Callback callback = new Handler.Callback() {
        public final boolean handleMessage(Message message) {
            // getView() is non-null here because both messages are only delivered between onResume
            // and onPause.
            switch (message.what) {
                case TestSuiteActivity.SPLASH_MIN_ELAPSED:
                    SplashFragment.this.getView().findViewById(R.id.progress_group).setVisibility(View.VISIBLE);
                    SplashFragment.this.getView().findViewById(R.id.close).setVisibility(View.VISIBLE);
                    break;
                case 7:
                    ((TextView) SplashFragment.this.getView().findViewById(R.id.progress_message)).setText(R.string.fb_ts_configuration_fetching_extended);
                    break;
            }
            return false;
        }
    };

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fb_fragment_splash_screen, container, false);
        ((TextView) view.findViewById(R.id.sdk_version)).setText(getString(R.string.fb_ts_sdk_version, new Object[]{"2.3.0"}));
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                SplashFragment.this.getActivity().finish();
            }
        });
        return view;
    }

    public final void onPause() {
        CallbackRegistry.removeCallback(TestSuiteActivity.SPLASH_MIN_ELAPSED, this.callback);
        CallbackRegistry.removeCallback(7, this.callback);
        // Pending messages are removed as well as callbacks, so one queued before pausing cannot
        // reach a re-registered callback early.
        CallbackRegistry.handler.removeMessages(7);
        CallbackRegistry.handler.removeMessages(TestSuiteActivity.SPLASH_MIN_ELAPSED);
        super.onPause();
    }

    public final void onResume() {
        super.onResume();
        CallbackRegistry.addCallback(TestSuiteActivity.SPLASH_MIN_ELAPSED, this.callback);
        CallbackRegistry.addCallback(7, this.callback);
        // The delays come from integer resources and are in milliseconds.
        CallbackRegistry.handler.sendEmptyMessageDelayed(TestSuiteActivity.SPLASH_MIN_ELAPSED, getResources().getInteger(R.integer.fb_splash_screen_min_duration));
        CallbackRegistry.handler.sendEmptyMessageDelayed(7, getResources().getInteger(R.integer.fb_splash_screen_extended_duration));
    }
}
