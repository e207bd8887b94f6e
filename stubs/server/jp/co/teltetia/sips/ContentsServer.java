/*
 * Stand-in for the SIPS contents server (ConstsSips.SERVER_URL), which is not rebuilt here.
 * Test-only: serves sips/application/{app}/infoMeta.json, sips/contents/{id}/{id}.json and the
 * image files a type-1 contents names, read from the files under a folder, on 127.0.0.1; a
 * missing file answers 404. SipsConnection uses it when the system property sips.server is url().
 */
package jp.co.teltetia.sips;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ContentsServer {

    private final HttpServer server;

    public ContentsServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = file.isFile();
            byte[] body = found ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /** The address to give SipsConnection, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
