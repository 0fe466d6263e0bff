/*
 * Wraps possibly null response bytes and compares, hashes and prints them by content, so equal
 * arrays, or two nulls, make equal bodies.
 */
package app.http

class ResponseBody(val bytes: ByteArray?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ResponseBody

        if (!bytes.contentEquals(other.bytes)) return false

        return true
    }

    override fun hashCode(): Int {
        return bytes.contentHashCode()
    }

    override fun toString(): String {
        return "ResponseBody(byteArray=${bytes.contentToString()})"
    }

}
