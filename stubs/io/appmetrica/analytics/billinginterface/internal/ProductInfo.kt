// Stand-in for the analytics SDK's product record.
package io.appmetrica.analytics.billinginterface.internal

class ProductInfo
