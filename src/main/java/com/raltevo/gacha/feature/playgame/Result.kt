/*
 * Holds the view model's outputs; gameResponse is a SingleLiveEvent that carries each play
 * response.
 */
package com.raltevo.gacha.feature.playgame

import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.model.GameResponse

/**
 * outputs
 */
class Result {
    val gameResponse = SingleLiveEvent<GameResponse>()
}
