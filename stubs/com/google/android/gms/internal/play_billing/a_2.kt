// Stand-in for the consent request options (Google-only): a is the request option.
package com.google.android.gms.internal.play_billing

class a_2(val a: Any?)
