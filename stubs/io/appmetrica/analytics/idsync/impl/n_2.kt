// Stand-in for the analytics SDK's id-sync job: keeps the request config it is handed.
package io.appmetrica.analytics.idsync.impl

import io.appmetrica.analytics.idsync.internal.model.RequestConfig

class n_2 {
    var got: RequestConfig? = null

    companion object {
        fun a(target: n_2, config: RequestConfig) { target.got = config }
    }
}
