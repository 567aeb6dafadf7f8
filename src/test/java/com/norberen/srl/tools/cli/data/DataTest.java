/*
 * Checks two data holders: RunCommandConfig builds an HTTP proxy only once a host is set, and
 * RunStatus keeps progress data only when it parses as a JSON array.
 */
package com.norberen.srl.tools.cli.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.junit.Test;

public class DataTest {
    @Test
    public void runCommandConfigGivesAnHttpProxyOnlyWithAHost() {
        RunCommandConfig config = new RunCommandConfig();
        assertNull(config.getProxy());

        config.setProxy("localhost", 3128);
        Proxy proxy = config.getProxy();
        assertEquals(Proxy.Type.HTTP, proxy.type());
        assertEquals(3128, ((InetSocketAddress) proxy.address()).getPort());
    }

    @Test
    public void runStatusParsesProgressDataOnlyAsAJsonArray() {
        RunStatus status = new RunStatus();
        assertNull(status.getProgressData());
        status.setProgressData("{\"a\": 1}");
        // A JSON object is not an array, so the value stays null.
        assertNull(status.getProgressData());
        status.setProgressData("[{\"vusers\": 5}, {\"vusers\": 7}]");
        assertEquals(7, status.getProgressData().getJSONObject(1).getInt("vusers"));
    }
}
