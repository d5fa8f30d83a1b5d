/*
 * An uptime clock type that the event store takes beside the wall clock.
 */
package timers

class UptimeClock
