/*
 * Defines a component type and the builder interface that produces one.
 */
package factory

class Component

interface ComponentBuilder {
    fun build(): Component
}
