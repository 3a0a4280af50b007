/*
 * Player that attaches, resizes and releases an Android Surface and reports its width and height.
 */
package app.video.surface

import android.view.Surface
import feature.player.Player

interface SurfaceTarget : Player {

    fun setSurface(surface: Surface)

    fun setSurfaceSize(surface: Surface, width: Int, height: Int)

    fun releaseSurface(surface: Surface)

    val width: Int

    val height: Int
}
