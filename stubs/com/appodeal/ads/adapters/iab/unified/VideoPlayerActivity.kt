// Stand-in for the ad SDK's video player screen.
package com.appodeal.ads.adapters.iab.unified

import android.app.Activity

class VideoPlayerActivity : Activity()
