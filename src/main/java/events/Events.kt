/*
 * Defines event types and an event store built from a wall clock, an uptime clock, a config, a
 * schema and a provider named packageName. DEFAULT is one shared config instance.
 */
package events

import clocks.WallClock
import inject.Provider
import timers.UptimeClock

class Event

class EventSchema

class EventStoreConfig {
    companion object {
        val DEFAULT = EventStoreConfig()
    }
}

class EventStore(
    val wallClock: WallClock,
    val uptimeClock: UptimeClock,
    val config: EventStoreConfig,
    val schema: EventSchema,
    val packageName: Provider,
)
