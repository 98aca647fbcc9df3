/*
 * Fixed SDK settings; permission returns the phone-state and external-storage permissions that are
 * asked for before the game is entered.
 */
package com.cytelix.game;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

public class Constants {
    /** The permissions without which the game cannot be entered. */
    public static List<String> permission() {
        return Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
