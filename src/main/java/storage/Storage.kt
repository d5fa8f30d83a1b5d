/*
 * Opens the app-private preferences file named in the options, once, when the storage is made.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

class StorageOptions(val name: String)

class LocalStorage(context: Context, val options: StorageOptions) {
    val preferences: SharedPreferences = context.getSharedPreferences(options.name, Context.MODE_PRIVATE)
}
