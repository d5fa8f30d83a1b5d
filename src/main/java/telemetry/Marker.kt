/*
 * An empty type passed along with an export result.
 */
package telemetry

class Marker
