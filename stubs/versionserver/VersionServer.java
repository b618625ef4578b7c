// Stand-in for the maker's version server (see the class comment).
package versionserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's version server (a server, not rebuilt): a small HTTP server on 127.0.0.1 that serves
 * its list of released apps as {@code /version.json}, a JSON array of {packageName, versionCode, version, url}.
 * The list is its state: what is put in {@link #versions} is what the next request gets. The app is pointed at it
 * with the system property {@code version.url} (see {@code VersionUtil.checkVersion}).
 */
public class VersionServer
{
    /** One released app, as the version list names it. */
    public static class Release
    {
        public String packageName;
        public int versionCode;
        public String version;
        public String url;

        public Release(String packageName, int versionCode, String version, String url)
        {
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.version = version;
            this.url = url;
        }
    }

    public final List<Release> versions = new ArrayList<Release>();
    private HttpServer server;

    /** Starts serving on the given port of 127.0.0.1 (0: any free port) and returns the list's URL. */
    public String start(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                byte[] body;
                synchronized (versions) {
                    body = new Gson().toJson(versions).getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/version.json";
    }

    public void stop()
    {
        server.stop(0);
    }
}
