/*
 * Mapper shape from a non-null List<I> to a nullable List<O>.
 */
package com.dortalin.modelmapper

@Suppress("unused")
interface NullableOutputListMapperInterface<I, O> : Mapper<List<I>, List<O>?>
