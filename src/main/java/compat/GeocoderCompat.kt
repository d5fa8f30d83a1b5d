/*
 * Geocodes a place name asynchronously, asking for at most five results, which are delivered to
 * the listener.
 */
package compat

import android.location.Geocoder

object GeocoderCompat {
    fun geocode(geocoder: Geocoder, name: String, listener: Geocoder.GeocodeListener) =
        geocoder.getFromLocationName(name, 5, listener)
}
