package com.lanmedex.bubble.bluehole.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;

/** The app's fixed addresses are never reached: its sockets are pointed at this machine. */
public class AddressSettingsTest {

    @Test
    public void theAppsServersAreReachedOnlyThroughTheLoopbackStandIns() throws Exception {
        assertEquals("127.0.0.1", ContentsUtils.mina_server_url);
        assertEquals("127.0.0.1", ContentsUtils.XMPP_HOST);
        for (String target : new String[] {"socket://203.0.113.10:80", "socket://203.0.113.1:80"}) {
            List<Proxy> proxies = ProxySelector.getDefault().select(URI.create(target));
            assertEquals(Proxy.Type.SOCKS, proxies.get(0).type());
            assertEquals("127.0.0.1", ((InetSocketAddress) proxies.get(0).address()).getHostString());
        }
        // names come from the project's own table only: no lookup leaves the machine
        assertEquals("203.0.113.10", InetAddress.getByName("ossimg.example").getHostAddress());
        try {
            InetAddress.getByName("www.example.com");
            fail("a name outside the table was looked up");
        } catch (UnknownHostException expected) {
            // expected
        }
    }
}
