package mraid.command;

/**
 * The MRAID controller that the commands run against.
 */
public interface MraidContext {
}
