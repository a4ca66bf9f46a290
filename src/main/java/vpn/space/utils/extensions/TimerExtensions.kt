/*
 * Timer helpers; the caller keeps the returned CountDownTimer or Disposable to stop it early.
 */
package vpn.space.utils.extensions

import android.os.CountDownTimer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Starts at once and calls onCompleted once after time milliseconds; ticks are ignored.
 */
fun timer(time: Long, onCompleted: () -> Unit) =
        object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                onCompleted()
            }

            override fun onTick(mills: Long) {
            }
        }.apply { start() }

/**
 * endListener runs every second on the main thread until disposed.
 */
fun interval(endListener: () -> Unit): Disposable =
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe {
                    endListener()
                }
