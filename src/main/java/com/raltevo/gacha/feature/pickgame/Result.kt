/*
 * Holds PickGameViewModel's observable outputs: the full, locked and unlocked game lists, plus the
 * play response as a single event.
 */
package com.raltevo.gacha.feature.pickgame

import androidx.lifecycle.MutableLiveData
import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse

class Result {
    val all = MutableLiveData<List<Game>>()
    val locked = MutableLiveData<List<Game>>()
    val unlocked = MutableLiveData<List<Game>>()
    val gameResponse = SingleLiveEvent<GameResponse>()
}
