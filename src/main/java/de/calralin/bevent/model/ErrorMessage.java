/*
 * Lists the player-facing error and notice texts, each with a built-in default that createConfig
 * copies into config.yml under ERROR.<name>. getMsg reads the configured text back on every call,
 * so edited texts apply immediately with colour codes translated.
 */
package de.calralin.bevent.model;

import de.calralin.bevent.configuration.ConfigHandler;

public enum ErrorMessage {
    ERROR("&cSomething went wrong!"),
    LACK_OF_PERMISSIONS("&cYou do not have enough rights to perform this!"),
    ALREADY_ON_EVENT_SERVER("&cYou are already on the event server!"),
    NOT_A_PLAYER("&cYou are not a player!"),
    NO_EVENT_ACTIVE("&cThere is no event active!"),
    ALREADY_ON_MAIN_SERVER("&cYou are already on the Main-Server!"),
    EVENT_ALREADY_ACTIVE("&cThere is already an event active!"),
    EVENT_IS_OVER_SENT_BACK("&3The event is over, you've been sent back!")
    ;

    private String defaultMsg;

    ErrorMessage(String def) {
        this.defaultMsg = def;
    }

    public String getMsg() {
        return ConfigHandler.getErrorMessage(this);
    }

    public String getDefaultMsg() {
        return defaultMsg;
    }
}
