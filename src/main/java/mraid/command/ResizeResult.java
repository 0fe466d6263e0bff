/*
 * Immutable holder. The two-argument constructor sets x, y, width and height to zero, for refusals
 * that carry only success and reason.
 */
package mraid.command;

/**
 * The result of a resize request: whether it may go ahead, why not, and the place and size in
 * pixels.
 */
public class ResizeResult {

    public final boolean success;
    public final String reason;
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    /**
     * Chains to the full constructor with zeros, so a refused result still has defined
     * coordinates.
     */
    public ResizeResult(boolean success, String reason) {
        this(0, 0, 0, 0, success, reason);
    }

    /** Height before width, as the resize command passes them. */
    public ResizeResult(int x, int y, int height, int width, boolean success, String reason) {
        this.x = x;
        this.y = y;
        this.height = height;
        this.width = width;
        this.success = success;
        this.reason = reason;
    }
}
