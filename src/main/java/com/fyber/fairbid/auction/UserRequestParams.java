/*
 * Request parameters for a user request: the constructor adds the default parameters first and
 * then the user id, and create() simply calls the constructor.
 */
package com.fyber.fairbid.auction;

import com.fyber.fairbid.http.RequestParams;
import com.fyber.fairbid.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class UserRequestParams extends RequestParams {
    /**
     * Shared formatter fixed to US locale and to UTC by the static block below.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public UserRequestParams() {
        addDefaultParams();
        addParam("user_id", UserInfo.getUserId());
    }

    public static UserRequestParams create() {
        return new UserRequestParams();
    }
}
