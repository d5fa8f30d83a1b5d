/*
 * Provides an empty embedding host and a wrapper for a touch event's numeric id.
 */
package embedding

class EmbeddingHost

class TouchEventId(val id: Long)
