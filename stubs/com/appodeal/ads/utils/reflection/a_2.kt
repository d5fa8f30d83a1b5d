// Stand-in for the ad SDK's SDK-info holder.
package com.appodeal.ads.utils.reflection

class a_2
