// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// a file of a report (name and contents).
package x2;

public class FileItem extends Record {

    public final String filename;
    public final byte[] contents;

    public FileItem(String filename, byte[] contents, Object unused) {
        this.filename = filename;
        this.contents = contents;
    }

    @Override
    public String toString() {
        return "File{filename=" + filename + ", contents=" + contents.length + " bytes}";
    }
}
