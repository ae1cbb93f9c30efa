/*
 * Copies the built plug-in jar into plugins/, starts one StandInProxy for the whole class and
 * feeds it command lines, asserting on the exact lines each call prints. The config.yml from the
 * first enable is kept in enabledConfig and written back after every test, then a console "event
 * stop" runs, so each test starts from the freshly enabled state with no event active. Tests edit
 * the YAML file between commands to check that the plug-in picks the edits up.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Drives the built jar through the stand-in proxy, as players and the console type /event. */
class EventCommandIT {
    static final File CONFIG = new File("plugins/BEvent/config.yml");
    static StandInProxy proxy;
    /**
     * Bytes of config.yml right after the first enable, that is, the plug-in's defaults.
     */
    static byte[] enabledConfig;

    /** Puts the built jar in plugins/ and starts the proxy, which enables it. */
    static StandInProxy startProxy() throws IOException {
        Path jar = Paths.get(System.getProperty("bevent.jar"));
        Files.createDirectories(Paths.get("plugins"));
        Files.copy(jar, Paths.get("plugins").resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        // mainserver and eventserver match the default back and event server names; arena is
        // reached only after configEditsTakeEffectAtTheNextCommand edits EVENT_SERVER_NAME.
        return StandInProxy.start("mainserver", "eventserver", "arena");
    }

    static Configuration config() throws IOException {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(CONFIG);
    }

    @BeforeAll
    static void enable() throws IOException {
        // Without this, an old or edited file would survive and enabledConfig would not hold the
        // defaults the tests compare against.
        Files.deleteIfExists(CONFIG.toPath());
        proxy = startProxy();
        enabledConfig = Files.readAllBytes(CONFIG.toPath());
    }

    @AfterEach
    void endEvent() throws IOException {
        // Restoring first undoes any edit(), so the stop below runs under the default settings.
        Files.write(CONFIG.toPath(), enabledConfig);
        run("console event stop");
    }

    /** Runs the lines and returns what they printed. */
    static List<String> run(String... lines) {
        // Cleared first so the returned copy holds only what these lines printed; the copy stays
        // fixed when later calls clear the shared list.
        proxy.printed.clear();
        for (String line : lines)
            proxy.run(line);
        return new ArrayList<>(proxy.printed);
    }

    static void edit(String key, Object value) throws IOException {
        Configuration configuration = config();
        // A dotted key such as ERROR.LACK_OF_PERMISSIONS sets the nested value inside the ERROR
        // section.
        configuration.set(key, value);
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, CONFIG);
    }

    @Test
    void enableWritesDefaultsAndRegistersEvent() throws IOException {
        Configuration configuration = config();
        assertEquals("eventserver", configuration.getString("EVENT_SERVER_NAME"));
        assertEquals("mainserver", configuration.getString("EVENT_BACK_SERVER_NAME"));
        assertEquals(Arrays.asList("&4---- [ Event %event% ] ----", "&4Has started join via /event"),
                configuration.getStringList("EVENT_START_MESSAGE"));
        assertEquals(Arrays.asList("&4---- [ Event %event% ] ----", "&4The event has ended! Thank you!"),
                configuration.getStringList("EVENT_STOP_MESSAGE"));
        assertEquals(Arrays.asList("core.eventleitung", "core.moderator"),
                configuration.getStringList("EVENT_CREATION_PERMISSIONS"));
        // Keys are compared in order, so the order in which the defaults are written matters; the
        // section's first key is itself named ERROR.
        assertEquals(Arrays.asList("ERROR", "LACK_OF_PERMISSIONS", "ALREADY_ON_EVENT_SERVER", "NOT_A_PLAYER",
                "NO_EVENT_ACTIVE", "ALREADY_ON_MAIN_SERVER", "EVENT_ALREADY_ACTIVE", "EVENT_IS_OVER_SENT_BACK"),
                new ArrayList<>(configuration.getSection("ERROR").getKeys()));
        assertEquals("&3The event is over, you've been sent back!", configuration.getString("ERROR.EVENT_IS_OVER_SENT_BACK"));
        assertTrue(proxy.getPluginManager().isExecutableCommand("event", proxy.getConsole()));
    }

    @Test
    void eventJoinsTheRunningEvent() {
        run("join alice mainserver", "console event start Summer Cup");
        assertEquals(Arrays.asList("alice -> eventserver"), run("alice event"));
    }

    @Test
    void backMovesToTheBackServer() {
        run("join alice eventserver");
        assertEquals(Arrays.asList("alice -> mainserver"), run("alice event back"));
    }

    @Test
    void startBroadcastsTheNamedEvent() {
        run("join mod mainserver core.moderator");
        // The words after start become %event% joined by spaces, and & codes turn into § codes, so
        // "Summer &6Cup" prints as "Summer §6Cup".
        assertEquals(Arrays.asList("[broadcast] §f§4---- [ Event Summer §6Cup ] ----", "[broadcast] §f§4Has started join via /event"),
                run("mod event start Summer &6Cup"));
    }

    @Test
    void stopSendsEveryPlayerOnTheEventServerBack() {
        run("join lead mainserver core.eventleitung", "join alice eventserver", "join bob eventserver", "join carol mainserver",
                "lead event start Summer Cup");
        assertEquals(Arrays.asList("[broadcast] §f§4---- [ Event Summer Cup ] ----", "[broadcast] §f§4The event has ended! Thank you!",
                "alice -> mainserver", "[alice] §f§3The event is over, you've been sent back!",
                "bob -> mainserver", "[bob] §f§3The event is over, you've been sent back!"),
                run("lead event stop"));
    }

    @Test
    void helpShowsStartAndStopOnlyToCreators() {
        run("join alice mainserver", "join mod mainserver core.moderator");
        // Only mod holds a creation permission, so only mod sees start and stop in the usage line.
        assertEquals(Arrays.asList("[mod] §f§c/event [back|start|stop] (eventName...)"), run("mod event help"));
        assertEquals(Arrays.asList("[alice] §f§c/event [back]"), run("alice event help"));
    }

    @Test
    void configEditsTakeEffectAtTheNextCommand() throws IOException {
        // host's events.host counts for nothing until the edit of EVENT_CREATION_PERMISSIONS
        // below, which also takes the right to start away from mod's core.moderator.
        run("join alice mainserver", "join mod mainserver core.moderator", "join host mainserver events.host");
        edit("EVENT_SERVER_NAME", "arena");
        edit("EVENT_START_MESSAGE", Arrays.asList("&a%event% opens"));
        edit("EVENT_CREATION_PERMISSIONS", Arrays.asList("events.host"));
        edit("ERROR.LACK_OF_PERMISSIONS", "&eHosts only");
        assertEquals(Arrays.asList("[mod] §f§eHosts only"), run("mod event start Cup"));
        assertEquals(Arrays.asList("[broadcast] §f§aCup opens"), run("host event start Cup"));
        assertEquals(Arrays.asList("alice -> arena"), run("alice event"));
    }

    @Test
    void refusals() {
        run("join alice mainserver", "join mod mainserver core.moderator");
        assertEquals(Arrays.asList("[alice] §f§cThere is no event active!"), run("alice event"));
        assertEquals(Arrays.asList("[mod] §f§cThere is no event active!"), run("mod event stop"));
        assertEquals(Arrays.asList("[alice] §f§cYou do not have enough rights to perform this!"), run("alice event start Cup"));
        assertEquals(Arrays.asList("[mod] §f§c/event start [name...]"), run("mod event start"));
        run("mod event start Cup");
        assertEquals(Arrays.asList("[mod] §f§cThere is already an event active!"), run("mod event start Cup"));
        assertEquals(Arrays.asList("[alice] §f§cYou do not have enough rights to perform this!"), run("alice event stop"));
        assertEquals(Arrays.asList("[console] §f§cYou are not a player!"), run("console event"));
        assertEquals(Arrays.asList("[console] §f§cYou are not a player!"), run("console event back"));
    }

    @Test
    void serverNamesAndSubcommandsIgnoreCase() throws IOException {
        // The edited names differ from the proxy's server names only in case, yet alice on
        // eventserver still counts as already on the event server, and Back finds mainserver.
        edit("EVENT_SERVER_NAME", "EventServer");
        edit("EVENT_BACK_SERVER_NAME", "MainServer");
        run("join alice eventserver", "console event START Cup");
        assertEquals(Arrays.asList("[alice] §f§cYou are already on the event server!"), run("alice event"));
        assertEquals(Arrays.asList("alice -> mainserver"), run("alice event Back"));
        assertEquals(Arrays.asList("[alice] §f§cYou are already on the Main-Server!"), run("alice event BACK"));
    }
}
