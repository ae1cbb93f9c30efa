/*
 * Writes a config.yml holding only one top-level key and one ERROR entry before the proxy enables
 * the plug-in, then reads it back to check that both edited values survive and that keys the file
 * lacked are filled with defaults, at top level and inside ERROR alike.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import net.md_5.bungee.config.Configuration;
import org.junit.jupiter.api.Test;

/** Runs in a JVM of its own (one proxy per JVM): enable over a config.yml that an admin edited. */
class EditedConfigIT {
    @Test
    void enableKeepsEditsAndAddsMissingKeys() throws IOException {
        Files.createDirectories(EventCommandIT.CONFIG.getParentFile().toPath());
        Files.write(EventCommandIT.CONFIG.toPath(), Arrays.asList("EVENT_BACK_SERVER_NAME: lobby", "ERROR:", "  NOT_A_PLAYER: Players only"));
        EventCommandIT.startProxy();
        Configuration configuration = EventCommandIT.config();
        assertEquals("lobby", configuration.getString("EVENT_BACK_SERVER_NAME"));
        assertEquals("Players only", configuration.getString("ERROR.NOT_A_PLAYER"));
        // None of these three keys was in the written file, so their values must come from the
        // plug-in's defaults.
        assertEquals("eventserver", configuration.getString("EVENT_SERVER_NAME"));
        assertEquals(Arrays.asList("core.eventleitung", "core.moderator"), configuration.getStringList("EVENT_CREATION_PERMISSIONS"));
        assertEquals("&cThere is no event active!", configuration.getString("ERROR.NO_EVENT_ACTIVE"));
    }
}
