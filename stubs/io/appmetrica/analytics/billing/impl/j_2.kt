// Stand-in for the analytics SDK's billing reporter: keeps the product it is handed.
package io.appmetrica.analytics.billing.impl

import io.appmetrica.analytics.billinginterface.internal.ProductInfo

class j_2 {
    var got: ProductInfo? = null

    companion object {
        fun a(target: j_2, info: ProductInfo) { target.got = info }
    }
}
