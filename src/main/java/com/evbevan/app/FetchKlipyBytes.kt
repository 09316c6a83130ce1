package com.evbevan.app

import com.evbevan.app.net.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

// Downloads the content at the given URL as bytes; throws ApiException on a failed response or a missing body.
internal suspend fun EvbevanCore.fetchKlipyBytes(url: String): ByteArray =
    withContext(Dispatchers.IO) {
        // The blocking execute runs on the IO dispatcher; use closes the response on both the
        // success and the throw paths.
        EvbevanCore.http.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
            if (!resp.isSuccessful) throw ApiException(Loc.stickerSendFailed)
            // An empty body still returns an empty array; only a null body throws.
            resp.body?.bytes() ?: throw ApiException(Loc.stickerSendFailed)
        }
    }
