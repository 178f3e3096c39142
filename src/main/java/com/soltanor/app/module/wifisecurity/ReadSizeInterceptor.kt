/*
 * Wraps each response body in a counting source, so byte totals grow only as the caller actually
 * reads the body, not when the response arrives.
 */
package com.soltanor.app.module.wifisecurity

import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer

/**
 * Counts the bytes read from each call's response body into readSizes[call].
 */
class ReadSizeInterceptor(val readSizes: HashMap<Call, Long>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val call = chain.call()
        val response = chain.proceed(chain.request())
        // Responses without a body are passed on uncounted.
        val body = response.body ?: return response
        val counting = object : ForwardingSource(body.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read > 0) {
                    // Locks on the map because calls may read their bodies on different threads;
                    // code that reads readSizes should hold the same lock.
                    synchronized(readSizes) {
                        readSizes[call] = (readSizes[call] ?: 0L) + read
                    }
                }
                return read
            }
        }
        return response.newBuilder()
            .body(counting.buffer().asResponseBody(body.contentType(), body.contentLength()))
            .build()
    }
}
