/*
 * Holds device details filled in field by field; the numbers start at zero and the model at null.
 */
package device

class DeviceInfo(val kind: Int) {
    var deviceType = 0
    var sdkVersion = 0
    var model: String? = null
}
