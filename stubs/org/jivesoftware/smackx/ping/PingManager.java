/*
 * Stand-in for asmack's XEP-0199 PingManager, written over Smack 3.2.1 (which has none). One
 * manager per connection: it announces urn:xmpp:ping through service discovery, answers the
 * server's pings with a Pong (at most one per pingMinimumInterval unless flood protection is
 * disabled), and while the connection is authenticated pings the server every pingInterval
 * seconds; when a ping and its retries get no answer, the PingFailedListeners are told. A
 * manual pingMyServer() that gets no answer tells them too.
 */
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.packet.Pong;
import org.jivesoftware.smackx.ping.provider.PingProvider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class PingManager {

    public static final String NAMESPACE = "urn:xmpp:ping";
    public static final String ELEMENT = "ping";

    /** Pings the periodic task sends before it gives up, and the pause between them. */
    private static final int PING_TRIES = 3;
    private static final long PING_RETRY_DELAY = 3000;

    private static final Map<Connection, PingManager> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<Connection, PingManager>());

    /** Seconds between the server pings of managers created from now on. */
    private static volatile int defaultPingInterval = 30 * 60;

    private static final ScheduledExecutorService SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "Smack Ping Task");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    static {
        ProviderManager.getInstance().addIQProvider(ELEMENT, NAMESPACE, new PingProvider());
        Connection.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(Connection connection) {
                getInstanceFor(connection);
            }
        });
    }

    private final Connection connection;
    private final Set<PingFailedListener> pingFailedListeners =
            new CopyOnWriteArraySet<PingFailedListener>();
    private volatile int pingInterval = defaultPingInterval;
    private volatile long pingMinDelta = 100;
    private volatile long lastPingStamp = 0;
    private volatile long lastSuccessfulPing = -1;
    private ScheduledFuture<?> periodicPingTask;

    private PingManager(Connection connection) {
        this.connection = connection;
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
        if (sdm == null) {
            sdm = new ServiceDiscoveryManager(connection);
        }
        sdm.addFeature(NAMESPACE);

        // answer the server's pings
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (pingMinDelta > 0) {
                    long now = System.currentTimeMillis();
                    long delta = now - lastPingStamp;
                    lastPingStamp = now;
                    if (delta < pingMinDelta) {
                        return;
                    }
                }
                PingManager.this.connection.sendPacket(new Pong(packet));
            }
        }, new AndFilter(new PacketTypeFilter(Ping.class), new IQTypeFilter(IQ.Type.GET)));

        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionClosed() {
                stopPingServerTask();
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                stopPingServerTask();
            }

            @Override
            public void reconnectingIn(int seconds) {
            }

            @Override
            public void reconnectionSuccessful() {
                maybeSchedulePingServerTask();
            }

            @Override
            public void reconnectionFailed(Exception e) {
            }
        });
        maybeSchedulePingServerTask();
    }

    public static PingManager getInstanceFor(Connection connection) {
        synchronized (INSTANCES) {
            PingManager manager = INSTANCES.get(connection);
            if (manager == null) {
                manager = new PingManager(connection);
                INSTANCES.put(connection, manager);
            }
            return manager;
        }
    }

    /** Seconds between server pings for managers created later (asmack kept it in SmackConfiguration). */
    public static void setDefaultPingInterval(int seconds) {
        defaultPingInterval = seconds;
    }

    public static int getDefaultPingInterval() {
        return defaultPingInterval;
    }

    /** Seconds between server pings; 0 or less stops them. */
    public void setPingIntervall(int pingInterval) {
        this.pingInterval = pingInterval;
        stopPingServerTask();
        maybeSchedulePingServerTask();
    }

    public int getPingIntervall() {
        return pingInterval;
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        if (listener != null) {
            pingFailedListeners.add(listener);
        }
    }

    public void unregisterPingFailedListener(PingFailedListener listener) {
        pingFailedListeners.remove(listener);
    }

    /** Answer every ping from the server, however close together. */
    public void disablePingFloodProtection() {
        pingMinDelta = -1;
    }

    /** The least time, in ms, between two server pings that get an answer. */
    public void setPingMinimumInterval(long ms) {
        pingMinDelta = ms;
    }

    public long getPingMinimumInterval() {
        return pingMinDelta;
    }

    /**
     * Pings jid and waits up to pingTimeout ms. Returns the reply (a result, or an error, which
     * still shows the entity is there), or null without one or when not signed in.
     */
    public IQ ping(String jid, long pingTimeout) {
        if (!connection.isConnected() || !connection.isAuthenticated()) {
            return null;
        }
        Ping ping = new Ping(connection.getUser(), jid);
        // the reply: a result or an error with the ping's id (not the ping itself, which comes
        // back when an entity pings its own JID)
        PacketCollector collector = connection.createPacketCollector(new AndFilter(
                new PacketIDFilter(ping.getPacketID()),
                new OrFilter(new IQTypeFilter(IQ.Type.RESULT), new IQTypeFilter(IQ.Type.ERROR))));
        try {
            connection.sendPacket(ping);
            return (IQ) collector.nextResult(pingTimeout);
        } catch (RuntimeException e) {
            return null;
        } finally {
            collector.cancel();
        }
    }

    public IQ ping(String jid) {
        return ping(jid, SmackConfiguration.getPacketReplyTimeout());
    }

    /** True when jid answered with a result. */
    public boolean pingEntity(String jid, long pingTimeout) {
        IQ result = ping(jid, pingTimeout);
        return result != null && result.getType() == IQ.Type.RESULT;
    }

    public boolean pingEntity(String jid) {
        return pingEntity(jid, SmackConfiguration.getPacketReplyTimeout());
    }

    /** Pings the server; without an answer the PingFailedListeners are told and false returned. */
    public boolean pingMyServer(long pingTimeout) {
        if (pingServer(pingTimeout)) {
            return true;
        }
        notifyPingFailed();
        return false;
    }

    public boolean pingMyServer() {
        return pingMyServer(SmackConfiguration.getPacketReplyTimeout());
    }

    /** Whether jid announces XEP-0199 through service discovery. */
    public boolean isPingSupported(String jid) {
        try {
            return ServiceDiscoveryManager.getInstanceFor(connection).discoverInfo(jid)
                    .containsFeature(NAMESPACE);
        } catch (Exception e) {
            return false;
        }
    }

    /** When the server last answered a ping (ms since the epoch), or -1. */
    public long getLastSuccessfulPing() {
        return lastSuccessfulPing;
    }

    private boolean pingServer(long pingTimeout) {
        IQ result = ping(connection.getServiceName(), pingTimeout);
        if (result == null) {
            return false;
        }
        lastSuccessfulPing = System.currentTimeMillis();
        return true;
    }

    private void notifyPingFailed() {
        for (PingFailedListener listener : pingFailedListeners) {
            listener.pingFailed();
        }
    }

    private synchronized void maybeSchedulePingServerTask() {
        if (periodicPingTask != null || pingInterval <= 0) {
            return;
        }
        periodicPingTask = SCHEDULER.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                pingServerPeriodically();
            }
        }, pingInterval, pingInterval, TimeUnit.SECONDS);
    }

    private synchronized void stopPingServerTask() {
        if (periodicPingTask != null) {
            periodicPingTask.cancel(false);
            periodicPingTask = null;
        }
    }

    private void pingServerPeriodically() {
        if (!connection.isAuthenticated()) {
            // not signed in (yet or any more): nothing to check this round
            return;
        }
        for (int i = 0; i < PING_TRIES; i++) {
            if (i > 0) {
                try {
                    Thread.sleep(PING_RETRY_DELAY);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (pingServer(SmackConfiguration.getPacketReplyTimeout())) {
                return;
            }
        }
        stopPingServerTask();
        notifyPingFailed();
    }
}
