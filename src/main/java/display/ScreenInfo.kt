/*
 * Holds screen size, density and cutout rectangles, which start at zero and empty.
 */
package display

import base.CutoutRect

class ScreenInfo {
    var cutouts: List<CutoutRect> = emptyList()
    var widthDp = 0
    var heightDp = 0
    var density = 0.0
}
