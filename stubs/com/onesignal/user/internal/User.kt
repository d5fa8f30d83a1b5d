// Stand-in for the push SDK's user models.
package com.onesignal.user.internal

class e_2 {
    class a_2
}

class d_2 {
    class a_2
}
