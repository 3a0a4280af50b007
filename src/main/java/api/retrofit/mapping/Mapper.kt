/*
 * Converts values both ways between a domain type T and a transport type E.
 */
package api.retrofit.mapping

interface Mapper<T, E> {

    fun mapTo(entity: T): E

    fun mapFrom(entity: E): T
}
