package mraid.command;

/**
 * What an MRAID controller tells about its ad.
 */
public interface MraidControllerListener {
}
