// Stand-in for an obfuscated class of a library bundled in the original build, named only by ad.dispatch.ActionDispatcher:
// a status code holder.
package s3;

public class StatusCodes {

    public static Object code;
}
