// Stand-in for the BungeeCord proxy, which no registry we reach serves. It is not the proxy: it
// loads the plug-ins in plugins/ with the API's own PluginManager, holds backend servers and
// players in memory, and prints what senders are told, what is broadcast and where players move.
// Members that neither the plug-in nor the PluginManager call throw UnsupportedOperationException.

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {
    /** Every line printed so far, for the tests to read. */
    public final List<String> printed = new ArrayList<>();

    private final Logger logger = Logger.getLogger("StandInProxy");
    private final PluginManager pluginManager = new PluginManager(this);
    private final Map<String, ServerInfo> servers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final Map<String, ServerInfo> playerServers = new HashMap<>();
    private final CommandSender console = sender(CommandSender.class, "console", null);
    /**
     * Only isLogCommands answers, always false, so the PluginManager does not log dispatched
     * commands; BungeeCord reads this from its config file, and every other ProxyConfig getter
     * here throws.
     */
    private final ProxyConfig config = answer(ProxyConfig.class, (method, args) -> {
        if (method.equals("isLogCommands"))
            return false;
        throw new UnsupportedOperationException(method);
    });

    /** Starts the proxy with these backend servers and enables the plug-ins in plugins/. */
    public static StandInProxy start(String... serverNames) {
        StandInProxy proxy = new StandInProxy();
        ProxyServer.setInstance(proxy);
        for (String name : serverNames)
            proxy.servers.put(name, proxy.server(name));
        proxy.getPluginsFolder().mkdirs();
        proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        return proxy;
    }

    /** Arguments: the backend servers' names. Standard input: one command a line, see run. */
    public static void main(String[] args) throws Exception {
        StandInProxy proxy = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine())
            proxy.run(line);
    }

    /**
     * "join <player> <server> [permission...]" connects a player; "<sender> <command line>", where
     * sender is "console" or a joined player's name, dispatches the line as a typed command.
     */
    public void run(String line) {
        line = line.trim();
        String[] words = line.split(" +");
        if (words[0].equals("join") && words.length > 2) {
            ServerInfo server = getServerInfo(words[2]);
            if (server == null) {
                print("unknown server: " + words[2]);
                return;
            }
            List<String> permissions = Arrays.asList(words).subList(3, words.length);
            players.put(words[1], sender(ProxiedPlayer.class, words[1], permissions));
            playerServers.put(words[1], server);
        } else if (words.length > 1) {
            CommandSender sender = words[0].equals("console") ? console : players.get(words[0]);
            if (sender == null)
                print("unknown sender: " + words[0]);
            else
                pluginManager.dispatchCommand(sender, line.substring(words[0].length()).trim());
        }
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    private interface Answer {
        Object call(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T answer(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answer.call(method.getName(), args));
    }

    /** A player, or the console when permissions is null: the console holds every permission. */
    private <T extends CommandSender> T sender(Class<T> type, String name, List<String> permissions) {
        return answer(type, (method, args) -> {
            switch (method) {
                case "getName":
                    return name;
                case "hasPermission":
                    return permissions == null || permissions.contains(args[0]);
                case "sendMessage":
                    print("[" + name + "] " + text(args[args.length - 1]));
                    return null;
                case "getServer":
                    return answer(Server.class, (serverMethod, serverArgs) -> {
                        if (serverMethod.equals("getInfo"))
                            return playerServers.get(name);
                        throw new UnsupportedOperationException(serverMethod);
                    });
                // Switches the player's server at once and prints the move, so getServer reports
                // the target as soon as connect returns; on BungeeCord connecting is asynchronous
                // and the player's server changes only when the switch completes.
                case "connect":
                    ServerInfo target = (ServerInfo) args[0];
                    playerServers.put(name, target);
                    print(name + " -> " + target.getName());
                    return null;
                default:
                    throw new UnsupportedOperationException(method);
            }
        });
    }

    private ServerInfo server(String name) {
        return answer(ServerInfo.class, (method, args) -> {
            switch (method) {
                case "getName":
                    return name;
                case "getPlayers":
                    return players.values().stream()
                            .filter(player -> playerServers.get(player.getName()).getName().equals(name))
                            .collect(Collectors.toList());
                default:
                    throw new UnsupportedOperationException(method);
            }
        });
    }

    private static String text(Object message) {
        if (message instanceof BaseComponent[])
            return BaseComponent.toLegacyText((BaseComponent[]) message);
        if (message instanceof BaseComponent)
            return ((BaseComponent) message).toLegacyText();
        return String.valueOf(message);
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public String getTranslation(String name, Object... args) {
        return name;
    }

    @Override
    public void broadcast(String message) {
        print("[broadcast] " + message);
    }

    @Override
    public void broadcast(BaseComponent... message) {
        print("[broadcast] " + text(message));
    }

    @Override
    public void broadcast(BaseComponent message) {
        print("[broadcast] " + text(message));
    }

    @Override public String getName() { throw new UnsupportedOperationException(); }
    @Override public String getVersion() { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> getPlayers() { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(String name) { throw new UnsupportedOperationException(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
    @Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
    @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
    @Override public void stop() { throw new UnsupportedOperationException(); }
    @Override public void stop(String reason) { throw new UnsupportedOperationException(); }
    @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
    @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
    @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
    @Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
