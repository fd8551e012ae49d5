// Part of the replacement servers for the maker's web services (see README, "Servers"): the HTTPS
// server they listen with, on loopback, with TLS on the port the code's https URLs imply.
package com.garrino.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LoopbackHttps {

    private LoopbackHttps() {
    }

    /** An HTTPS server on 127.0.0.1:443 presenting the key of the given PKCS12 class-path resource. */
    public static HttpsServer create(String keyStoreResource, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = LoopbackHttps.class.getResourceAsStream(keyStoreResource);
        try {
            keyStore.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }
}
