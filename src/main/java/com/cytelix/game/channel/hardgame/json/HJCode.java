/*
 * Reads a channel reply's status: a missing code becomes -1 and counts as failure, and a missing
 * msg becomes empty text.
 */
package com.cytelix.game.channel.hardgame.json;

import com.cytelix.game.jackson.Jackson;

/**
 * A channel server reply: code 0 is success, msg says why not.
 */
public class HJCode extends Jackson {
    public boolean success() {
        return get(-1, "code") == 0;
    }

    public String message() {
        return get("", "msg");
    }
}
