/*
 * Handles the /event proxy command. With no arguments it sends a player to the configured event
 * server while an event is running. With a subcommand it dispatches to back, start or stop, and
 * falls back to usage text. The state lives in ConfigHandler's static eventActive and eventName
 * fields, which start sets and stop clears, so the bare command only works between a start and a
 * stop. Server names, broadcast lines, permissions and message text are read from ConfigHandler on
 * each use.
 */
package de.calralin.bevent.commands;

import de.calralin.bevent.configuration.ConfigHandler;
import de.calralin.bevent.model.ErrorMessage;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class EventCommand extends Command {
    public EventCommand(String name, String permission, String... aliases) {
        super(name, permission, aliases);
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {
        // The bare command checks three things in order: an event is active, the sender is a
        // player, and the player is not already on the event server.
        if (args.length == 0) {
            if (ConfigHandler.eventActive) {
                if (commandSender instanceof ProxiedPlayer) {
                    ProxiedPlayer player = (ProxiedPlayer) commandSender;
                    // Server names compare case-insensitively, so a configured EventServer matches
                    // a current server named eventserver.
                    if (!player.getServer().getInfo().getName().equalsIgnoreCase(ConfigHandler.getEventServerName())) {
                        ServerInfo target = ProxyServer.getInstance().getServerInfo(ConfigHandler.getEventServerName());
                        player.connect(target);
                    } else {
                        commandSender.sendMessage(new TextComponent(ErrorMessage.ALREADY_ON_EVENT_SERVER.getMsg()));
                    }
                } else {
                    commandSender.sendMessage(new TextComponent(ErrorMessage.NOT_A_PLAYER.getMsg()));
                }
            } else {
                commandSender.sendMessage(new TextComponent(ErrorMessage.NO_EVENT_ACTIVE.getMsg()));
            }
        } else {
            // Subcommand names are lowercased, so START and Start route the same way; extra
            // arguments only matter to start.
            switch (args[0].toLowerCase()) {
                case "back":
                    backCommand(commandSender);
                    break;
                case "start":
                    startCommand(commandSender, args);
                    break;
                case "stop":
                    stopCommand(commandSender);
                    break;
                // Any unknown subcommand prints usage, and the text differs by whether the sender
                // may create events.
                default:
                    printHelp(commandSender);
                    break;
            }
        }
    }

    private void printHelp(CommandSender commandSender) {
        if (ConfigHandler.senderHasEventCreationPermissions(commandSender)) {
            commandSender.sendMessage(new TextComponent(ChatColor.RED + "/event [back|start|stop] (eventName...)"));
        } else {
            commandSender.sendMessage(new TextComponent(ChatColor.RED + "/event [back]"));
        }
    }

    /**
     * Unlike the bare command, back works whether or not an event is active and targets the
     * configured back server.
     */
    private void backCommand(CommandSender commandSender) {
        if (commandSender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) commandSender;
            if (!player.getServer().getInfo().getName().equalsIgnoreCase(ConfigHandler.getBackServerName())) {
                ServerInfo target = ProxyServer.getInstance().getServerInfo(ConfigHandler.getBackServerName());
                player.connect(target);
            } else {
                commandSender.sendMessage(new TextComponent(ErrorMessage.ALREADY_ON_MAIN_SERVER.getMsg()));
            }
        } else {
            commandSender.sendMessage(new TextComponent(ErrorMessage.NOT_A_PLAYER.getMsg()));
        }
    }

    private void startCommand(CommandSender commandSender, String[] args) {
        if (ConfigHandler.senderHasEventCreationPermissions(commandSender)) {
            if (!ConfigHandler.eventActive) {
                // args[0] is the subcommand itself, so more than one argument means at least one
                // word of name was given; /event start alone prints usage.
                if (args.length > 1) {
                    // The name is stored before the start lines are built, because getStartMessage
                    // substitutes it for %event% in each line.
                    ConfigHandler.eventActive = true;
                    ConfigHandler.eventName = buildEventName(args);
                    for (String msg : ConfigHandler.getStartMessage()) {
                        ProxyServer.getInstance().broadcast(new TextComponent(msg));
                    }
                } else {
                    commandSender.sendMessage(new TextComponent(ChatColor.RED + "/event start [name...]"));
                }
            } else {
                commandSender.sendMessage(new TextComponent(ErrorMessage.EVENT_ALREADY_ACTIVE.getMsg()));
            }
        } else {
            commandSender.sendMessage(new TextComponent(ErrorMessage.LACK_OF_PERMISSIONS.getMsg()));
        }
    }

    private void stopCommand(CommandSender commandSender) {
        if (ConfigHandler.senderHasEventCreationPermissions(commandSender)) {
            if (ConfigHandler.eventActive) {
                // The flag is cleared but eventName is kept, so the stop lines' %event% shows the
                // name from the last start.
                ConfigHandler.eventActive = false;
                for (String msg : ConfigHandler.getStopMessage()) {
                    ProxyServer.getInstance().broadcast(new TextComponent(msg));
                }

                ServerInfo target = ProxyServer.getInstance().getServerInfo(ConfigHandler.getBackServerName());
                ServerInfo eventServer = ProxyServer.getInstance().getServerInfo(ConfigHandler.getEventServerName());
                // Every player currently on the event server is moved to the back server and told
                // why; players elsewhere only see the broadcast.
                eventServer.getPlayers().forEach(p -> {
                    p.connect(target);
                    p.sendMessage(new TextComponent(ErrorMessage.EVENT_IS_OVER_SENT_BACK.getMsg()));
                });
            } else {
                commandSender.sendMessage(new TextComponent(ErrorMessage.NO_EVENT_ACTIVE.getMsg()));
            }
        } else {
            commandSender.sendMessage(new TextComponent(ErrorMessage.LACK_OF_PERMISSIONS.getMsg()));
        }
    }

    // Joins all arguments after the subcommand with spaces, dropping the trailing one
    private String buildEventName(String[] args) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            stringBuilder.append(args[i]).append(" ");
        }
        // For example, args start Summer Cup build "Summer Cup " of length 11, and substring(0,
        // 10) gives "Summer Cup".
        return stringBuilder.toString().substring(0, stringBuilder.length() - 1);
    }
}
