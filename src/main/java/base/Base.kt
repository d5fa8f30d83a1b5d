/*
 * Supports consent handling with reflected accessors for a repeated message field, an error with a
 * numeric code, a reader over stored preferences, cutout rectangles, and device checks for
 * debugging. FieldMethods resolves all five accessors from the message and builder classes once,
 * when it is made. DebugDevices tests build properties and turns the secure device id into a
 * fixed-length hex hash.
 */
package base

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import java.lang.reflect.Method
import java.security.MessageDigest

// The accessors generated code has for a repeated field called name.
class FieldMethods(name: String, messageClass: Class<*>, builderClass: Class<*>) {
    /**
     * Each getMethod throws NoSuchMethodException at construction if the generated class lacks
     * that accessor, so a wrong field name fails here rather than on first use.
     */
    val messageGetter: Method = messageClass.getMethod("get${name}List")
    val builderGetter: Method = builderClass.getMethod("get${name}List")
    /**
     * The indexed getter takes a primitive int, hence javaPrimitiveType; its return type is the
     * element type that the adder is then looked up with.
     */
    val repeatedGetter: Method = messageClass.getMethod("get$name", Int::class.javaPrimitiveType)
    val adder: Method = builderClass.getMethod("add$name", repeatedGetter.returnType)
    val clearer: Method = builderClass.getMethod("clear$name")
}

class ContextHolder(val context: Context)

class ConsentError(val code: Int, message: String) : Exception(message)

class ConsentForm

class ConsentValues(val prefs: SharedPreferences) {
    fun readAll(): Map<String, *> = prefs.all
}

class CutoutRect {
    var left = 0
    var right = 0
    var top = 0
    var bottom = 0
}

object DebugDevices {
    fun forceDebug() = Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk")

    fun deviceId(context: Context): String {
        // A missing id becomes the empty string before hashing, so the call never hashes null.
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // Hex-encodes the 16-byte MD5 digest as 32 uppercase characters, two per byte, each byte
        // padded to two digits.
        return MessageDigest.getInstance("MD5").digest(id.toByteArray()).joinToString("") { "%02X".format(it) }
    }
}

enum class DebugFeature { PREVIEWING_DEBUG_MESSAGES }
