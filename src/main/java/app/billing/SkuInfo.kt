/*
 * Groups an sku id and type with a replaceable list of product ids.
 */
package app.billing

class SkuInfo(val skuId: String, val skuType: String, var productIds: List<String>)
