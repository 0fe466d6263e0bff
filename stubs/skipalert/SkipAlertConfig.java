// Stand-in for the PubMatic SDK's skip alert texts under their instantiator name: the same as skip.SkipAlertConfig.
package skipalert;

public class SkipAlertConfig extends skip.SkipAlertConfig {
    public SkipAlertConfig(String title, String message, String resumeText, String closeText) {
        super(title, message, resumeText, closeText);
    }
}
