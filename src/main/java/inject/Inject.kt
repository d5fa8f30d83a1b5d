/*
 * Gives the instance factory interface two names in this package.
 */
package inject

typealias Provider = providers.InstanceFactory
typealias Supplier = providers.InstanceFactory
