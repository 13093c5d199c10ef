/*
 * Tests the plug-in end to end. Each test writes config lines, copies the built jar into a fresh
 * plugins folder and starts a Server, then drives it with console lines. It watches three outputs:
 * an IRC client sitting in #jacobirc, the server console, and the "minecraft" logger. Before each
 * test the client joins the channel; afterwards the server is stopped so the bot quits, and the
 * client disconnects. Output arrives on other threads, so checks go through await, which polls
 * until the text appears or 30 seconds pass.
 */
package cz.beldezo.jacobirc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.jibble.pircbot.PircBot;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/** Each job of the plug-in, enabled by the stand-in server from its jar, against ngircd on localhost:6667. */
public class JacobIRCTest {
    /**
     * The plug-in logs through this logger, so a handler on it sees the plug-in's enable, disable
     * and error lines.
     */
    private static final Logger MINECRAFT = Logger.getLogger("minecraft");

    /** An IRC user; what it sees, a line each: "nick: text", "private nick: text", "JOIN nick", "QUIT nick reason". */
    static class Client extends PircBot {
        /**
         * This is a StringBuffer because PircBot appends from its own thread while the test thread
         * reads.
         */
        final StringBuffer seen = new StringBuffer();
        /**
         * Overwritten on every join seen, the bot's included, so it holds the client's own mask
         * only until the bot joins.
         */
        volatile String mask;

        Client(String nick) throws Exception {
            setName(nick);
            // Removes PircBot's delay between queued lines, so the client's messages go out at
            // once.
            setMessageDelay(0);
            connect("localhost", 6667);
        }

        @Override
        protected void onMessage(String channel, String sender, String login, String hostname, String message) {
            seen.append(sender + ": " + message + "\n");
        }

        @Override
        protected void onPrivateMessage(String sender, String login, String hostname, String message) {
            seen.append("private " + sender + ": " + message + "\n");
        }

        @Override
        protected void onJoin(String channel, String sender, String login, String hostname) {
            mask = sender + "!" + login + "@" + hostname;
            seen.append("JOIN " + sender + "\n");
        }

        @Override
        protected void onQuit(String nick, String login, String hostname, String reason) {
            seen.append("QUIT " + nick + " " + reason + "\n");
        }

        /**
         * dispose ends PircBot's threads, so no client outlives its test.
         */
        void close() {
            disconnect();
            dispose();
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final StringBuffer log = new StringBuffer();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Writes one line per record as "LEVEL message", for example "SEVERE Connection
            // refused", which the tests search for.
            log.append(record.getLevel() + " " + record.getMessage() + "\n");
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private Client client;
    private Server server;

    @Before
    public void joinChannel() throws Exception {
        MINECRAFT.addHandler(handler);
        client = new Client("Tester");
        client.joinChannel("#jacobirc");
        // Waiting for its own JOIN makes sure the client is in the channel before any test starts
        // the bot.
        await(client.seen::toString, "JOIN Tester");
    }

    @After
    public void stop() throws Exception {
        // server stays null when a test fails before start. "stop" disables the plug-in, which
        // makes the bot quit IRC.
        if (server != null) {
            server.console("stop");
        }
        client.close();
        // The logger is shared by every test, so the handler has to be removed or handlers would
        // pile up.
        MINECRAFT.removeHandler(handler);
    }

    /** Starts the stand-in server in a new folder: the plug-in's jar in plugins/, these lines in its config.yml. */
    private void start(String... config) throws Exception {
        Path plugins = folder.newFolder("plugins").toPath();
        // The path of the built jar comes from the plugin.jar system property, which the test run
        // must set.
        Files.copy(Path.of(System.getProperty("plugin.jar")), plugins.resolve("JacobIRC.jar"));
        Files.createDirectories(plugins.resolve("JacobIRC"));
        // The config is written before start so that onEnable reads these lines; keys not listed
        // come from the jar's defaults.
        Files.write(configFile(), List.of(config));
        server = new Server(folder.getRoot(), new PrintStream(console, true, StandardCharsets.UTF_8));
        server.start();
    }

    private Path configFile() {
        return folder.getRoot().toPath().resolve("plugins/JacobIRC/config.yml");
    }

    private String console() {
        return console.toString(StandardCharsets.UTF_8);
    }

    private void awaitClient(String text) throws InterruptedException {
        await(client.seen::toString, text);
    }

    private static void await(Supplier<String> seen, String text) throws InterruptedException {
        // Checks every 50 ms until 30000 ms have passed, then fails showing what was seen so far.
        for (long end = System.currentTimeMillis() + 30000; !seen.get().contains(text); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("never saw \"" + text + "\" in:\n" + seen.get());
            }
        }
    }

    @Test
    public void enableWritesTheDefaultsConnectsAndIdentifies() throws Exception {
        // A second client under the nick NickServ catches the private identify message.
        Client nickServ = new Client("NickServ");
        try {
            start("RegisteredPassword: secret");
            awaitClient("JOIN JacobBot");
            await(nickServ.seen::toString, "private JacobBot: identify secret");
        } finally {
            nickServ.close();
        }
        Map<String, Object> config = new Yaml().load(Files.readString(configFile()));
        // After enabling, the file holds exactly these twelve keys: the one given is kept and
        // every default is added, with IrcPort at 6667.
        assertEquals(Set.of("BotName", "IrcServer", "IrcPort", "ChannelName", "MessageFormat", "ChatFormat", "AdminErrorMsg",
                "UserConnectMsg", "UserDisconnectMsg", "RegisteredPassword", "SendAllMessages", "IrcAdmins"), config.keySet());
        assertEquals("secret", config.get("RegisteredPassword"));
        assertEquals(6667, config.get("IrcPort"));
    }

    @Test
    public void unreachableIrcServerIsLoggedAndDisablesThePlugin() throws Exception {
        // Nothing answers on port 1, so the connection is refused, the error is logged and the
        // plug-in is disabled. The server still handles console lines afterwards.
        start("IrcPort: 1");
        assertTrue(log.toString(), log.toString().contains("SEVERE Connection refused\nINFO [JacobIRC] Disabling plugin version 2.2.0!"));
        assertFalse(log.toString().contains("Plugin enabled!"));
        assertTrue(server.console("join Alice"));
        assertTrue(console().contains("Alice joined the game"));
    }

    @Test
    public void stopQuitsWithByeAndLogsTheDisabling() throws Exception {
        start();
        awaitClient("JOIN JacobBot");
        // console returns false once the server has stopped; the bot's quit must reach the client
        // with the reason Bye!.
        assertFalse(server.console("stop"));
        awaitClient("QUIT JacobBot \"Bye!\"");
        assertTrue(log.toString().contains("INFO [JacobIRC] Disabling plugin version 2.2.0!"));
    }

    @Test
    public void playerChatGoesToTheChannel() throws Exception {
        start();
        server.console("join Alice");
        server.console("chat Alice hello there");
        awaitClient("JacobBot: [MC] Alice: hello there");
    }

    @Test
    public void joinAndQuitGoToTheChannel() throws Exception {
        start();
        server.console("join Alice");
        server.console("quit Alice");
        awaitClient("JacobBot: Alice joined the game\nJacobBot: Alice left the game\n");
    }

    @Test
    public void onlyMessagesToTheBotAreBroadcastInGame() throws Exception {
        start();
        awaitClient("JOIN JacobBot");
        server.console("join Alice");
        client.sendMessage("#jacobirc", "not for the bot");
        client.sendMessage("#jacobirc", "JacobBot: hi &aall");
        // The unaddressed line is dropped. The addressed one loses its "JacobBot: " prefix, has &
        // turned into §, and is printed once for the console and once with Alice's "[Alice] "
        // prefix.
        await(this::console, "§7[IRC] §fTester: §7hi §aall\n[Alice] §7[IRC] §fTester: §7hi §aall\n");
        assertFalse(console().contains("not for the bot"));
    }

    @Test
    public void sendAllMessagesBroadcastsEveryMessage() throws Exception {
        // With SendAllMessages on, even a line not addressed to the bot is broadcast.
        start("SendAllMessages: true");
        awaitClient("JOIN JacobBot");
        client.sendMessage("#jacobirc", "for everyone");
        await(this::console, "§7[IRC] §fTester: §7for everyone\n");
    }

    @Test
    public void adminRunsAConsoleCommand() throws Exception {
        // mask is read here, before the bot joins and overwrites it, so the admin list holds the
        // client's exact mask.
        start("IrcAdmins: ['" + client.mask + "']");
        awaitClient("JOIN JacobBot");
        client.sendMessage("#jacobirc", "!cmd jirc");
        awaitClient("JacobBot: Command sent!");
        await(this::console, "Running JacobIRC version 2.2.0");
    }

    @Test
    public void othersMayNotRunConsoleCommands() throws Exception {
        // A bare nick is not a full mask, so the client is refused and nothing runs on the
        // console.
        start("IrcAdmins: [Tester]");
        awaitClient("JOIN JacobBot");
        client.sendMessage("#jacobirc", "!cmd jirc");
        awaitClient("JacobBot: You are not an IRC admin of this server!");
        assertFalse(console().contains("Running JacobIRC"));
    }

    @Test
    public void playersVersionAndHelpAreAnswered() throws Exception {
        start();
        server.console("join Alice");
        awaitClient("JOIN JacobBot");
        client.sendMessage("#jacobirc", "!players");
        // The player list is answered from the main thread, with Alice as the only player.
        awaitClient("JacobBot: List of online players:\nJacobBot: Alice\n");
        client.sendMessage("#jacobirc", "!version");
        client.sendMessage("#jacobirc", "!help");
        awaitClient("JacobBot: Running JacobIRC version 2.2.0!");
        awaitClient("JacobBot: help - Display this help");
    }

    @Test
    public void jircShowsTheVersionAndReloadsTheConfig() throws Exception {
        start();
        awaitClient("JOIN JacobBot");
        server.console("jirc");
        assertTrue(console().contains("Running JacobIRC version 2.2.0"));
        // The file is edited on disk, and reload rereads it, so the bot gets a new nick.
        Files.writeString(configFile(), Files.readString(configFile()).replace("BotName: JacobBot", "BotName: JacobBot2"));
        server.console("jirc reload");
        // The reload shows up as the old bot quitting and the new one joining.
        awaitClient("QUIT JacobBot \"Bye!\"\nJOIN JacobBot2\n");
        assertTrue(console().contains("JacobIRC was reloaded..."));
        server.console("join Alice");
        server.console("chat Alice /jirc");
        // Players in the Server hold no permissions, so /jirc is refused.
        assertTrue(console().contains("[Alice] §4You don't have permission to do this!"));
        server.console("quit Alice");
        awaitClient("JacobBot2: Alice left the game");
        // Splitting by "Alice joined" gives two parts only when the join reached the channel
        // exactly once after the reload, not once per enable.
        assertEquals("relayed once", 2, client.seen.toString().split("Alice joined").length);
    }

    @Test
    public void ircmdSendsARawLine() throws Exception {
        start();
        awaitClient("JOIN JacobBot");
        // The words become the raw line "PRIVMSG #jacobirc :raw hello ", which the channel sees as
        // a message from the bot.
        server.console("ircmd PRIVMSG #jacobirc :raw hello");
        awaitClient("JacobBot: raw hello");
        server.console("ircmd");
        assertTrue(console().contains("/ircmd [command] [args]"));
    }
}
