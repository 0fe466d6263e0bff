// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// writes a payload to a stream.
package i3;

import java.io.IOException;
import java.io.OutputStream;

import t3.Payload;

public interface Serializer {
    void serialize(Payload payload, OutputStream out) throws IOException;
}
