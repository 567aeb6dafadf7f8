package com.norberen.srl.tools.cli.data;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.commons.lang3.StringUtils;

/**
 * HTTP proxy taken from the JVM's proxy system properties. A missing host or a port that is no
 * valid number throws IllegalArgumentException, which the caller reads as "no proxy". The user
 * and password are accepted but not sent, since StormRequest takes only a java.net.Proxy.
 */
public class ProxyConfiguration {
    private Proxy proxy;

    /**
     * The type is always HTTP; user and password never reach the Proxy, so a proxy that needs
     * credentials gets none.
     */
    public ProxyConfiguration(String host, String port, String user, String password) {
        // isBlank also refuses a host of only spaces, so InetSocketAddress never receives one.
        if (StringUtils.isBlank(host)) {
            throw new IllegalArgumentException("No proxy host.");
        }
        // Integer.parseInt throws NumberFormatException, an IllegalArgumentException, for a bad port.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
    }

    /**
     * Never null: the constructor either sets the proxy or throws.
     */
    public Proxy getProxy() {
        return proxy;
    }
}
