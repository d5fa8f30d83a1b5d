/*
 * Receives a typeface once it has loaded.
 */
package fonts

import android.graphics.Typeface

interface FontCallback {
    fun onFontLoaded(typeface: Typeface)
}
