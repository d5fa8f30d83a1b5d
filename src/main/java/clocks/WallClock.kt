/*
 * A wall-clock type that the event store takes beside the uptime clock.
 */
package clocks

class WallClock
