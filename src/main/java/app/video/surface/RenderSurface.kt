/*
 * Combines a surface target with the media player contract in one type.
 */
package app.video.surface

import feature.player.MediaPlayer

interface RenderSurface : SurfaceTarget, MediaPlayer
