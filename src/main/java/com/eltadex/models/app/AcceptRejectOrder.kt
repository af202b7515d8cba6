/*
 * Data class wrapping a single AcceptReject that is null by default.
 */
package com.eltadex.models.app

data class AcceptRejectOrder(var data: AcceptReject? = null)
