package com.garrino.stubs.media;

import com.garrino.stubs.LoopbackHttps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the maker's media CDN (https://cdn.example/, named by the contests' download
 * configuration in styles.xml, LearningConfig > AssetsConfig): a static file server over a folder.
 * GET /&lt;path&gt; answers the file &lt;folder&gt;/&lt;path&gt;, each path segment percent-decoded on its
 * own (an encoded slash names no file, as on a server that does not allow them); GET
 * /&lt;path&gt;.zip where no such file exists but the folder &lt;path&gt; does answers a zip made from
 * that folder, its entries under the folder's name (".../ndrc.zip" holds "ndrc/images/a.png").
 * Anything else, or a request for another host name, is 404. A test may ask for errors: the next n requests are answered with the
 * given status. Listens on loopback only, with TLS on port 443; the key store is read from the
 * classpath (a test resource).
 */
public class MediaServer {

    private final File mRoot;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private int mFailures;
    private int mFailureStatus;
    private HttpsServer mServer;

    public MediaServer(File root) {
        mRoot = root;
    }

    public void start(String keyStoreResource, String password) throws Exception {
        mServer = LoopbackHttps.create(keyStoreResource, password);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The next count requests are answered with this status and no file. */
    public synchronized void failNext(int count, int status) {
        mFailures = count;
        mFailureStatus = status;
    }

    /** The raw paths asked for, in order. */
    public List<String> requests() {
        return new ArrayList<String>(mRequests);
    }

    private synchronized int takeFailure() {
        if (mFailures > 0) {
            mFailures--;
            return mFailureStatus;
        }
        return 0;
    }

    private void serve(HttpExchange exchange) throws IOException {
        // other names the hosts file sends to loopback (another service's calls) are not this server's
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || !host.split(":")[0].equalsIgnoreCase("cdn.example")) {
            LoopbackHttps.answer(exchange, 404, "text/plain", "unknown host");
            return;
        }
        String rawPath = exchange.getRequestURI().getRawPath();
        mRequests.add(rawPath);
        int failure = takeFailure();
        if (failure != 0) {
            LoopbackHttps.answer(exchange, failure, "text/plain", "failure asked by the test");
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            LoopbackHttps.answer(exchange, 405, "text/plain", "GET only");
            return;
        }
        File file = resolve(rawPath);
        if (file != null && file.isFile()) {
            LoopbackHttps.answer(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
        } else if (file != null && file.getName().endsWith(".zip")) {
            File folder = new File(file.getParentFile(), file.getName().substring(0, file.getName().length() - 4));
            if (folder.isDirectory()) {
                LoopbackHttps.answer(exchange, 200, "application/zip", zip(folder));
            } else {
                LoopbackHttps.answer(exchange, 404, "text/plain", "not found");
            }
        } else {
            LoopbackHttps.answer(exchange, 404, "text/plain", "not found");
        }
    }

    /** The file a raw path names under the root, or null when a segment cannot name one. */
    private File resolve(String rawPath) throws IOException {
        File file = mRoot;
        for (String rawSegment : rawPath.split("/")) {
            if (rawSegment.isEmpty()) {
                continue;
            }
            String segment = URLDecoder.decode(rawSegment.replace("+", "%2B"), "UTF-8");
            if (segment.contains("/") || segment.contains("\\") || segment.equals("..") || segment.equals(".")) {
                return null;
            }
            file = new File(file, segment);
        }
        return file;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addToZip(zip, folder, folder.getName());
        zip.close();
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            Arrays.sort(children);
            for (File child : children) {
                addToZip(zip, child, name + "/" + child.getName());
            }
        } else {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
    }

    private static String type(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        } else if (name.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }
}
