/*
 * Combines a surface target with playback control in one type.
 */
package app.video.surface

import feature.player.PlaybackController

interface PreviewSurface : SurfaceTarget, PlaybackController
