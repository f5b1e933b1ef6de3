package com.fyber.fairbid.user;

import android.location.Location;

import java.util.UUID;

/**
 * What is known about the user. The app gives no user details (nothing sets them), so only the
 * generated user id has a value; the rest read as unknown.
 */
public final class UserInfo {
    /**
     * A new random UUID at each process start, so the id is not kept across restarts.
     */
    private static final String userId = UUID.randomUUID().toString();

    private UserInfo() {
    }

    /**
     * An id generated once per process.
     */
    public static String getUserId() {
        return userId;
    }

    /**
     * The publisher's own user id; none is given.
     */
    public static String getRawUserId() {
        // Always null, as are age, location and postal code below.
        return null;
    }

    public static Integer getAgeFromBirthdate() {
        return null;
    }

    public static Gender getGender() {
        return Gender.UNKNOWN;
    }

    public static Location getLocation() {
        return null;
    }

    public static String getPostalCode() {
        return null;
    }
}
