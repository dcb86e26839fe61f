/*
 * Stand-in for the push server that com.telrotor.push.DealerThread talks to (the ZeroMQ endpoint
 * PushMD points at: host from ServiceUtil.PUSH_SERVER_TYPE(), port 8812). The real server can't be
 * had, so this one is a jeromq ROUTER bound on 127.0.0.1 that speaks the client's wire format:
 * one JSON text frame per message, no delimiter frame.
 *   client -> {"type":"heartbeat","device_id":..,"device_name":..,"module_id":..}
 *   server -> {"type":"heartbeat","device_id":..}                  (reply to that routing id)
 *   server -> {"type":"pushmessage","msg_id":..,"identity":{..},"payload":title,"alert":text}
 *   client -> {"message_id":..,"type":"messageReceived","identity":..,"module_id":..,"device_id":..}
 * Each heartbeat (re)maps device_id to the sender's routing id, which changes on every reconnect.
 * The socket lives on the server thread only; push/resend queue their frames for that thread.
 *
 * In-process: PushServer s = PushServer.start(8812); String id = s.push(dev, title, text);
 *             s.awaitAck(id, 5000); s.stop();     (port 0 binds a free port, see port()).
 * Standalone: java stubs.server.PushServer [port]   (default 8812), then on stdin:
 *             push <device> <title> <text...> | resend <device> <msg_id> | quit
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.zeromq.ZMQ;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public final class PushServer {

    public static final int DEFAULT_PORT = 8812;
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final ZMQ.Context ctx = ZMQ.context(1);
    private final ZMQ.Socket router = ctx.socket(ZMQ.ROUTER);
    private final ConcurrentLinkedQueue<byte[][]> outbox = new ConcurrentLinkedQueue<>();
    private final Map<String, byte[]> routes = new HashMap<>();      // device_id -> routing id
    private final Map<String, Integer> heartbeats = new HashMap<>(); // device_id -> count
    private final Map<String, Integer> acks = new HashMap<>();       // msg_id -> count
    private final Map<String, String> sent = new HashMap<>();        // msg_id -> message text
    private volatile boolean running = true;
    private volatile boolean log;
    private int port;
    private Thread thread;

    public static PushServer start() { return start(DEFAULT_PORT); }

    public static PushServer start(int port) {
        PushServer s = new PushServer();
        s.router.setLinger(0);
        s.router.setReceiveTimeOut(50);
        try {
            if (port == 0) {
                s.port = s.router.bindToRandomPort("tcp://127.0.0.1");
            } else if (s.router.bind("tcp://127.0.0.1:" + port)) {
                s.port = port;
            } else {
                throw new IllegalStateException("cannot bind 127.0.0.1:" + port);
            }
        } catch (RuntimeException e) {
            s.close();
            throw e;
        }
        s.thread = new Thread(s::loop, "push-server-" + s.port);
        s.thread.setDaemon(true);
        s.thread.start();
        return s;
    }

    public int port() { return port; }

    /** Stops the server thread, which closes the socket and terminates the context. */
    public void stop() {
        running = false;
        try {
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends a new push to the device's current routing id and returns its msg_id. */
    public String push(String deviceId, String title, String text) {
        String msgId = "msg-" + NEXT_ID.incrementAndGet();
        JsonObject identity = new JsonObject();
        identity.addProperty("device_id", deviceId);
        identity.addProperty("msg_id", msgId);
        JsonObject m = new JsonObject();
        m.addProperty("type", "pushmessage");
        m.addProperty("msg_id", msgId);
        m.add("identity", identity);
        m.addProperty("payload", title);
        m.addProperty("alert", text);
        synchronized (this) {
            sent.put(msgId, m.toString());
        }
        resend(deviceId, msgId);
        return msgId;
    }

    /** Sends an earlier push again, same msg_id, to the device's current routing id. */
    public synchronized void resend(String deviceId, String msgId) {
        byte[] route = routes.get(deviceId);
        String text = sent.get(msgId);
        if (route == null || text == null) {
            throw new IllegalStateException("unknown device " + deviceId + " or message " + msgId);
        }
        outbox.add(new byte[][] {route, text.getBytes(StandardCharsets.UTF_8)});
    }

    public synchronized int heartbeatCount(String deviceId) {
        Integer n = heartbeats.get(deviceId);
        return n == null ? 0 : n;
    }

    public synchronized int ackCount(String msgId) {
        Integer n = acks.get(msgId);
        return n == null ? 0 : n;
    }

    /** Waits until the device has sent at least count heartbeats in all; false on timeout. */
    public synchronized boolean awaitHeartbeat(String deviceId, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; heartbeatCount(deviceId) < count && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        return heartbeatCount(deviceId) >= count;
    }

    public boolean awaitHeartbeat(String deviceId, long timeoutMs) throws InterruptedException {
        return awaitHeartbeat(deviceId, 1, timeoutMs);
    }

    /** Waits until the message has been acknowledged at least once; false on timeout. */
    public synchronized boolean awaitAck(String msgId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; ackCount(msgId) == 0 && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        return ackCount(msgId) > 0;
    }

    private void loop() {
        try {
            while (running) {
                for (byte[][] out; (out = outbox.poll()) != null; ) {
                    router.sendMore(out[0]);
                    router.send(out[1]);
                }
                byte[] route = router.recv();
                if (route == null) {
                    continue;
                }
                byte[] frame = null;
                while (router.hasReceiveMore()) {
                    frame = router.recv(); // the last frame is the JSON; a delimiter would come before it
                }
                if (frame != null) {
                    handle(route, new String(frame, StandardCharsets.UTF_8));
                }
            }
        } finally {
            close();
        }
    }

    private void handle(byte[] route, String text) {
        JsonObject m;
        String type;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
            type = m.get("type").getAsString();
        } catch (RuntimeException e) {
            return; // not a JSON object with a type: ignored, as the client does
        }
        if (log) {
            System.out.println("<- " + text);
        }
        if (type.equals("heartbeat") && m.has("device_id")) {
            String deviceId = m.get("device_id").getAsString();
            JsonObject reply = new JsonObject();
            reply.addProperty("type", "heartbeat");
            reply.addProperty("device_id", deviceId);
            router.sendMore(route);
            router.send(reply.toString());
            synchronized (this) {
                routes.put(deviceId, route);
                heartbeats.merge(deviceId, 1, Integer::sum);
                notifyAll();
            }
        } else if (type.equals("messageReceived") && m.has("message_id")) {
            synchronized (this) {
                acks.merge(m.get("message_id").getAsString(), 1, Integer::sum);
                notifyAll();
            }
        }
    }

    private void close() {
        router.close();
        ctx.term();
    }

    public static void main(String[] args) throws Exception {
        PushServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.log = true;
        System.out.println("push stand-in at tcp://127.0.0.1:" + s.port());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split("\\s+", 4);
            try {
                if (w[0].equals("push") && w.length == 4) {
                    System.out.println("sent " + s.push(w[1], w[2], w[3]));
                } else if (w[0].equals("resend") && w.length == 3) {
                    s.resend(w[1], w[2]);
                    System.out.println("resent " + w[2]);
                } else if (!w[0].isEmpty()) {
                    System.out.println("push <device> <title> <text...> | resend <device> <msg_id> | quit");
                }
            } catch (IllegalStateException e) {
                System.out.println(e.getMessage());
            }
        }
        s.stop();
    }
}
