/*
 * Maps a possibly null list element by element and returns an empty list when the input is null.
 */
package com.dortalin.modelmapper

@Suppress("unused")
class NullableInputListMapper<I, O>(
    private val mapper: Mapper<I, O>
) : NullableInputListMapperInterface<I, O> {

    override fun map(input: List<I>?): List<O> {
        return input?.map { mapper.map(it) } ?: emptyList()
    }

}
