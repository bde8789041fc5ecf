/*
 * Extension on Hit that builds a fresh mapper for each call.
 */
@file:JvmName("AlgoliaProductViewModelKt")

package gacha.common.data.model

import gacha.common.data.model.algolia.Hit

fun Hit.toItem() = AlgoliaProductViewModelMapper().map(this)
