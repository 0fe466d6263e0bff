// Stand-in for Play Core's ReviewManager (com.google.android.play:review), under the name the project uses.
package review;

public interface InAppReviewManager {
}
