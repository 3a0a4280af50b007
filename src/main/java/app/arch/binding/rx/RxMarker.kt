/*
 * Marker interface with no members, so implementing types gain no behavior.
 */
package app.arch.binding.rx

interface RxMarker
