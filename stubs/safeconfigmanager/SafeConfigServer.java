/*
 * Stand-in for the config server (config-server.example:8080), which can't be had. It answers
 * GET /safeconfigmanager/services/SafeConfigWebService/getConfigList?paramJson={...}: for each key
 * of the request whose version in its config file is newer than the request's "ver", the key and
 * its value; with the file's result and rate; encrypted with the stand-in EncoderAndDecoder.
 * Start: mvn -q compile exec:java -Dexec.mainClass=safeconfigmanager.SafeConfigServer
 *        [-Dexec.args="PORT CONFIG_FILE"]   (defaults 8080, stubs/safeconfigmanager/config.json)
 */
package safeconfigmanager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhuoyi.encoder.EncoderAndDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SafeConfigServer extends Thread {

    static final String PATH = "/safeconfigmanager/services/SafeConfigWebService/getConfigList";

    private final ServerSocket socket;
    private final File config;

    public SafeConfigServer(int port, File config) throws Exception {
        this.socket = new ServerSocket(port);
        this.config = config;
        setDaemon(true);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File config = new File(args.length > 1 ? args[1] : "stubs/safeconfigmanager/config.json");
        SafeConfigServer server = new SafeConfigServer(port, config);
        System.out.println("config server on port " + port + ", config " + config);
        server.run();
    }

    public void close() throws Exception {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String[] request = in.readLine().split(" ");
                while (!in.readLine().isEmpty()) {
                    // the headers are not needed
                }
                int status = 200;
                String body;
                int query = request[1].indexOf("?paramJson=");
                if (!"GET".equals(request[0]) || query < 0 || !PATH.equals(request[1].substring(0, query))) {
                    status = 404;
                    body = "";
                } else {
                    String param = URLDecoder.decode(request[1].substring(query + 11), "UTF-8");
                    body = EncoderAndDecoder.encrypt(answer(param));
                }
                SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                date.setTimeZone(TimeZone.getTimeZone("GMT"));
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                        + "\r\nDate: " + date.format(new Date())
                        + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The answer to one request: the config entries newer than the versions that it names. */
    String answer(String paramJson) throws Exception {
        Gson gson = new Gson();
        JsonObject file = gson.fromJson(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8),
                JsonObject.class);
        JsonObject configs = file.getAsJsonObject("configs");
        JsonArray data = new JsonArray();
        for (JsonElement item : gson.fromJson(paramJson, JsonObject.class).getAsJsonArray("data")) {
            String key = item.getAsJsonObject().get("key").getAsString();
            JsonObject entry = configs.getAsJsonObject(key);
            if (entry != null && entry.get("version").getAsInt() > item.getAsJsonObject().get("ver").getAsInt()) {
                JsonObject answer = new JsonObject();
                answer.addProperty("key", key);
                answer.addProperty("value", entry.get("value").toString());
                data.add(answer);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("result", file.get("result"));
        answer.add("rate", file.get("rate"));
        answer.addProperty("data", data.toString());
        return answer.toString();
    }
}
