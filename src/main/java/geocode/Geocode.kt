/*
 * Adapts the platform geocoder listener to this package's listener, passing the addresses or the
 * error message through unchanged.
 */
package geocode

import android.location.Address
import android.location.Geocoder

interface GeocodeListener {
    fun onGeocode(addresses: List<Address>?)

    fun onError(message: String?)
}

class GeocodeCallback(val listener: GeocodeListener, val kind: Int) : Geocoder.GeocodeListener {
    override fun onGeocode(addresses: MutableList<Address>) = listener.onGeocode(addresses)

    override fun onError(errorMessage: String?) = listener.onError(errorMessage)
}
