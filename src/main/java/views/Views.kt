/*
 * Wraps an untyped view, and defines an empty view host type.
 */
package views

class ViewWrapper(val view: Any?)

class ViewHost
