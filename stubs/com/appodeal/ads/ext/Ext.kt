// Stand-in for the ad SDK's Result helper.
package com.appodeal.ads.ext

fun <T> T.asSuccess(): Result<T> = Result.success(this)
