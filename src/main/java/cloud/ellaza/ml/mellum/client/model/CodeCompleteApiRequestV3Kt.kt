/*
 * Offers a factory that configures a fresh Builder with a block and returns the built request.
 */
@file:JvmName("CodeCompleteApiRequestV3Kt")

package cloud.ellaza.ml.mellum.client.model

public fun CodeCompleteApiRequestV3(block: CodeCompleteApiRequestV3.Builder.() ->
    Unit): CodeCompleteApiRequestV3 = CodeCompleteApiRequestV3.Builder().apply(block).build()
