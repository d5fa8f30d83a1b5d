// Stand-in for the tracker SDK's campaign service.
package com.my.tracker.campaign

import android.app.Service
import android.content.Intent

class CampaignService : Service() {
    override fun onBind(intent: Intent?) = null
}
