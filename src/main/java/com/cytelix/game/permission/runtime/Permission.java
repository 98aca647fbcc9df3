/*
 * Turns permission names into the feature labels shown to users, merging permissions that share a
 * label.
 */
package com.cytelix.game.permission.runtime;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Permission {
    /** The names of the features that the permissions give, each once. */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> features = new ArrayList<>();
        for (String permission : permissions) {
            String feature;
            // Both storage permissions share one label, and permissions not listed here keep their
            // raw name.
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:
                    feature = "电话";
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    feature = "存储";
                    break;
                default:
                    feature = permission;
            }
            // The contains check keeps first-seen order and drops repeats, so the read and write
            // storage permissions together give one entry.
            if (!features.contains(feature)) {
                features.add(feature);
            }
        }
        return features;
    }
}
