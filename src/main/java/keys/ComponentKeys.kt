/*
 * Lists component keys; there is a single entry.
 */
package keys

enum class ComponentKeys { MAIN }
