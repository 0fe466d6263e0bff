/*
 * Holds one process-wide atomic boolean, exposed to Java as a static field.
 */
package app.state

import java.util.concurrent.atomic.AtomicBoolean

object FlagHolder {
    @JvmField
    val flag = AtomicBoolean()
}
