package com.eltadex.ui.base

/**
 * ViewInterface that is extended by child classes, Typical View interface
 */
interface BaseView
