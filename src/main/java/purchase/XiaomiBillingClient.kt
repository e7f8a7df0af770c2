package purchase

import com.xiaomi.billingclient.api.BillingClient

/**
 * The Xiaomi billing client, set by Pay.registerBilling for the XIAOMI publish type.
 */
var xiaomiBillingClient: BillingClient? = null
