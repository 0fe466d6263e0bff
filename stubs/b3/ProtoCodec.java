// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// encodes a record as text.
package b3;

import x2.Record;

public class ProtoCodec {

    public static final ProtoCodec instance = new ProtoCodec();

    public String encode(Record record) {
        return String.valueOf(record);
    }
}
