/*
 * Plugin entry point for the proxy: on enable it writes the config file, adding defaults for any
 * missing keys, then registers the /event command. Config creation comes first so the command
 * handlers read a populated file.
 */
package de.calralin.bevent;

import de.calralin.bevent.commands.EventCommand;
import de.calralin.bevent.configuration.ConfigHandler;

import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;

public class BEvent extends Plugin {
    private Logger logger = Logger.getLogger("BEvent");

    @Override
    public void onEnable() {
        super.onEnable();

        logger.info("Creating Config");
        ConfigHandler.createConfig();

        logger.info("Registering BEvent Commands...");
        getProxy().getPluginManager().registerCommand(this, new EventCommand("event", ""));
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }
}
