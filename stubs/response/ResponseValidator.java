// Stand-in for the PubMatic SDK's response validator type.
package response;

public class ResponseValidator {
}
