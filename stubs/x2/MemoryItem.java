// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// a loaded binary image of a report.
package x2;

public class MemoryItem extends Record {

    public final long baseAddress;
    public final long size;
    public final String name;
    public final String uuid;

    public MemoryItem(long baseAddress, long size, String name, String uuid, Object unused) {
        this.baseAddress = baseAddress;
        this.size = size;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "BinaryImage{baseAddress=" + baseAddress + ", size=" + size + ", name=" + name + ", uuid=" + uuid + "}";
    }
}
