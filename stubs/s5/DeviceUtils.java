// Stand-in for the PubMatic SDK's device helpers under a second name: the same as util.AdViewUtils.
package s5;

public class DeviceUtils extends util.AdViewUtils {
}
