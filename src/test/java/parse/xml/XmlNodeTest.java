/*
 * Checks XmlNode, a wrapper over a parsed DOM element, on small VAST documents: attributes and
 * texts come back trimmed, slash-separated paths select descendants, and parseChild and
 * parseChildren fill instances of an XmlParsable model class. Creative is such a model; its parse
 * throws when MediaFile is absent, which the second test uses to show that a failing child yields
 * null.
 */
package parse.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class XmlNodeTest {

    /** A VAST creative as a model of the caller's own. */
    public static class Creative implements XmlParsable {
        String id;
        String media;
        List<String> trackers;

        @Override
        public void parse(XmlNode node) {
            // The model reads through the node it is given: an attribute, one child's text and all
            // Tracking texts.
            id = node.getAttribute("id");
            media = node.getChildText("MediaFile");
            trackers = node.getTextList("Tracking");
            // Throwing after the reads makes a creative without media count as broken.
            if (media == null) {
                throw new IllegalStateException("no media");
            }
        }
    }

    /**
     * Parses the string with the JDK's DOM parser and wraps the document element.
     */
    private static XmlNode root(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        return new XmlNode(document.getDocumentElement());
    }

    @Test
    public void valuesComeBackThroughModels() throws Exception {
        // The spaces around the version, the first MediaFile and the second tracker are there to
        // show the trimming.
        XmlNode vast = root("<VAST version=' 3.0 '><Ad><Creative id='c1'><MediaFile> https://x/v.mp4 </MediaFile>"
                + "<Tracking>https://t/1</Tracking><Tracking> https://t/2</Tracking></Creative>"
                + "<Creative id='c2'><MediaFile>https://x/w.mp4</MediaFile></Creative></Ad></VAST>");

        assertEquals("VAST", vast.getNodeName());
        assertEquals("3.0", vast.getAttribute("version"));
        // parseChild takes the first match of the path, the c1 creative.
        Creative first = vast.parseChild("Ad/Creative", Creative.class);
        assertEquals("c1", first.id);
        assertEquals("https://x/v.mp4", first.media);
        assertEquals(List.of("https://t/1", "https://t/2"), first.trackers);
        List<Creative> all = vast.parseChildren("Ad/Creative", Creative.class);
        assertEquals("c2", all.get(1).id);
        // A creative with no Tracking gets an empty list, not null.
        assertEquals(List.of(), all.get(1).trackers);
    }

    @Test
    public void missingOrBrokenNodesGiveNull() throws Exception {
        // The c1 creative has no MediaFile, so its parse throws; Empty has no content.
        XmlNode vast = root("<VAST><Ad><Creative id='c1'/></Ad><Empty></Empty></VAST>");

        assertNull(vast.getAttribute("version"));
        assertNull(vast.parseChild("Ad/Missing", Creative.class));
        // A child that fails to parse gives null for the one and for the whole list.
        assertNull(vast.parseChild("Ad/Creative", Creative.class));
        assertNull(vast.parseChildren("Ad/Creative", Creative.class));
        // A path that is not a valid expression gives null rather than an exception.
        assertNull(vast.selectNode("Ad[["));
        // An element with no content gives null as its text.
        assertNull(new XmlNode(vast.selectNode("Empty")).getText());
    }
}
