/*
 * Mapper shape from a nullable List<I> to a nullable List<O>.
 */
package com.dortalin.modelmapper

@Suppress("unused")
interface NullableListMapperInterface<I, O> : Mapper<List<I>?, List<O>?>
