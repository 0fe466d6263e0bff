// Stand-in for the PubMatic SDK's video ad request parameters: the id, three flags and the placement type as given.
package request;

public class AdRequestParams {
    public final String id;
    public final boolean a, b, c;
    public final String placementType;

    public AdRequestParams(String id, boolean a, boolean b, boolean c, String placementType) {
        this.id = id;
        this.a = a;
        this.b = b;
        this.c = c;
        this.placementType = placementType;
    }

    public static class Factory {
        public static AdRequestParams create(String id, boolean a, boolean b, boolean c, String placementType) {
            return new AdRequestParams(id, a, b, c, placementType);
        }
    }
}
