/*
 * Declares no fields, so any JSON body parsed into it is dropped.
 */
package com.eltadex.models.app.models

class UpdateLocation
