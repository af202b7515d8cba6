package com.eltadex.ui.base

/**
 * Base implementation of the class extended by Presenters
 */
open class BasePresenterImpl<V : BaseView> : BasePresenter<V> {

    /**
     * Null whenever no view is attached. Subclasses can read it, but only attachView and
     * detachView change it.
     */
    protected var view: V? = null
        private set

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }
}
