/*
 * Maps a list element by element, but returns null when the input list is null and also when it is
 * empty.
 */
package com.dortalin.modelmapper

@Suppress("unused")
class NullableListMapper<I, O>(
    private val mapper: Mapper<I, O>
) : NullableListMapperInterface<I, O> {

    override fun map(input: List<I>?): List<O>? {
        return if (input.isNullOrEmpty()) null else input.map { mapper.map(it) }
    }

}
