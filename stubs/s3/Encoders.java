// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// the serializer, which writes a payload's text as UTF-8.
package s3;

import java.nio.charset.StandardCharsets;

import i3.Serializer;

public class Encoders {

    public static final Serializer serializer = (payload, out) -> out.write(payload.text.getBytes(StandardCharsets.UTF_8));
}
