/*
 * Exposes the validity check of AbstractFormValidator through RxJava. validate emits the current
 * isValid once, and validateOnClick emits a fresh isValid each time a given view is clicked. Each
 * constructor passes the fields to the base class and uses FormOptions.defaultOptions() when no
 * options are given.
 */
package com.dortalin.formvalidator.rxjava

import android.view.View
import com.dortalin.formvalidator.AbstractFormValidator
import com.dortalin.formvalidator.Validatable
import com.dortalin.formvalidator.model.FormOptions
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.PublishProcessor

@Suppress("unused")
class RxFormValidator<T : Validatable> : AbstractFormValidator<T> {

    constructor(
        options: FormOptions = FormOptions.defaultOptions(),
        fields: List<T>
    ) : super(options, fields)

    constructor(fields: List<T>) : super(FormOptions.defaultOptions(), fields)

    constructor(
        options: FormOptions = FormOptions.defaultOptions(),
        vararg fields: T
    ) : super(options, *fields)

    constructor(vararg fields: T) : super(FormOptions.defaultOptions(), *fields)

    fun validate(): Single<Boolean> {
        // Single.just reads isValid when validate() is called, so subscribing later does not run
        // the check again.
        return Single.just(isValid)
    }

    fun validateOnClick(view: View): Flowable<Boolean> {
        val result = PublishProcessor.create<Boolean>()

        view.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                result.onNext(isValid)
            }

        })

        return result
    }

}
