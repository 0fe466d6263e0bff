// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// the JSON reader interface and its readers for a Base64 blob and for any other value.
package y2;

import android.util.Base64;
import android.util.JsonReader;

import java.io.IOException;

public class Adapters {

    public interface Handler {
        Object read(JsonReader reader) throws IOException;
    }

    public static Object readBlob(JsonReader reader) throws IOException {
        return Base64.decode(reader.nextString(), Base64.NO_WRAP);
    }

    public static Object readOther(JsonReader reader) throws IOException {
        return reader.nextString();
    }
}
