// Stand-in for the consent SDK's form holder: c keeps the loaded form.
package com.appodeal.consent.ump

class d_2 {
    var c: Any? = null
}
