package com.eltadex.utils

import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Builds the entries of a Retrofit `@PartMap Map<String, RequestBody>` that upload a file.
 */
object RetrofitUtils {

    /**
     * Retrofit puts a @PartMap key inside `name="..."` of the part's Content-Disposition, so this
     * key makes it read `name="partName"; filename="fileName"`, which sends the part as a file.
     */
    fun imageToRequestBodyKey(partName: String, fileName: String): String {
        return partName + "\"; filename=\"" + fileName
    }

    /**
     * The file's content, with the wildcard image media type.
     */
    fun imageToRequestBody(file: File): RequestBody {
        return file.asRequestBody("image/*".toMediaTypeOrNull())
    }
}
