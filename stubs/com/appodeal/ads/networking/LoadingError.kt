// Stand-in for the ad SDK's load errors.
package com.appodeal.ads.networking

enum class LoadingError { IncorrectAdunit, InternalError }
