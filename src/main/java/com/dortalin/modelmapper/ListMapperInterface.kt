/*
 * Names the Mapper shape that turns a List<I> into a List<O>.
 */
package com.dortalin.modelmapper

@Suppress("unused")
interface ListMapperInterface<I, O> : Mapper<List<I>, List<O>>
