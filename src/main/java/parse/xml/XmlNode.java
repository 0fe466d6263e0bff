package parse.xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.log.POBLog;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a DOM node that may be null. Every lookup returns null instead of throwing, and failures
 * are only logged.
 */
public class XmlNode {

    @Nullable
    public Node node;

    public XmlNode(@Nullable Node node) {
        this.node = node;
    }

    /**
     * Select node list based on xpath expression.
     *
     * @param xpExpression {@link String} xpExpression for filtering element
     * @return {@link NodeList}
     */
    @Nullable
    public final NodeList selectNodes(@NonNull String xpExpression) {
        try {
            // Each call builds and compiles its own XPath, so nothing is shared between calls or
            // threads.
            XPath xPath = XPathFactory.newInstance().newXPath();
            XPathExpression expression = xPath.compile(xpExpression);
            return (NodeList) expression.evaluate(node, XPathConstants.NODESET);
        } catch (Exception e) {
            POBLog.error("POBNodeBuilder", e.getMessage());
            return null;
        }
    }

    /**
     * Get trimmed text content for given attribute name
     *
     * @param attributeName {@link String} attributeName
     * @return {@link String}
     */
    @Nullable
    public String getAttribute(@NonNull String attributeName) {
        // The "@" prefix selects an attribute of this node, e.g. "id" becomes "@id". The result is
        // null when the attribute is absent.
        Node node = selectNode("@" + attributeName);
        return (node != null) ? node.getTextContent().trim() : null;
    }

    /**
     * Select node based on xpath expression
     *
     * @param xpathExpression {@link String} xpExpression for filtering element
     * @return {@link Node}
     */
    @Nullable
    public Node selectNode(@NonNull String xpathExpression) {
        try {
            XPath xPath = XPathFactory.newInstance().newXPath();
            XPathExpression expression = xPath.compile(xpathExpression);
            return (Node) expression.evaluate(node, XPathConstants.NODE);
        } catch (Exception e) {
            POBLog.error("POBNodeBuilder", e.getMessage());
            return null;
        }
    }


    @Nullable
    public String getNodeName() {
        return node != null ? node.getNodeName() : null;
    }

    /**
     * Select child node based on xpath syntax and parse it as per {@link XmlParsable}
     *
     * @param expression {@link String} xpath expression which represent child node
     * @param clazz      {@link Class} type of class
     * @param <T>        {@link XmlParsable}
     * @return parsed object, or null if the node is missing or parsing fails
     */
    @Nullable
    public <T extends XmlParsable> T parseChild(@NonNull String expression, @NonNull Class<T> clazz) {
        // Returns null both when no node matches and when creating or parsing the object fails, so
        // callers cannot tell the two apart.
        Node childNode = selectNode(expression);
        if (childNode != null) {
            try {
                // Requires a public no-argument constructor; otherwise the exception is caught and
                // null is returned.
                T obj = clazz.newInstance();
                obj.parse(new XmlNode(childNode));
                return obj;
            } catch (Exception e) {
                POBLog.error("POBNodeBuilder", e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Get trimmed text for xml node.
     *
     * @return String
     */
    @Nullable
    public String getText() {
        // Empty text gives null, but whitespace-only text passes this check and comes back as "".
        if (node != null && !node.getTextContent().isEmpty()) {
            return node.getTextContent().trim();
        }
        return null;
    }

    @Nullable
    public String getChildText(@NonNull final String expression) {
        Node childNode = selectNode(expression);
        return childNode != null ? childNode.getTextContent().trim() : null;
    }

    /**
     * Select child nodes based on xpath syntax and parse each as per {@link XmlParsable}
     *
     * @param expression {@link String} xpath expression which represent child nodes
     * @param clazz      {@link Class} type of class
     * @param <T>        {@link XmlParsable}
     * @return list of parsed objects, or null if selection or any parsing fails
     */
    @Nullable
    public <T extends XmlParsable> List<T> parseChildren(@NonNull String expression, @NonNull Class<T> clazz) {
        // All or nothing: one child that fails to parse discards the whole list and returns null.
        // No matches gives an empty list, not null.
        NodeList childrens = selectNodes(expression);
        if (childrens != null) {
            List<T> parsedChildren = new ArrayList<>();
            Node childNode;
            for (int i = 0; i < childrens.getLength(); i++) {
                childNode = childrens.item(i);
                if (childNode != null) {
                    try {
                        T obj = clazz.newInstance();
                        obj.parse(new XmlNode(childNode));
                        parsedChildren.add(obj);
                    } catch (Exception e) {
                        POBLog.error("POBNodeBuilder", e.getMessage());
                        return null;
                    }
                }
            }

            return parsedChildren;
        }
        return null;
    }

    @Nullable
    public List<String> getTextList(@NonNull String expression) {
        // Whitespace-only nodes are kept as "" entries, so the list size always equals the number
        // of non-null matched nodes.
        NodeList childrens = selectNodes(expression);
        if (childrens != null) {
            List<String> textList = new ArrayList<>();
            Node childNode;
            for (int i = 0; i < childrens.getLength(); i++) {
                childNode = childrens.item(i);
                if (childNode != null) {
                    textList.add(childNode.getTextContent().trim());
                }
            }
            return textList;
        }
        return null;
    }
}
