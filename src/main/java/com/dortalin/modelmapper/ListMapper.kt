/*
 * Maps each element of a list with the given Mapper, keeping order and size.
 */
package com.dortalin.modelmapper

class ListMapper<I, O>(
    private val mapper: Mapper<I, O>
) : ListMapperInterface<I, O> {

    override fun map(input: List<I>): List<O> {
        return input.map { mapper.map(it) }
    }
}
