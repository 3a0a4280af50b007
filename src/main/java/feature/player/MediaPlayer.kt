/*
 * Extends Player and adds no members of its own.
 */
package feature.player

interface MediaPlayer : Player
