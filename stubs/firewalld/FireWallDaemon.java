/*
 * Stand-in for the ROM's firewall daemon, which applies per-uid network rules and which this
 * machine lacks. It listens on this machine (port 7070, or the first argument) for the messages
 * of NWM_ClientConnect, one token a line up to "finish":
 * "clean", type, "finish" clears a network type (0 mobile, 1 wifi);
 * "set", type, op, uids, "finish" blocks (op 1) or allows (op 0) the comma-separated uids.
 * It keeps the blocked uids of each type in memory and prints them after each message; it
 * blocks nothing itself.
 */
package firewalld;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class FireWallDaemon extends Thread {
    private final ServerSocket mServer;
    private final Map<String, Set<String>> mRules = new TreeMap<>();

    public FireWallDaemon(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** The uids blocked on a network type ("0" mobile, "1" wifi). */
    public synchronized Set<String> getRules(String type) {
        return new TreeSet<>(mRules.getOrDefault(type, new TreeSet<String>()));
    }

    @Override
    public void run() {
        while (!mServer.isClosed()) {
            try (Socket socket = mServer.accept()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                List<String> tokens = new ArrayList<>();
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.equals("finish")) {
                        apply(tokens);
                        tokens.clear();
                    } else {
                        tokens.add(line);
                    }
                }
            } catch (IOException e) {
                if (!mServer.isClosed()) {
                    System.err.println("firewalld: " + e);
                }
            }
        }
    }

    private synchronized void apply(List<String> tokens) {
        if (tokens.size() >= 2 && tokens.get(0).equals("clean")) {
            mRules.remove(tokens.get(1));
        } else if (tokens.size() >= 4 && tokens.get(0).equals("set")) {
            Set<String> uids = mRules.computeIfAbsent(tokens.get(1), k -> new TreeSet<String>());
            for (String uid : tokens.get(3).split(",")) {
                if (uid.isEmpty()) {
                    continue;
                }
                if (tokens.get(2).equals("1")) {
                    uids.add(uid);
                } else {
                    uids.remove(uid);
                }
            }
        } else {
            System.err.println("firewalld: bad message " + tokens);
            return;
        }
        System.out.println("firewalld: " + tokens + " -> blocked " + mRules);
    }

    public void shutdown() throws IOException {
        mServer.close();
    }

    public static void main(String[] args) throws Exception {
        FireWallDaemon daemon = new FireWallDaemon(args.length > 0 ? Integer.parseInt(args[0]) : 7070);
        System.out.println("firewalld: listening on port " + daemon.getPort());
        daemon.run();
    }
}
