package activationutil;

import com.torvotia.general.utils.ThreadUtils;

/** ThreadUtils' pools and tasks under the name the activation block uses. */
public class ThreadPools extends ThreadUtils {
}
