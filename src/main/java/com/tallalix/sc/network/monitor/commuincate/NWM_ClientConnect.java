package com.tallalix.sc.network.monitor.commuincate;

import com.tallalix.sc.network.monitor.utils.NWM_LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Client of the firewall daemon: one connect, send and close per message. Each token of a
 * message ({"clean", type, "finish"} or {"set", type, op, uids, "finish"}) goes as one line. The
 * daemon's address comes from the system properties nwm.firewall.host and nwm.firewall.port
 * (this machine, port 7070, by default).
 */
public class NWM_ClientConnect {
    private static final String TAG = "NWM_ClientConnect";
    public static final String KEY_HOST = "nwm.firewall.host";
    public static final String KEY_PORT = "nwm.firewall.port";
    private static final int TIMEOUT = 3000;

    private static NWM_ClientConnect mInstance;
    private Socket mSocket;

    public static synchronized NWM_ClientConnect getInstance() {
        if (mInstance == null) {
            mInstance = new NWM_ClientConnect();
        }
        return mInstance;
    }

    public boolean connect() {
        close();
        String host = System.getProperty(KEY_HOST, "localhost");
        int port = Integer.parseInt(System.getProperty(KEY_PORT, "7070"));
        try {
            mSocket = new Socket();
            mSocket.connect(new InetSocketAddress(host, port), TIMEOUT);
            mSocket.setSoTimeout(TIMEOUT);
            return true;
        } catch (Exception e) {
            NWM_LogUtil.Loge(TAG, "connect " + host + ":" + port + " failed: " + e);
            mSocket = null;
            return false;
        }
    }

    public boolean send(String[] data) {
        if (mSocket == null) {
            return false;
        }
        try {
            OutputStream out = mSocket.getOutputStream();
            StringBuilder message = new StringBuilder();
            for (String token : data) {
                message.append(token == null ? "" : token).append('\n');
            }
            out.write(message.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (Exception e) {
            NWM_LogUtil.Loge(TAG, "send failed: " + e);
            return false;
        }
    }

    /** Ends the message and waits until the daemon has read it and closed its side. */
    public void close() {
        if (mSocket == null) {
            return;
        }
        try {
            mSocket.shutdownOutput();
            InputStream in = mSocket.getInputStream();
            while (in.read() != -1) {
                // the daemon sends nothing back; end of stream means it is done
            }
        } catch (Exception e) {
            NWM_LogUtil.Loge(TAG, "close: " + e);
        } finally {
            try {
                mSocket.close();
            } catch (Exception e) {
            }
            mSocket = null;
        }
    }
}
