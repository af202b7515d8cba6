package com.eltadex.ui.base

/**
 * Presenter for base view which is extended by child classes
 */
interface BasePresenter<in V : BaseView> {

    // Attach view which manages attach or detach state
    fun attachView(view: V)
    fun detachView()
}
