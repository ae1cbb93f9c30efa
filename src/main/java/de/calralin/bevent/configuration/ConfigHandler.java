/*
 * Keeps the plugin's YAML config at plugins/BEvent/config.yml and the shared in-memory event
 * state. createConfig runs at enable to create the folder and file and to add defaults for missing
 * keys. The getters then reload the file from disk on every call, so edits apply without a
 * restart. Message lines come back with &-style colour codes translated and %event% replaced by
 * the current eventName. On an IOException the getters print the trace and return an empty string,
 * a one-element list holding an empty string, or false.
 */
package de.calralin.bevent.configuration;

import de.calralin.bevent.model.ErrorMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class ConfigHandler {
    /**
     * Relative path, resolved against the proxy process's working directory.
     */
    private static String DATA_FOLDER = "plugins/BEvent";

    /**
     * Set and cleared by EventCommand and never written to the config, so each restart begins with
     * no event.
     */
    public static boolean eventActive = false;
    /**
     * Null until the first start; read by the start and stop message getters.
     */
    public static String eventName;

    private static Logger logger = Logger.getLogger("ConfigHandler");

    public static void createConfig() {
        logger.info("DataFolder Exists: " + getDataFolder().exists());
        if (!getDataFolder().exists())
            getDataFolder().mkdir();

        File file = new File(getDataFolder(), "config.yml");
        logger.info("Config File Exists: " + file.exists());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                logger.info(e.getMessage());
            }
        }

        Configuration configuration = null;
        try {
            // The file is loaded after creation so existing values survive; only absent keys are
            // filled below, then the whole configuration is saved back.
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));

            if (!configuration.contains("EVENT_SERVER_NAME"))
                configuration.set("EVENT_SERVER_NAME", "eventserver");

            if (!configuration.contains("EVENT_BACK_SERVER_NAME"))
                configuration.set("EVENT_BACK_SERVER_NAME", "mainserver");

            if (!configuration.contains("EVENT_START_MESSAGE"))
                configuration.set("EVENT_START_MESSAGE", Arrays.asList("&4---- [ Event %event% ] ----", "&4Has started join via /event"));

            if (!configuration.contains("EVENT_STOP_MESSAGE"))
                configuration.set("EVENT_STOP_MESSAGE", Arrays.asList("&4---- [ Event %event% ] ----", "&4The event has ended! Thank you!"));

            if (!configuration.contains("EVENT_CREATION_PERMISSIONS"))
                configuration.set("EVENT_CREATION_PERMISSIONS", Arrays.asList("core.eventleitung", "core.moderator"));

            // Each ErrorMessage constant gets a key under ERROR, e.g. ERROR.NOT_A_PLAYER, seeded
            // with its built-in default text.
            for (ErrorMessage errorMessage : ErrorMessage.values()) {
                if (!configuration.contains("ERROR." + errorMessage.name()))
                    configuration.set("ERROR." + errorMessage.name(), errorMessage.getDefaultMsg());
            }
            // Saving rewrites the file with both the kept and the newly added entries; a failure
            // to load or save is only logged.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            logger.info(e.getMessage());
        }
    }

    public static String getEventServerName() {
        try {
            Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
            return configuration.getString("EVENT_SERVER_NAME");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static List<String> getStartMessage() {
        try {
            Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
            List<String> messages = configuration.getStringList("EVENT_START_MESSAGE");
            List<String> returnMessages = new ArrayList<>();
            for (String msg : messages)
                returnMessages.add(ChatColor.translateAlternateColorCodes('&', msg.replace("%event%", eventName)));

            return returnMessages;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fallback when the file cannot be read: one empty line, so callers still broadcast a
        // single blank message.
        return Arrays.asList("");
    }

    public static List<String> getStopMessage() {
        try {
            Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
            List<String> messages = configuration.getStringList("EVENT_STOP_MESSAGE");
            List<String> returnMessages = new ArrayList<>();
            // Same substitution and translation as the start lines, applied to EVENT_STOP_MESSAGE.
            for (String msg : messages)
                returnMessages.add(ChatColor.translateAlternateColorCodes('&', msg.replace("%event%", eventName)));

            return returnMessages;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Arrays.asList("");
    }

    public static String getBackServerName() {
        try {
            Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
            return configuration.getString("EVENT_BACK_SERVER_NAME");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean senderHasEventCreationPermissions(CommandSender sender) {
        try {
            Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
            List<String> permissions = configuration.getStringList("EVENT_CREATION_PERMISSIONS");
            // Any one of the listed permissions is enough; an empty list grants nobody.
            for (String permission : permissions)
                if (sender.hasPermission(permission))
                    return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getErrorMessage(ErrorMessage errorMessage) {
        Configuration configuration;
        try {
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
            // Looks up ERROR.<constant name>, so renaming an enum constant leaves its old text
            // unused and createConfig seeds a new key on the next enable.
            return ChatColor.translateAlternateColorCodes('&', configuration.getString("ERROR." + errorMessage.name()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a new File on each call; nothing is created on disk here.
     */
    private static File getDataFolder() {
        return new File(DATA_FOLDER);
    }

}
