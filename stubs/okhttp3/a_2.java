// Stand-in for an obfuscated helper shipped in package okhttp3 (not part of OkHttp): a(host) looks
// the host up with the system resolver, as OkHttp's Dns.SYSTEM does.
package okhttp3;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class a_2 {

    public static List<InetAddress> a(String host) {
        try {
            return Arrays.asList(InetAddress.getAllByName(host));
        } catch (UnknownHostException e) {
            // Dns.SYSTEM throws the UnknownHostException itself instead of wrapping it.
            throw new IllegalArgumentException("Unknown host " + host, e);
        }
    }
}
