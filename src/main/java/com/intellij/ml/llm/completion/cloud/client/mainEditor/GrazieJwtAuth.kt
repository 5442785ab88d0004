/*
 * Attaches the fixed token to each request it is applied to, as the Grazie JWT header.
 */
package com.intellij.ml.llm.completion.cloud.client.mainEditor

import cloud.ellaza.ml.mellum.client.infrastructure.RequestHeaders
import cloud.ellaza.sdk.http.runtime.client.auth.Authentication
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header

/**
 * Authenticates requests by sending the token in the `Grazie-Authenticate-JWT` header.
 */
internal class GrazieJwtAuth(private val token: String) : Authentication {
  override fun apply(request: HttpRequestBuilder) {
    // The header carries the raw token, with no scheme prefix such as Bearer.
    request.header(RequestHeaders.GRAZIE_AUTHENTICATE_JWT, token)
  }
}
