package com.web.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.AdManager;
import android.DebugLog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.RetryClickListener;
import android.PageEvents;
import android.HomeWebViewClient;
import android.RequestIds;
import android.FairBidAdManager;
import android.AppCore;
import android.Decoder;
import android.BridgeDispatcher;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.TapjoyPlacementListener;
import android.yg;
import android.yi;
import android.PurchaseAnalytics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.fyber.fairbid.ads.Interstitial;
import com.tapjoy.Tapjoy;
import com.web.base.BaseActivity;
import com.web.bean.AppRemoteConfig;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WebActivity extends BaseActivity implements yi.b {
    public static final String EXTRA_KEY = Decoder.decode("");
    public WVJBWebView webView;
    /**
     * 加载失败页面
     */
    public View retryView, loadingView;
    public LocalReceiver localReceiver;
    public boolean isInitialized = false;
    public String pendingUrl, homeUrl;
    public String pendingData = "";
    public AdManager adManager;
    public yi paymentManager;
    public BridgeDispatcher jsResponder;
    public WVJBWebView.WVJBResponseCallback responseCallback;
    //点击返回键时间
    public long mBackPressed;
    public AppRemoteConfig remoteConfig;

    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Decoder.decode("");
            Decoder.decode("");
            DebugLog.log();
            initAds(WebActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        PageEvents.send(getWebView(), PageEvents.BACK, "");
        long currentTimeMillis = System.currentTimeMillis();
        if (mBackPressed <= 0 || (currentTimeMillis - mBackPressed) >= 3000) {
            mBackPressed = currentTimeMillis;
            showToast(Decoder.decode(""));
        } else {
            finish();
        }
    }

    public static void initAds(WebActivity activity) {
        if (activity.isFinishing()) return;
        Log.d(Decoder.decode(""), Decoder.decode(""));
        String appKey = activity.remoteConfig == null ? "" : activity.remoteConfig.getApiUrl();
        String defAppKey = activity.getString(com.R.string.fairbid_app_id);
        if (!TextUtils.isEmpty(appKey)) {
            yg.a("NADBTi2IKGHyJ0LYZqatPD6nZbgNWhCOGuiDNwFLOnLNAUH=", new StringBuilder(), appKey);
        } else {
            yg.a("NABDTs1UYGFiN4IBUvymIB1vRjeGCfVERkiDQZnSHSmTQu==", new StringBuilder(), defAppKey);
            appKey = defAppKey;
        }
        String rewardPlacementId = activity.remoteConfig == null ? "" : activity.remoteConfig.getDownloadUrl();
        String defRewardPlacementId = activity.getString(com.R.string.fairbid_reward_video_placement_id);
        if (!TextUtils.isEmpty(rewardPlacementId)) {
            yg.a("NAAKAx4IMREeA0QCEhs2AAAOFgEhBgAAGD8IBBQKCQAZGy0BVx0BCBgbAV9X", new StringBuilder(), rewardPlacementId);
        } else {
            yg.a("NAAKAx4IMREeA0QCEhs2AAAOFgEhBgAAGD8IBBQKCQAZGy0BVwMLBhYDXkU=", new StringBuilder(), defRewardPlacementId);
            rewardPlacementId = defRewardPlacementId;
        }
        String interstitialPlacementId = activity.remoteConfig == null ? "" : activity.remoteConfig.getChannel();
        String defInterstitialPlacementId = activity.getString(com.R.string.fairbid_interstitial_placement_id);
        if (!TextUtils.isEmpty(interstitialPlacementId)) {
            yg.a("NAAKAx4IMREeA0QCEhstCwMKFhYDBhAMFgM0CRYMAQgSARAsE08WABoAEABNTw==", new StringBuilder(), interstitialPlacementId);
        } else {
            yg.a("NAAKAx4IMREeA0QCEhstCwMKFhYDBhAMFgM0CRYMAQgSARAsE08IChQOCF9X", new StringBuilder(), defInterstitialPlacementId);
            interstitialPlacementId = defInterstitialPlacementId;
        }
        activity.adManager = new FairBidAdManager(activity, activity, appKey, interstitialPlacementId, rewardPlacementId);
        AdManager manager = activity.adManager;
        manager.connectTapjoy();
        Tapjoy.getPlacement(Decoder.decode(""), new TapjoyPlacementListener(manager)).requestContent();
        manager.requestRewarded();
        manager.interstitialHelper.request();
    }

    public void openPayPage(String data) {
        Intent intent = new Intent(this, PayActivity.class);
        String baseUrl = yg.a(AppCore.Holder.instance.payBaseUrl(), Decoder.decode(""));
        String packageName = getPackageName();
        StringBuilder sBuilder = new StringBuilder(baseUrl);
        sBuilder.append(Decoder.decode("")).append(Decoder.decode("")).append(packageName).append(Decoder.decode("")).append(AppCore.Holder.instance.getUserId()).append(Decoder.decode("")).append(Uri.encode(data)).append(Decoder.decode("")).append(RequestIds.deviceId(this));
        intent.putExtra(Decoder.decode(""), String.valueOf(sBuilder));
        intent.putExtra(Decoder.decode(""), Decoder.decode(""));
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int errorCode = 0;
        if (requestCode == 4 && resultCode == 100) {
            boolean isNeedShowRetry = false;
            Serializable query = data.getSerializableExtra(Decoder.decode(""));
            if (query != null && (query instanceof Map)) {
                List list = (List) ((Map) query).get(Decoder.decode(""));
                if (list != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        String param = (String) it.next();
                        if (Decoder.decode("").equalsIgnoreCase(param) || Decoder.decode("").equalsIgnoreCase(param)) {
                            isNeedShowRetry = true;
                            break;
                        }
                    }
                }
                List list2 = (List) ((Map) query).get(Decoder.decode(""));
                if (list2 != null) {
                    Iterator it2 = list2.iterator();
                    if (it2.hasNext()) {
                        errorCode = Integer.parseInt((String) it2.next());
                    }
                }
            }
            jsResponder.replyWithCode(errorCode, pendingData, responseCallback);
            if (isNeedShowRetry) {
                if (!TextUtils.isEmpty(pendingUrl)) {
                    PurchaseAnalytics.webPurchase(pendingUrl);
                }
                showRetryDialog();
            } else {
                showLoadFailedDialog();
            }
        } else if (resultCode == Activity.RESULT_OK && paymentManager != null) {
            if (paymentManager.a_3 != null) {
                paymentManager.a_3.a(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.R.layout.web_activity_main);
        localReceiver = new LocalReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter(Decoder.decode("")));
        paymentManager = new yi(this, true, this);
        webView = findViewById(com.R.id.webView);
        retryView = findViewById(com.R.id.retry);
        loadingView = findViewById(com.R.id.loadingView);
        retryView.setVisibility(View.GONE);

        retryView.setOnClickListener(new RetryClickListener(this));
        WebView.setWebContentsDebuggingEnabled(true);
        // webview
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 打开硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDomStorageEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName(Decoder.decode(""));
        settings.setDefaultFontSize(16);
        settings.setMinimumFontSize(12);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        Log.i(Decoder.decode(""), Decoder.decode("") + settings.getUserAgentString());
        webView.setWebViewClient(new HomeWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        loadHomeUrl();
        jsResponder = new BridgeDispatcher(this);
        webView.registerHandler(Decoder.decode(""), jsResponder);
        PageEvents.send(getWebView(), Decoder.decode(""), "");
        LottieAnimationView mLottieAnimationView = findViewById(com.R.id.lottie_loading);
        mLottieAnimationView.setAnimation(com.R.raw.ae_like);
        mLottieAnimationView.setRepeatCount(Integer.MAX_VALUE);
        mLottieAnimationView.playAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PageEvents.send(getWebView(), Decoder.decode(""), "");
        if (paymentManager != null && paymentManager.a_3 != null) {
            if (paymentManager.a_3.d()) {
                ServiceConnection connection = paymentManager.a_3.i;
                if (connection != null) {
                    try {
                        paymentManager.a_3.a_3.unbindService(connection);
                    } catch (Exception e) {
                        Log.e("iabv3", "Error in release", e);
                    }
                    paymentManager.a_3.b = null;
                }
            }
        }
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        }
    }

    /**
     * 加载主页
     */
    public void loadHomeUrl() {
        remoteConfig = AppCore.Holder.instance.config;
        if (remoteConfig == null) {
            homeUrl = Decoder.decode("");
            webView.loadUrl(homeUrl);
        } else {
            homeUrl = remoteConfig.versionName;
            if (homeUrl.length() > 0) {
                webView.loadUrl(homeUrl);
            } else {
                showToast(Decoder.decode("") + homeUrl);
            }
        }
        DebugLog.log();
    }

    public void showInterstitial() {
        if (adManager != null && adManager.interstitialHelper != null) {
            if (adManager.interstitialHelper.isReady()) {
                if (adManager.interstitialHelper.isReady()) {
                    Interstitial.show(adManager.interstitialHelper.placementId, adManager.activity);
                } else {
                    adManager.interstitialHelper.request();
                }
            } else {
                adManager.interstitialHelper.request();
                adManager.showToast(Decoder.decode(""));
            }
        }
    }

    public void showTapjoyContent() {
        if (adManager != null && adManager.tapjoyPlacement != null) {
            if (!adManager.tapjoyPlacement.isContentReady()) {
                adManager.showToast(Decoder.decode(""));
                adManager.tapjoyPlacement.requestContent();
            }
            adManager.tapjoyPlacement.showContent();
        } else if (adManager != null) {
            adManager.connectTapjoy();
            adManager.showToast(Decoder.decode(""));
        }
    }

    public void startPurchase() {
        if (adManager != null) {
            if (adManager.isPurchaseAvailable()) {
                String suffix = AppCore.Holder.instance.getUserId();
                String prefix = RequestIds.placementPrefix(((FairBidAdManager) adManager).rewardedPlacementId);
                String packageName = adManager.activity.getPackageName();
                adManager.interstitialHelper.show(adManager.activity, yg.a(prefix).append(Decoder.decode("")).append(packageName).append(Decoder.decode("")).append(suffix).toString());
            } else {
                adManager.requestRewarded();
                adManager.showToast(Decoder.decode(""));
            }
        }
    }

    public void purchase(String productId, String data, WVJBWebView.WVJBResponseCallback callback) {
        pendingData = data;
        responseCallback = callback;
        pendingUrl = productId;
        DebugLog.log();
        if (AppCore.Holder.instance.config.useWebPay) {
            openPayPage(productId);
        } else if (paymentManager != null && paymentManager.b) {
            String billingPermission = Decoder.decode("");
            boolean hasPermission = false;
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 4096);
                if (packageInfo.requestedPermissions != null) {
                    for (String permission : packageInfo.requestedPermissions) {
                        if (permission.equals(billingPermission)) {
                            hasPermission = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasPermission) {
                if (paymentManager.a_3.d()) {
                    startPayment(productId);
                } else {
                    showToast(Decoder.decode(""));
                }
            }
        }
    }

    @Override
    public void b(int requestId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsResponder.replyWithCode(requestId, pendingData, responseCallback);
                if (requestId > 0) {
                    if (!TextUtils.isEmpty(pendingUrl)) {
                        PurchaseAnalytics.billingPurchase(pendingUrl);
                    }
                    showRetryDialog();
                } else {
                    showLoadFailedDialog();
                }
            }
        });
    }

    public void startPayment(String url) {
        paymentManager.a(this, url);
    }

    public AdManager getAdManager() {
        return adManager;
    }

    @Override
    public void b() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(WebActivity.this, Decoder.decode(""));
            }
        });
    }

    public static void showMessage(WebActivity activity, String msg) {
        activity.showToast(msg);
    }

    public void sendToJs(JSONObject jsonParam, WVJBWebView.WVJBResponseCallback responseCallBack) {
        WVJBWebView mWebView = getWebView();
        if (mWebView == null) return;
        if (jsonParam != null) {
            mWebView.callHandler(Decoder.decode(""), jsonParam.toString(), responseCallBack);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WVJBWebView webView = getWebView();
        if (webView != null) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        PageEvents.send(getWebView(), Decoder.decode(""), "");
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Tapjoy.onActivityStart(this);
    }

    @Override
    public void onStop() {
        Tapjoy.onActivityStop(this);
        super.onStop();
    }

    public WVJBWebView getWebView() {
        return webView;
    }

    public void showNetworkError() {
        new AlertDialog.Builder(this).setTitle(Decoder.decode("")).setMessage(Decoder.decode("")).setPositiveButton(Decoder.decode(""), null).show();
    }

    public final void showLoadFailedDialog() {
        new AlertDialog.Builder(this).setTitle(Decoder.decode("")).setMessage(Decoder.decode("")).setPositiveButton(Decoder.decode(""), null).show();
    }

    public final void showRetryDialog() {
        new AlertDialog.Builder(this).setTitle(Decoder.decode("")).setMessage(Decoder.decode("")).setPositiveButton(Decoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
