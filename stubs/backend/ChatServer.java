/*
 * Backend stand-in for running and testing the app here (not the product's server): the chat
 * server, Debian's prosody run on loopback as the current user, from a config written into a
 * temporary folder (its own data, pid file and a free port; plain sign-in without TLS, which is
 * what Smack 3.2.1 can do). Accounts live in prosody's own store, made with prosodyctl.
 *
 * What the app expects of its chat server, and prosody alone does not do, is done by a small
 * prosody module written next to the config (MODULE below): every chat message a client sends
 * (one with a body and the "id" property the app gives it) gets the two marks the app reads,
 * <cb xmlns="{message id}"/> and <st xmlns="{server time, UTC}"/>, and the sender gets an empty
 * message with the same marks (the server took it: the app marks it sent). Each such message is
 * also reported to the backend (ChatModule keeps the history the app syncs from).
 *
 * Using it:
 *     ChatServer chat = ChatServer.start(backend.baseUrl());  // sets clover.xmpp.host/port
 *     chat.register(userId);   // the account of a user (ChatModule does it for every user)
 * start() answers the running server if there is one. prosody and prosodyctl must be on the
 * PATH (Debian package prosody); available() says whether they are.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public class ChatServer {

    /** The app's chat domain (XmppConnectTool.DEFAULT_XMPP_SERVERNAME). */
    public static final String DOMAIN = "xmpp-server.example";
    /** The password every user's chat account has (XmppConnectTool.DEFAULT_XMPP_PSW). */
    public static final String PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";
    /** The domain of the group service: group messages go to groupnull@GROUP_DOMAIN. */
    public static final String GROUP_DOMAIN = "iphone-feedback";
    public static final String GROUP_USER = "groupnull";

    private static ChatServer running;

    private final Path dir;
    private final int port;
    private final Process process;
    private final Set<String> accounts = ConcurrentHashMap.newKeySet();

    private ChatServer(Path dir, int port, Process process) {
        this.dir = dir;
        this.port = port;
        this.process = process;
    }

    /** Whether prosody is installed here. */
    public static boolean available() {
        return new File("/usr/bin/prosody").canExecute() || onPath("prosody");
    }

    private static boolean onPath(String name) {
        String path = System.getenv("PATH");
        if (path == null)
            return false;
        for (String d : path.split(File.pathSeparator)) {
            if (new File(d, name).canExecute())
                return true;
        }
        return false;
    }

    /** The running chat server, or null. */
    public static synchronized ChatServer running() {
        return running != null && running.process.isAlive() ? running : null;
    }

    /**
     * Starts prosody on 127.0.0.1 and a free port (or answers the one running) and points the app
     * at it (system properties clover.xmpp.host and clover.xmpp.port). recordUrl: the backend's
     * base URL the server reports messages to, or null.
     */
    public static synchronized ChatServer start(String recordUrl) throws IOException {
        if (running() != null)
            return running;
        Path dir = Files.createTempDirectory("clover-chat");
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        Files.createDirectories(dir.resolve("data"));
        Files.createDirectories(dir.resolve("modules"));
        Files.write(dir.resolve("modules/mod_clover_chat.lua"), MODULE.getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("prosody.cfg.lua"), config(dir, port, recordUrl).getBytes(StandardCharsets.UTF_8));
        ProcessBuilder pb = new ProcessBuilder("prosody", "--config", dir.resolve("prosody.cfg.lua").toString(), "-F");
        pb.redirectErrorStream(true);
        pb.redirectOutput(dir.resolve("prosody.out").toFile());
        Process process = pb.start();
        ChatServer server = new ChatServer(dir, port, process);
        server.awaitPort();
        server.registerAccount(GROUP_USER, GROUP_DOMAIN, PASSWORD);
        System.setProperty("clover.xmpp.host", "127.0.0.1");
        System.setProperty("clover.xmpp.port", String.valueOf(port));
        running = server;
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "chat-server-stop"));
        return server;
    }

    private static String config(Path dir, int port, String recordUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append("-- written by backend.ChatServer\n");
        sb.append("run_as_root = true\n");
        sb.append("pidfile = ").append(lua(dir.resolve("prosody.pid").toString())).append("\n");
        sb.append("data_path = ").append(lua(dir.resolve("data").toString())).append("\n");
        sb.append("plugin_paths = { ").append(lua(dir.resolve("modules").toString())).append(" }\n");
        sb.append("modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"ping\"; \"offline\"; \"clover_chat\" }\n");
        sb.append("modules_disabled = { \"s2s\"; \"tls\" }\n");
        sb.append("c2s_ports = { ").append(port).append(" }\n");
        sb.append("c2s_interfaces = { \"127.0.0.1\" }\n");
        sb.append("c2s_direct_tls_ports = { }\nlegacy_ssl_ports = { }\ns2s_ports = { }\n");
        sb.append("http_ports = { }\nhttps_ports = { }\n");
        sb.append("authentication = \"internal_plain\"\n");
        sb.append("c2s_require_encryption = false\n");
        sb.append("allow_unencrypted_plain_auth = true\n");
        sb.append("limits = { c2s = { rate = \"1mb/s\" } }\n");
        if (recordUrl != null)
            sb.append("clover_record_url = ").append(lua(recordUrl + "chatserver/record")).append("\n");
        sb.append("log = { info = ").append(lua(dir.resolve("prosody.log").toString())).append(" }\n");
        sb.append("VirtualHost ").append(lua(DOMAIN)).append("\n");
        sb.append("VirtualHost ").append(lua(GROUP_DOMAIN)).append("\n");
        return sb.toString();
    }

    private static String lua(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void awaitPort() throws IOException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (!process.isAlive())
                throw new IOException("prosody ended: " + log());
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (IOException e) {
                sleep(50);
            }
        }
        stop();
        throw new IOException("prosody did not open port " + port + ": " + log());
    }

    private String log() {
        try {
            return new String(Files.readAllBytes(dir.resolve("prosody.out")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return port;
    }

    /** The chat account of a user of the backend: the user's id, with the app's password. */
    public void register(String userId) throws IOException {
        registerAccount(userId, DOMAIN, PASSWORD);
    }

    public boolean isRegistered(String userId) {
        return accounts.contains(userId + "@" + DOMAIN);
    }

    private void registerAccount(String user, String domain, String password) throws IOException {
        String jid = user + "@" + domain;
        if (accounts.contains(jid))
            return;
        prosodyctl("register", user, domain, password);
        accounts.add(jid);
    }

    private void prosodyctl(String... args) throws IOException {
        List<String> command = new java.util.ArrayList<String>(Arrays.asList("prosodyctl", "--config",
                dir.resolve("prosody.cfg.lua").toString()));
        command.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        String out;
        try (InputStream in = p.getInputStream()) {
            out = new String(readAll(in), StandardCharsets.UTF_8);
        }
        try {
            if (!p.waitFor(20, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                throw new IOException("prosodyctl " + String.join(" ", args) + " did not end");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        if (p.exitValue() != 0)
            throw new IOException("prosodyctl " + String.join(" ", args) + ": " + out);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** Stops prosody and removes its folder. */
    public void stop() {
        synchronized (ChatServer.class) {
            if (running == this)
                running = null;
        }
        if (process.isAlive()) {
            process.destroy();
            try {
                if (!process.waitFor(5, TimeUnit.SECONDS))
                    process.destroyForcibly();
            } catch (InterruptedException e) {
                process.destroyForcibly();
            }
        }
        try (Stream<Path> files = Files.walk(dir)) {
            List<Path> all = new java.util.ArrayList<Path>();
            files.forEach(all::add);
            all.sort(Comparator.reverseOrder());
            for (Path p : all)
                Files.deleteIfExists(p);
        } catch (IOException ignored) {
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The prosody module (mod_clover_chat.lua); see the top of this file. */
    static final String MODULE = String.join("\n", Arrays.asList(
            "-- Written by backend.ChatServer: the marks the app's chat server puts on messages.",
            "local st = require \"util.stanza\";",
            "local json = require \"util.json\";",
            "local http = require \"net.http\";",
            "local now = require \"util.time\".now;",
            "local PROPS = \"http://www.jivesoftware.com/xmlns/xmpp/properties\";",
            "local record_url = module:get_option_string(\"clover_record_url\");",
            "",
            "local function property(stanza, name)",
            "  local props = stanza:get_child(\"properties\", PROPS);",
            "  if not props then return nil; end",
            "  for p in props:childtags(\"property\") do",
            "    if p:get_child_text(\"name\") == name then return p:get_child_text(\"value\"); end",
            "  end",
            "end",
            "",
            "local function has_tag(stanza, name)",
            "  for _, tag in ipairs(stanza.tags) do",
            "    if tag.name == name then return true; end",
            "  end",
            "  return false;",
            "end",
            "",
            "local function stamp_time()",
            "  local t = now();",
            "  local s = math.floor(t);",
            "  return os.date(\"!%Y-%m-%dT%H:%M:%S\", s) .. string.format(\".%03dZ\", math.floor((t - s) * 1000));",
            "end",
            "",
            "local function on_message(event)",
            "  local origin, stanza = event.origin, event.stanza;",
            "  if stanza.attr.type == \"error\" or not stanza:get_child(\"body\") then return; end",
            "  if has_tag(stanza, \"cb\") then return; end",
            "  local id = property(stanza, \"id\");",
            "  if not id then return; end",
            "  local time = stamp_time();",
            "  stanza:tag(\"cb\", { xmlns = id }):up();",
            "  stanza:tag(\"st\", { xmlns = time }):up();",
            "  if origin and origin.send and origin.full_jid then",
            "    origin.send(st.message({ to = origin.full_jid, from = module.host, type = \"chat\" })",
            "      :tag(\"cb\", { xmlns = id }):up():tag(\"st\", { xmlns = time }):up());",
            "  end",
            "  if record_url then",
            "    local from = origin and origin.username and (origin.username .. \"@\" .. origin.host) or stanza.attr.from;",
            "    http.request(record_url, {",
            "      method = \"POST\";",
            "      headers = { [\"Content-Type\"] = \"application/json\" };",
            "      body = json.encode({ id = id; from = from; to = stanza.attr.to; body = stanza:get_child_text(\"body\"); time = math.floor(now() * 1000) });",
            "    }, function() end);",
            "  end",
            "end",
            "",
            "module:hook(\"pre-message/bare\", on_message, 10);",
            "module:hook(\"pre-message/full\", on_message, 10);",
            ""));
}
