/*
 * Follows HTTP redirects within an OkHttp chain, re-sending the request to each resolved Location
 * until a non-redirect response arrives or ten redirects have been followed.
 */
package com.miterix.phoenixplayer2.server

import okhttp3.Interceptor
import okhttp3.Response

internal class RedirectFollowingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var response = chain.proceed(request)
        var redirectCount = 0
        // After ten follow-ups the last response is returned even if it is still a redirect.
        while (response.isRedirect && redirectCount < 10) {
            val location = response.header("Location") ?: break
            // Location may be relative to the current request URL
            val target = request.url.resolve(location) ?: break
            // Releases the redirect's body before the next call to proceed.
            response.close()
            request = request.newBuilder().url(target).build()
            response = chain.proceed(request)
            redirectCount++
        }
        return response
    }
}
