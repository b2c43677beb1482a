/*
 * Lets an Rx Disposable register itself in a CompositeDisposable fluently.
 */
package com.cytevex.pandatools.extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * 描述: rx中的拓展函数
 */


fun Disposable.addTo(c: CompositeDisposable) {
    c.add(this)
}
