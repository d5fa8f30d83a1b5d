/*
 * Receives a consent form once it has loaded.
 */
package listeners

import base.ConsentForm

interface ConsentFormLoadListener {
    fun onConsentFormLoaded(consentForm: ConsentForm)
}
