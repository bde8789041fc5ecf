package com.dortalin.modelmapper

/**
 * Converts one input value into one output value.
 */
interface Mapper<I, O> {

    fun map(input: I): O

}
