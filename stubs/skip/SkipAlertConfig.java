// Stand-in for the PubMatic SDK's skip alert texts: title, message and the two buttons.
package skip;

public class SkipAlertConfig {
    public final String title, message, resumeText, closeText;

    public SkipAlertConfig(String title, String message, String resumeText, String closeText) {
        this.title = title;
        this.message = message;
        this.resumeText = resumeText;
        this.closeText = closeText;
    }
}
