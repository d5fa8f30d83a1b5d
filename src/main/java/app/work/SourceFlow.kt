/*
 * Gives the flow source interface a name in this package.
 */
package app.work

typealias SourceFlow = flows.FlowSource
