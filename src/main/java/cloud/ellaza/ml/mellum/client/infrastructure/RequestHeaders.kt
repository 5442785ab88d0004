/*
 * Holds the JWT authentication request header name as a shared constant.
 */
package cloud.ellaza.ml.mellum.client.infrastructure

object RequestHeaders {
    const val GRAZIE_AUTHENTICATE_JWT: String = "Grazie-Authenticate-JWT"
}
