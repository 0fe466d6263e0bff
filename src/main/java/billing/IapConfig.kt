/*
 * Keeps the given values; a null hosts list becomes empty, so readers iterate hosts without a null
 * check.
 */
package billing

import app.billing.SkuInfo

/** The purchase backend's base URL, the AES key of the receipts sent to it, the products, and
 * the hosts whose pages end a web payment. */
class IapConfig(val baseUrl: String, val aesKey: String, val skus: List<SkuInfo>, hosts: List<String>?) {
    val hosts: List<String> = hosts.orEmpty()
}
