// Stand-in for the GameOfWhales LTV SDK (not available): the mediation library only checks that
// this class is present, then talks to the SDK by broadcasts.
package com.gameofwhales.sdk;

public final class GameOfWhales {
    private GameOfWhales() {
    }
}
