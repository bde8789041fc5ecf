/*
 * Mapper shape from a nullable List<I> to a non-null List<O>.
 */
package com.dortalin.modelmapper

@Suppress("unused")
interface NullableInputListMapperInterface<I, O> : Mapper<List<I>?, List<O>>
