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
     * Stays null until a version code is loaded and parses as an Int.
     */
    val lastVersionCode: StateFlow<Int?> get() = _lastVersionCode

    init {
        loadLastVersionCode()
    }

    fun loadLastVersionCode() {
        viewModelScope.launch {
            // A null result or missing versionCode leaves the current value unchanged, while a
            // non-numeric code sets it to null.
            getLastVersionCodeUseCase()?.versionCode?.let { versionCode ->
                _lastVersionCode.value = versionCode.toIntOrNull()
            }
        }
    }

    fun setDeviceOwnerState(state: Boolean) {
        // postValue may be called off the main thread, and values posted before dispatch collapse
        // to the last one.
        _deviceOwnerState.postValue(state)
    }
}
