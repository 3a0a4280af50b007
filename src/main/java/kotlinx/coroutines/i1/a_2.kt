/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package kotlinx.coroutines.i1

interface a_2
