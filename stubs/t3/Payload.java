// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// a payload of text.
package t3;

public class Payload {

    public final String text;

    public Payload(String text) {
        this.text = text;
    }
}
