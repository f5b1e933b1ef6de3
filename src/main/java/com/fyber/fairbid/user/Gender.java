package com.fyber.fairbid.user;

/**
 * The user's gender, with the code sent to the exchange.
 */
public enum Gender {
    MALE("m"),
    FEMALE("f"),
    UNKNOWN("u");

    /**
     * One letter per value. UNKNOWN sends u rather than leaving the field out.
     */
    public final String code;

    Gender(String code) {
        this.code = code;
    }
}
