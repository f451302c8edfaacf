/*
 * Loads the latest version code once on creation through the injected use case and exposes it as a
 * StateFlow. A separate LiveData holds a device-owner flag that is set from outside.
 */
package com.zentero.mdm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.zentero.mdm.domain.usecase.GetLastVersionCodeUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(private val getLastVersionCodeUseCase: GetLastVersionCodeUseCase) : ViewModel() {

    private val _deviceOwnerState = MutableLiveData<Boolean>()
    private val deviceOwnerState: LiveData<Boolean> = _deviceOwnerState

    private val _lastVersionCode = MutableStateFlow<Int?>(null)
    /**
     * Stays null until a load ends; a missing or non-numeric code is -1, as for a failed call.
     */
    val lastVersionCode: StateFlow<Int?> get() = _lastVersionCode

    init {
        loadLastVersionCode()
    }

    fun loadLastVersionCode() {
        viewModelScope.launch {
            // When the use case returns null, nothing is written; a code of "12" is stored as 12.
            getLastVersionCodeUseCase()?.let {
                _lastVersionCode.value = it.versionCode?.toIntOrNull() ?: -1
            }
        }
    }

    fun setDeviceOwnerState(state: Boolean) {
        // postValue may be called off the main thread; posts made before delivery collapse to the
        // last one.
        _deviceOwnerState.postValue(state)
    }
}
