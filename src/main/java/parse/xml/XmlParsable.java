/*
 * Contract for classes that XmlNode.parseChild and parseChildren create reflectively, then fill
 * from a selected child node.
 */
package parse.xml;

import androidx.annotation.NonNull;

public interface XmlParsable {
    void parse(@NonNull XmlNode node);
}
