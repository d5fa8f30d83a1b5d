/*
 * Holds an app's package name, label and version, each null until it is set.
 */
package info

class AppInfo(val kind: Int, val flag: Boolean) {
    var packageName: String? = null
    var label: String? = null
    var version: String? = null
}
