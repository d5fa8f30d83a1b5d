// Stand-in for the analytics SDK's id-sync request config.
package io.appmetrica.analytics.idsync.internal.model

class RequestConfig
