// Stand-in for the PubMatic SDK's video ad request parameters under their VAST name: the same as request.AdRequestParams.
package vast;

public class AdRequestParams extends request.AdRequestParams {
    public AdRequestParams(String id, boolean a, boolean b, boolean c, String placementType) {
        super(id, a, b, c, placementType);
    }

    public static class AdRequestParamsBuilder {
        public static AdRequestParams create(String id, boolean a, boolean b, boolean c, String placementType) {
            return new AdRequestParams(id, a, b, c, placementType);
        }
    }
}
