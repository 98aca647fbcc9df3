package com.cytelix.game.channel.json;

import com.cytelix.game.channel.hardgame.json.HJCode;

/** The reply to the activation request. */
public class CJActive extends HJCode {
}
