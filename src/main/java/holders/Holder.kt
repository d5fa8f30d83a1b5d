/*
 * Holds four untyped values by position; subclasses such as ChannelHolder give each slot its
 * meaning.
 */
package holders

open class Holder(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?)
