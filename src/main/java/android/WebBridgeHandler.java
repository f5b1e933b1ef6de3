/*
 * Serves calls from JavaScript in a WVJBWebView. Each method marked with BridgeMethod takes a
 * BridgeRequest carrying callbackId, data and extra, plus a response callback. It reaches the
 * native side through the inherited activity field, AppCore.Holder.instance, the StorageManager
 * singleton and IntentUtils. Each handler calls beforeCall first, then replies with a JSON string
 * from result, resultWithData or errorResult for the same callbackId, and errorResult is paired
 * with the inherited errorCode or invalidParamCode. Most handlers catch any exception, print its
 * stack trace and reply with an error. Some paths send no reply at all, such as null data or work
 * handed to the activity.
 */
package android;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.web.base.ui.WebActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WebBridgeHandler extends BaseBridgeHandler {

    static {
        // Runs once at class load, before the static key fields below are initialised; its return
        // value is discarded.
        Decoder.decode("");
    }

    /**
     * These constants are decoded once at class initialisation, in declaration order, after the
     * static block above has run.
     */
    public static final String bridgeKey2 = Decoder.decode("");
    public static final String bridgeKey3 = Decoder.decode("");
    public static final String bridgeKey4 = Decoder.decode("");
    public static final String bridgeKey5 = Decoder.decode("");
    public static final String bridgeKey6 = Decoder.decode("");
    public static final String bridgeKey7 = Decoder.decode("");
    public static final String bridgeKey8 = Decoder.decode("");
    public static final String bridgeKey9 = Decoder.decode("");
    public static final String bridgeKey10 = Decoder.decode("");
    public static final String bridgeKey11 = Decoder.decode("");
    public static final String bridgeKey12 = Decoder.decode("");
    public static final String bridgeKey13 = Decoder.decode("");
    public static final String bridgeKey14 = Decoder.decode("");
    public static final String bridgeKey15 = Decoder.decode("");
    public static final String bridgeKey16 = Decoder.decode("");
    public static final String bridgeKey17 = Decoder.decode("");
    public static final String bridgeKey18 = Decoder.decode("");
    public static final String bridgeKey19 = Decoder.decode("");


    /**
     * Most handlers below dereference this activity without a null check, so it must be non-null
     * for them to work.
     */
    public WebBridgeHandler(WebActivity activity) {
        this.activity = activity;
    }


    /**
     * Replies with success or failure according to ad readiness or purchase availability. It then
     * starts the interstitial or the purchase flow whatever that answer was. Null data, or a type
     * matching neither constant, sends no reply and starts nothing.
     */
    @BridgeMethod(name = "ShowAd")
    public void showAd(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;
        JSONObject data = request.data;
        if ( null != data) {
            String type = Utils.optString(data, Decoder.decode(""));
            AdManager adHelper = activity.getAdManager();
            // Both replies are built up front so either branch can send one without rebuilding;
            // only one is ever sent per call.
            String successStr = result(true, callbackId).toString();
            String failStr = result(false, callbackId).toString();
            // Calling equalsIgnoreCase on the constant tolerates a null type, which simply matches
            // neither branch instead of throwing.
            if ( Decoder.decode("").equalsIgnoreCase(type) ) {
                if (null != adHelper) {
                    InterstitialHelper interstitial = adHelper.interstitialHelper;
                    // A missing interstitial helper counts as not ready and yields the failure
                    // reply rather than a NullPointerException.
                    boolean isAdReady = interstitial != null && interstitial.isReady();
                    if ( isAdReady) {
                        responseCallback.onResult(successStr);
                    } else {
                        responseCallback.onResult(failStr);
                    }
                }
                // Runs even when the ad is not ready or the ad manager is null, so the reply only
                // reports readiness and does not gate the display; with a null manager no reply is
                // sent at all.
                activity.showInterstitial();
            } else if ( Decoder.decode("").equalsIgnoreCase(type) ) {
                if ( null != adHelper) {
                    boolean isPurchased = adHelper.isPurchaseAvailable();
                    if ( isPurchased ) {
                        responseCallback.onResult(successStr);
                    } else {
                        responseCallback.onResult(failStr);
                    }
                }
                // The purchase flow starts regardless of the availability answer; a null ad
                // manager means no reply is sent.
                activity.startPurchase();
            }
        }
    }

    // Opens the store page of this app.
    @BridgeMethod(name = "OpenAppStore")
    public void rateApp(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        // Opens the store listing for the activity's own package and never answers the callback,
        // so JavaScript gets no result.
        IntentUtils.openAppStore(activity, activity.getPackageName());
    }


    /**
     * Gathers model, brand, a composed id, device name and id, an OS version string and the app
     * name into one object returned as data.
     */
    @BridgeMethod(name = "GetDeviceInfo")
    public void getDeviceInfo(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;
        try
        {
            String appid = AppInfo.getAppId(AppCore.Holder.instance.context);
            // The composed id wraps the app id between two fixed decoded parts, so it changes only
            // when the app id changes.
            String health_id = Decoder.decode("") + appid + Decoder.decode("");

            // This value is a fixed decoded string, not read from the device.
            String udid = Decoder.decode("");
            UserAgentConfig userAgentConfig = AppCore.Holder.instance.getUserAgentConfig();

            // Return data
            JSONObject obj = new JSONObject();
            // The user agent config is dereferenced here, so a null config reaches the catch and
            // becomes an error reply with the exception message.
            obj.put(Decoder.decode(""), userAgentConfig.deviceModel);
            obj.put(Decoder.decode(""), userAgentConfig.deviceBrand);
            obj.put(Decoder.decode(""), health_id);
            obj.put(Decoder.decode(""), udid);
            obj.put(Decoder.decode(""), userAgentConfig.deviceName);
            obj.put(Decoder.decode(""), userAgentConfig.deviceId);
            String osVersionKey = Decoder.decode("");
            // Value depends on the SDK level of the device
            String osVersion;
            // LOLLIPOP and LOLLIPOP_MR1 share one value, M and O share a second, and every other
            // level takes the default; for example API 26 (O) takes the second branch while API 27
            // (O_MR1) and API 24 (N) take the default.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP:
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                    osVersion = Decoder.decode("");
                    break;
                case Build.VERSION_CODES.M:
                case Build.VERSION_CODES.O:
                    osVersion = Decoder.decode("");
                    break;
                default:
                    osVersion = Decoder.decode("");
                    break;
            }
            obj.put(osVersionKey, osVersion);
            // The app name is read from the activity's resources, so it follows the device locale.
            obj.put(Decoder.decode(""), activity.getString(com.R.string.app_name));

            responseCallback.onResult(resultWithData(true, callbackId, obj).toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
        }
    }


    /**
     * Reads four string fields from data into an InitConfigRequest and hands it to AppCore,
     * replacing whatever configuration it held.
     */
    @BridgeMethod(name = "InitializeConfig")
    public void initConfig(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;
        try
        {
            JSONObject data = request.data;
            // With null data nothing is stored, yet success is still reported below.
            if ( null != data)
            {
                // Parse params
                String userid = Utils.optString(data, Decoder.decode(""));
                String email = Utils.optString(data, Decoder.decode(""));
                String token = Utils.optString(data, Decoder.decode(""));
                String clientCert = Utils.optString(data, Decoder.decode(""));

                InitConfigRequest prmRequest = new InitConfigRequest(userid, email, token, clientCert);

                // Update configuration
                AppCore.Holder.instance.setInitConfig(prmRequest);
            }

            // Return data
            responseCallback.onResult(result(true, callbackId).toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
        }
    }


    /**
     * Builds a fixed configuration object. Only the support mail address and privacy policy URL
     * come from string resources; every other key and value is a constant.
     */
    @BridgeMethod(name = "GetConfigInfo")
    public void getConfigInfo(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;
        try {
            JSONObject obj = new JSONObject();
            obj.put(Decoder.decode(""), Decoder.decode(""));
            obj.put(Decoder.decode(""), false);
            obj.put(Decoder.decode(""), 5);
            obj.put(Decoder.decode(""), 20);
            obj.put(Decoder.decode(""), true);
            obj.put(Decoder.decode(""), false);
            obj.put(Decoder.decode(""), "");
            String emailSupport = activity.getString(com.R.string.mail_address);
            obj.put(Decoder.decode(""), emailSupport);
            String policyUrl = activity.getString(com.R.string.privacy_policy_url);
            obj.put(Decoder.decode(""), policyUrl);

            // Device support
            JSONArray deviceList = new JSONArray();
            // Seven fixed names are collected into a list and then copied into the JSONArray in
            // insertion order.
            ArrayList<String> supportedDevice = new ArrayList<>();
            supportedDevice.add(Decoder.decode(""));
            supportedDevice.add(Decoder.decode(""));
            supportedDevice.add(Decoder.decode(""));
            supportedDevice.add(Decoder.decode(""));
            supportedDevice.add(Decoder.decode(""));
            supportedDevice.add(Decoder.decode(""));
            supportedDevice.add(Decoder.decode(""));

            for (String deviceName : supportedDevice) {
                deviceList.put(deviceName);
            }

            obj.put(Decoder.decode(""), deviceList);
            responseCallback.onResult(resultWithData(true, callbackId, obj).toString());
        } catch (Exception e)
        {
            e.printStackTrace();
            // Unlike most handlers, the error text here is a fixed decoded message rather than the
            // exception's own message.
            responseCallback.onResult(errorResult(callbackId, errorCode,
                    Decoder.decode("")));
        }
    }


    /**
     * Returns an empty result object.
     */
    @BridgeMethod(name = "GetSKProducts")
    public void getSKProduct(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;
        try {
            JSONObject params = new JSONObject();

            // No product fields are added, so the data payload is always an empty object.
            responseCallback.onResult(resultWithData(true, callbackId, params).toString());
        } catch (Exception e)
        {
            e.printStackTrace();
            responseCallback.onResult(errorResult(callbackId, errorCode,
                    Decoder.decode("")));
        }
    }


    /**
     * Call for Pay Pal
     */
    @BridgeMethod(name = "PurchaseByPaypal")
    public void purchaseByPayPal(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;

        try {
            // The client id is read from request.extra, not request.data as the other handlers do.
            String clientID = Utils.optString(request.extra, Decoder.decode(""));

            // Hand the call over to the activity, which answers the callback
            activity.purchase(clientID, callbackId, responseCallback);
        }
        catch (Exception e)
        {
            // A failure here is only logged and no reply is sent, so the JavaScript callback stays
            // unanswered.
            e.printStackTrace();
        }
    }


    @BridgeMethod(name = "OpenShare")
    public void shareApp(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        // Get share message.
        String message = Utils.optString(request.data, Decoder.decode(""));
        // An empty or missing message is replaced by a decoded prefix followed by the formatted
        // package name.
        if ( TextUtils.isEmpty(message)) {
            // The package name comes from the application context held by AppCore, not from the
            // activity.
            String packageName = AppCore.Holder.instance.context.getPackageName();
            message = Decoder.decode("") + IntentUtils.formatPackageName(packageName);
        }
        // Starts the share intent without answering the callback.
        IntentUtils.share(activity, Decoder.decode(""), message);
    }


    @BridgeMethod(name = "OpenUrl")
    public void openUrl(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        JSONObject data = request.data;
        String callbackId = request.callbackId;
        if ( null != data)
        {
            try {
                // Parse params
                String url = Utils.optString(data, Decoder.decode(""));
                // Return data
                JSONObject obj = new JSONObject();
                // Success is sent before the URL is opened, so the reply does not reflect whether
                // opening the URL worked.
                responseCallback.onResult(resultWithData(true, callbackId, obj).toString());
                IntentUtils.openUrl(activity, url);
            } catch (Exception ex)
            {
                ex.printStackTrace();
                responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
            }
        }
    }


    /**
     * Returns the string from StorageManager.getStorage wrapped in a single-field object as the
     * data payload.
     */
    @BridgeMethod(name = "GetStorage")
    public void getLoggedUser(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;
        try
        {
            // Get user data
            String logged_user = StorageManager.getInstance().getStorage();

            // Return data
            JSONObject obj = new JSONObject();
            // JSONObject.put with a null value removes the key, so when nothing is stored the
            // returned object has no field at all.
            obj.put(Decoder.decode(""), logged_user);

            responseCallback.onResult(resultWithData(true, callbackId, obj).toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
        }
    }


    @BridgeMethod(name = "SetStorage")
    public void setLoggedUser(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;

        // Unlike most handlers, null data is not short-circuited here; it goes straight to
        // Utils.optString.
        JSONObject data = request.data;
        try
        {
            // Get user from request.
            String user = Utils.optString(data, Decoder.decode(""));

            // Get shared preference an save data.
            SharedPreferences prefs = Utils.getPreferences(StorageManager.getInstance().context);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(StorageManager.KEY_STORAGE, user);
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // so success may be reported before the value is persisted.
            editor.apply();

            // The notification comes after apply, so code reading these preferences when notified
            // already sees the new value.
            AppCore.Holder.instance.notifyStorageChanged();

            responseCallback.onResult(result(true, callbackId).toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
        }
    }


    @BridgeMethod(name = "removeStorage")
    public void removeStorage(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;

        try
        {
            StorageManager userStorage = StorageManager.getInstance();
            SharedPreferences prefs = Utils.getPreferences(userStorage.context);
            // Removes the same KEY_STORAGE entry that SetStorage writes, but unlike SetStorage it
            // does not notify AppCore afterwards.
            prefs.edit().remove(StorageManager.KEY_STORAGE).apply();

            responseCallback.onResult(result(true, callbackId).toString());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
        }
    }


    /**
     * Only hands the request to the activity; the callback is never answered.
     */
    @BridgeMethod(name = "TapjoyPlacement")
    public void requestTapJoyPlacement(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();

        // Let the activity request the Tapjoy content placement.
        activity.showTapjoyContent();

    }


    /**
     * Function for Send Email
     */
    @BridgeMethod(name = "SendEmail")
    public void sendEmail(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        JSONObject data = request.data;
        String callbackId = request.callbackId;
        if ( null != data)
        {
            try {
                // Parse params
                String to = Utils.optString(data, Decoder.decode(""));
                String subject = Utils.optString(data, Decoder.decode(""));
                String mailBody = Utils.optString(data, Decoder.decode(""));
                // Return data
                JSONObject obj = new JSONObject();
                // Success is sent before the email intent starts, so the reply does not say
                // whether that intent worked.
                responseCallback.onResult(resultWithData(true, callbackId, obj).toString());
                IntentUtils.sendEmail(activity, to, subject, mailBody);
            } catch (Exception ex)
            {
                ex.printStackTrace();
                responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
            }
        }
    }


    /**
     * Opens a dialog for a url along with whitelist and policy url lists. An empty url gives an
     * invalid-param error; a null activity or a null fragment from the factory gives an error with
     * an empty message; a shown dialog sends no reply.
     */
    @BridgeMethod(name = "ShowCommonWebView")
    public void ShowCommonWebView(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        JSONObject data = request.data;
        String callbackId = request.callbackId;
        if ( null != data)
        {
            String returnStr = "";
            try {
                ArrayList<String> whitelistUrls_str = new ArrayList<>();
                ArrayList<String> policyUrls_str = new ArrayList<>();
                // Parse params
                String url = Utils.optString(data, Decoder.decode(""));
                JSONArray whitelistUrls = Utils.optJSONArray(data, Decoder.decode(""));
                JSONArray policyUrls = Utils.optJSONArray(data, Decoder.decode(""));

                // Convert JSONArray to List
                if (null != whitelistUrls) {
                    int length = whitelistUrls.length();
                    for (int i = 0; i < length; i++) {
                        String value = whitelistUrls.getString(i);
                        if (!TextUtils.isEmpty(value)) {
                            whitelistUrls_str.add(value);
                        }
                    }
                }

                if (null != policyUrls) {
                    int length = policyUrls.length();
                    for (int i = 0; i < length; i++) {
                        String value = policyUrls.getString(i);
                        if (!TextUtils.isEmpty(value)) {
                            policyUrls_str.add(value);
                        }
                    }
                }

                // The url is checked only after both arrays are read, so an exception while
                // reading them gives the catch's error reply even when the url is empty.
                if (TextUtils.isEmpty(url)) {
                    returnStr = errorResult(callbackId, invalidParamCode,
                            Decoder.decode(""));
                } else {
                    // Invoke DialogFragment
                    if (null != activity) {
                        FragmentManager fm = activity.getSupportFragmentManager();
                        DialogFragment newFragment = CommonWebDialogFactory.create(url, whitelistUrls_str, policyUrls_str);
                        if (newFragment != null) {
                            // show only commits a fragment transaction, so the dialog appears
                            // after this method has returned.
                            newFragment.show(fm, Decoder.decode(""));
                            // NOT return string to JS
                            return;
                        }
                    }
                    // Reached when the activity is null or the factory returned no fragment.
                    returnStr = errorResult(callbackId, errorCode, "");
                }
                responseCallback.onResult(returnStr);

            } catch (Exception ex)
            {
                ex.printStackTrace();
                responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
            }
        }
    }


    /**
     * Passes the whole data object to StorageManager and returns its result as the data payload;
     * null data sends no reply.
     */
    @BridgeMethod(name = "GetCookiesForUrl")
    public void getCookiesForUrl(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        JSONObject data = request.data;
        String callbackId = request.callbackId;
        if ( null != data)
        {
            try {
                // Return data
                responseCallback.onResult(resultWithData(true, callbackId,
                        StorageManager.getInstance().getCookiesForUrl(data)).toString());

            } catch (Exception ex)
            {
                ex.printStackTrace();
                responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
            }
        }
    }


    /**
     * Ignores the request data and clears every cookie, not just those for one url.
     */
    @BridgeMethod(name = "ClearCookiesForUrl")
    public void clearCookiesForUrl(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        String callbackId = request.callbackId;
        try
        {
            StorageManager storage = StorageManager.getInstance();
            // The StorageManager cookie store is emptied first, then the WebView cookies through
            // CookieManager, so both stores end up empty.
            storage.cookieStore.clear();
            CookieSyncManager.createInstance(storage.context);
            CookieManager.getInstance().removeAllCookie();
            // Return data
            responseCallback.onResult(result(true, callbackId).toString());

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
        }
    }


    /**
     * Computes an HMAC of a text with a key, both read from data, and returns the digest in a
     * single field; null data sends no reply.
     */
    @BridgeMethod(name = "HmacHashData")
    public void hmacHashData(BridgeRequest request, WVJBWebView.WVJBResponseCallback responseCallback) {
        beforeCall();
        JSONObject data = request.data;
        String callbackId = request.callbackId;
        if ( null != data)
        {
            try {
                // Parse params
                String key = Utils.optString(data, Decoder.decode(""));
                String plainText = Utils.optString(data, Decoder.decode(""));
                // Get hashed data
                String res = Utils.hmac(plainText, key);
                // Store data.
                JSONObject obj = new JSONObject();
                obj.put(Decoder.decode(""), res);

                responseCallback.onResult(resultWithData(true, callbackId, obj).toString());

            } catch (Exception ex)
            {
                ex.printStackTrace();
                responseCallback.onResult(errorResult(callbackId, errorCode, ex.getMessage()));
            }
        }
    }


}
