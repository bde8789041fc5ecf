/*
 * LiveData holders shared by the view model and its observers: the full game list, its locked and
 * unlocked subsets, and the latest play response.
 */
package com.raltevo.gacha.feature.paymentmethodlist

import androidx.lifecycle.MutableLiveData

import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse

class Result {
    val all = MutableLiveData<List<Game>>()
    val locked = MutableLiveData<List<Game>>()
    val unlocked = MutableLiveData<List<Game>>()
    val gameResponse = MutableLiveData<GameResponse>()
}
