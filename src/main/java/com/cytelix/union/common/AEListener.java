/*
 * Callback that every SDK call answers through: flag means success, and result holds named string
 * fields.
 */
package com.cytelix.union.common;

import java.util.Map;

/**
 * Answers an SDK call: the result fields and whether the call succeeded.
 */
public interface AEListener {
    void onFinish(Map<String, String> result, boolean flag);
}
