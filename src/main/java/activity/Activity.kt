/*
 * Holds a lifecycle registry for observers to join, plus an empty interface that activity
 * callbacks implement.
 */
package activity

import androidx.lifecycle.LifecycleRegistry

class ObservableHost(val lifecycle: LifecycleRegistry)

interface ActivityCallback
