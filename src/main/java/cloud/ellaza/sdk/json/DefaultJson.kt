package cloud.ellaza.sdk.json

import kotlinx.serialization.json.Json

/**
 * The Json for request bodies and SSE frames. Unknown keys are ignored, since a subtype serializer
 * decodes an object that still holds its "type" key.
 */
val defaultKotlinxJson: Json = Json { ignoreUnknownKeys = true }
