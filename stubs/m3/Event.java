// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// an event.
package m3;

public class Event {
}
