/*
 * Wraps TermsReponse; data defaults to a new instance and is never null.
 */
package com.eltadex.models.app

class Terms(
    val data: TermsReponse = TermsReponse()
)
