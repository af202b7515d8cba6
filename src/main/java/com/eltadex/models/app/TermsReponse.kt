/*
 * Holds the terms description text as a non-null field with a default.
 */
package com.eltadex.models.app

class TermsReponse(
    var description: String = ""
)
