// Stand-in for the game's own server, which is not part of this project: the login check and the
// pay notify, on 127.0.0.1 at the port of channel_config.json's "accountserver".
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fly.fish.tools.ConfigUtils;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class GameServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = URI.create(ConfigUtils.getChannelConfigInfo().optString("accountserver")).getPort();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return; // already started, by an earlier class loader of this process
        }
        server.createContext("/", GameServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        boolean ok;
        try {
            JSONObject in = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String query = exchange.getRequestURI().getQuery();
            if (query != null && query.contains("gameparam=othersdkloginvalid")) {
                ok = !in.optString("username").isEmpty() && !in.optString("sessionid").isEmpty();
            } else {
                ok = !in.optString("orderid").isEmpty() && !in.optString("openid").isEmpty()
                        && !in.optString("openkey").isEmpty() && in.optString("amt").matches("[1-9][0-9]*");
            }
        } catch (Exception e) {
            ok = false;
        }
        byte[] out = ("{\"code\":\"" + (ok ? "0" : "1") + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
