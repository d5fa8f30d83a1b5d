/*
 * Links an activity callback and its host under an opcode; it is the object that the callback's
 * host lifecycle gets as an observer.
 */
package observers

import activity.ActivityCallback
import activity.ObservableHost

class ObserverAdapter(val opcode: Int, val callback: ActivityCallback, val host: ObservableHost)
