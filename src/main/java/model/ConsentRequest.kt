/*
 * Gathers the fields of a consent request: app id, stored values, debug features, request option,
 * language tag, and device, screen, app and SDK details, each null or empty until set.
 */
package model

import device.DeviceInfo
import display.ScreenInfo
import info.AppInfo

class ConsentRequest {
    var appId: String? = null
    var storedValues: Map<*, *> = emptyMap<Any?, Any?>()
    var debugFeatures: List<*> = emptyList<Any?>()
    var requestOption: Any? = null
    var languageTag: String? = null
    var device: DeviceInfo? = null
    var screen: ScreenInfo? = null
    var appInfo: AppInfo? = null
    var sdkInfo: Any? = null
}
