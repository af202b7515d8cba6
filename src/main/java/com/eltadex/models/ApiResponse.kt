/*
 * Generic holder of a success string, a message and typed data, all read-only outside the class.
 */
package com.eltadex.models

class ApiResponse<T> {
    var success: String? = null
        /**
         * The class never assigns these, so callers only read them.
         */
        private set

    var message: String? = null
        private set

    var data: T? = null
        private set
}
