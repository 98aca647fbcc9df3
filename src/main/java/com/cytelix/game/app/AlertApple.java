package com.cytelix.game.app;

/** The Alert in the game's style. */
public class AlertApple extends Alert {
}
