/*
 * Backend stand-in for running and testing the app here (not the product's server): a small
 * HTTP server on loopback that answers the JSON calls the app makes under services/lexin/...,
 * with its data in memory (Store).
 *
 * Pointing the app at it: the app reads its host from the system property "clover.server"
 * (cn.com.belterix.clover.common.BeanFactoryProxy), e.g.
 *     Backend backend = new Backend();
 *     backend.start(0);
 *     System.setProperty("clover.server", backend.baseUrl());   // before the app's first call
 *
 * Data: Backend.store() is the one in-memory store the modules share (users, schools, classes,
 * captchas and messages "sent", files, and named tables a module may keep). start() adds no
 * data; a test adds what it needs (Backend.store().addUser(...)) and Backend.store().reset()
 * empties it.
 *
 * Demo seed (seedDemo(), used by main() and meant for the start command only; tests should not
 * rely on it):
 *     school  "Clover Demo School", invite code DEMO01, open to registration
 *     class   "Grade 3 Class 1" in it
 *     teacher login "teacher" / password "teacher123", mobile 13800000001,
 *             email teacher@demo.example, name 王老师, head teacher of the class
 *     student login "student" / password "student123", name 李小明, in the class,
 *             parent bind code 100001
 *     parent  login "parent"  / password "parent123",  mobile 13800000003, name 李爸爸,
 *             father (relation 1) of the student
 * Ids are generated, so read them from the store (store().userByUsername("teacher").id).
 *
 * Running it on its own: java -cp <classes>:<gson.jar> backend.Backend [port]   (default 8080;
 * seeds the demo data and prints the base URL).
 *
 * Adding a module: write backend.XxxModule implements Module (its routes in register()) and add
 * one line to MODULES below.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** The modules, one line each. */
    private static List<Module> modules() {
        return Arrays.<Module>asList(
                new AccountModule(),
                new StartModule(),
                new ContactsModule(),
                new ClassesModule(),
                new FeedModule(),
                new ChatModule(),
                new StudyModule(),
                new ServicesModule()
        );
    }

    /** Prefix of the app's API paths: httpUtils.getHost() + "services/lexin". */
    public static final String API = "/services/lexin";

    /** Gson used for every answer and JSON body (nulls left out). */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final Store STORE = new Store();

    /** The in-memory store shared by all modules (and by every Backend in this JVM). */
    public static Store store() {
        return STORE;
    }

    private static class Route {
        final String method;   // null: any method
        final Pattern pattern;
        final List<String> names;
        final boolean namedGroups;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, boolean namedGroups, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.namedGroups = namedGroups;
            this.handler = handler;
        }
    }

    private static final Pattern GROUP_NAME = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");

    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer server;
    private ExecutorService executor;

    public Backend() {
        for (Module module : modules()) {
            module.register(this);
        }
        get("/vfs/{path...}", new Handler() {
            @Override
            public void handle(Call call) throws Exception {
                Store.StoredFile file = store().file(call.pathParam("path"));
                if (file == null) {
                    call.notFound();
                } else {
                    call.file(file.data, file.contentType);
                }
            }
        });
    }

    // ---------------------------------------------------------------- routes

    /**
     * Adds a route. method is "GET", "POST"... or null for any. pattern is either a path with
     * {name} segments ({name...} takes the rest of the path), e.g.
     * "/services/lexin/user/{uid}/update/password", or, starting with "^", a regular expression
     * over the path whose named groups are the path parameters. Paths are matched with "//"
     * folded and without the trailing "/". The first route added that matches wins.
     */
    public void route(String method, String pattern, Handler handler) {
        List<String> names = new ArrayList<String>();
        String regex;
        if (pattern.startsWith("^")) {
            regex = pattern;
            Matcher m = GROUP_NAME.matcher(pattern);
            while (m.find()) {
                names.add(m.group(1));
            }
        } else {
            StringBuilder sb = new StringBuilder("^");
            for (String segment : normalize(pattern).split("/")) {
                if (segment.isEmpty())
                    continue;
                sb.append('/');
                if (segment.startsWith("{") && segment.endsWith("...}")) {
                    names.add(segment.substring(1, segment.length() - 4));
                    sb.append("(.+)");
                } else if (segment.startsWith("{") && segment.endsWith("}")) {
                    names.add(segment.substring(1, segment.length() - 1));
                    sb.append("([^/]+)");
                } else {
                    sb.append(Pattern.quote(segment));
                }
            }
            if (sb.length() == 1)
                sb.append('/');
            regex = sb.append('$').toString();
        }
        String m = method == null ? null : method.toUpperCase(Locale.ROOT);
        routes.add(new Route(m, Pattern.compile(regex), names, pattern.startsWith("^"), handler));
    }

    public void get(String pattern, Handler handler) {
        route("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        route("POST", pattern, handler);
    }

    public void any(String pattern, Handler handler) {
        route(null, pattern, handler);
    }

    private static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/"))
            p = "/" + p;
        while (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    // ---------------------------------------------------------------- server

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public synchronized void start(int port) throws IOException {
        if (server != null)
            throw new IllegalStateException("already started on " + baseUrl());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized int port() {
        if (server == null)
            throw new IllegalStateException("not started");
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value for the clover.server property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = normalize(exchange.getRequestURI().getPath());
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        Call call = null;
        try {
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches())
                    continue;
                pathKnown = true;
                if (route.method != null && !route.method.equals(method)
                        && !("HEAD".equals(method) && "GET".equals(route.method)))
                    continue;
                Map<String, String> pathParams = new LinkedHashMap<String, String>();
                for (int i = 0; i < route.names.size(); i++) {
                    String name = route.names.get(i);
                    pathParams.put(name, route.namedGroups ? m.group(name) : m.group(i + 1));
                }
                call = new Call(exchange, path, pathParams);
                route.handler.handle(call);
                if (!call.answered())
                    call.status(204);
                return;
            }
            call = new Call(exchange, path, new LinkedHashMap<String, String>());
            if (pathKnown)
                call.json(405, fail("method not allowed: " + method + " " + path));
            else
                call.notFound();
        } catch (Throwable e) {
            System.err.println("backend: " + method + " " + path + ": " + e);
            e.printStackTrace();
            if (call == null || !call.answered()) {
                try {
                    if (call == null)
                        call = new Call(exchange, path, new LinkedHashMap<String, String>());
                    call.json(500, fail(String.valueOf(e)));
                } catch (Throwable ignored) {
                    exchange.close();
                }
            }
        }
    }

    // ---------------------------------------------------------------- replies

    /** A JSON object from name, value pairs, e.g. map("success", true, "list", list). */
    public static Map<String, Object> map(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            map.put(String.valueOf(nameValues[i]), nameValues[i + 1]);
        }
        return map;
    }

    /** {"success":true} (MsgResult / Result). */
    public static Map<String, Object> ok() {
        return map("success", true);
    }

    /**
     * {"success":false,"msg":m,"message":m}: the app's MsgResult reads msg, Result and the DTOs
     * read message, so a failure carries both.
     */
    public static Map<String, Object> fail(String message) {
        return map("success", false, "msg", message, "message", message);
    }

    // ---------------------------------------------------------------- demo

    /** Adds the demo data described at the top of this file (for the start command). */
    public static void seedDemo() {
        Store s = store();
        synchronized (s) {
            if (s.userByUsername("teacher") != null)
                return;
            School school = s.addSchool("Clover Demo School");
            school.inviteCode = "DEMO01";
            SchoolClass klass = s.addClass(school.id, "Grade 3 Class 1");

            User teacher = s.addUser("teacher", "teacher", "teacher123", "王老师");
            teacher.mobile = "13800000001";
            teacher.email = "teacher@demo.example";
            teacher.schoolId = school.id;
            teacher.director = true;
            teacher.classIds.add(klass.id);
            klass.headTeacherId = teacher.id;

            User student = s.addUser("student", "student", "student123", "李小明");
            student.schoolId = school.id;
            student.classIds.add(klass.id);
            student.bindCode = "100001";

            User parent = s.addUser("parent", "parent", "parent123", "李爸爸");
            parent.mobile = "13800000003";
            parent.schoolId = school.id;
            parent.classIds.add(klass.id);
            parent.childId = student.id;
            parent.relation = 1;
        }
        ClassesModule.seedDemo();
    }

    /** Starts on the port given (default 8080) with the demo data and prints the base URL. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        seedDemo();
        Backend backend = new Backend();
        backend.start(port);
        System.out.println(backend.baseUrl());
    }
}
