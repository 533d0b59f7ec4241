package com.zalrorel.winkchat.module

import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.ViewModel
import com.zalrorel.winkchat.model.http.INetObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel : ViewModel(), Observable,
    INetObserver {

    private var netList: CompositeDisposable? = null

    override fun onCleared() {
        super.onCleared()
        clearRx()
    }

    open fun clearRx() {
        netList?.clear()
        netList = null
    }

    override fun add(d: Disposable) {
        if (netList == null) {
            netList = CompositeDisposable()
        }
        netList!!.add(d)
    }

    private val mCallbacks: PropertyChangeRegistry =
        PropertyChangeRegistry()


    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        mCallbacks!!.add(callback)
    }


    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        mCallbacks!!.remove(callback)
    }

    /**
     * Notifies observers that all properties of this instance have changed.
     */
    open fun notifyChange() {
        synchronized(this) {
            if (mCallbacks == null) {
                return
            }
        }
        mCallbacks!!.notifyCallbacks(this, 0, null)
    }

    /**
     * Notifies observers that a specific property has changed. The getter for the property
     * that changes should be marked with [Bindable] to generate a field in
     * `BR` to be used as `fieldId`.
     *
     * @param fieldId The generated BR id for the Bindable field.
     */
    open fun notifyPropertyChanged(fieldId: Int) {
        synchronized(this) {
            if (mCallbacks == null) {
                return
            }
        }
        mCallbacks!!.notifyCallbacks(this, fieldId, null)
    }


}
