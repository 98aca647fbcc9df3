package com.cytelix.game.channel.json;

import com.cytelix.game.channel.hardgame.json.HJCode;

/** The reply to the init request. */
public class CJInit extends HJCode {
}
