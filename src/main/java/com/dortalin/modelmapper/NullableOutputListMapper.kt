/*
 * Maps a non-null list element by element, but returns null instead of an empty list when the
 * input is empty.
 */
package com.dortalin.modelmapper

@Suppress("unused")
class NullableOutputListMapper<I, O>(
    private val mapper: Mapper<I, O>
) : NullableOutputListMapperInterface<I, O> {

    override fun map(input: List<I>): List<O>? {
        return if (input.isEmpty()) null else input.map { mapper.map(it) }
    }

}
