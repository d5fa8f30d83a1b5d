/*
 * Decides whether the work with a given id has all its constraints met, using the specs last given
 * to replace.
 */
package controllers

import app.work.WorkSpec
import trackers.Dispatcher

class Tracker(val trackers: Map<String, Dispatcher>, val callback: Any?) {
    var specs: List<WorkSpec> = emptyList()

    fun replace(specs: List<WorkSpec>) { this.specs = specs }

    fun constraintsMet(id: String) = specs.any { spec ->
        spec.id == id && spec.constraints.all { trackers[it]?.value == true }
    }
}
