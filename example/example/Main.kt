// The host's part, run as an example: it starts the completion server stand-in, sets up what the IDE host would
// (a project with an .aiignore, a language kit, profiles and tasks, the project on a component), then runs each
// job of the client library and the plug-in module once and prints what came back.
package example

import cloud.ellaza.ml.mellum.client.ApiClients
import cloud.ellaza.ml.mellum.client.CompletionApi
import cloud.ellaza.ml.mellum.client.CompletionOldApi
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiRequestV3
import cloud.ellaza.ml.mellum.client.model.CodeCompleteApiResponseV4
import cloud.ellaza.ml.mellum.client.model.ContextItem
import cloud.ellaza.ml.mellum.client.model.FirstLine
import cloud.ellaza.ml.mellum.client.model.Rest
import cloud.ellaza.ml.mellum.client.model.RequestValidationError
import cloud.ellaza.ml.mellum.client.model.UseControl
import cloud.ellaza.sdk.http.runtime.client.auth.HttpBearerAuth
import cloud.ellaza.sdk.http.runtime.client.auth.requiredAuthKey
import cloud.ellaza.sdk.http.runtime.client.infrastructure.BodyProvider
import cloud.ellaza.sdk.http.runtime.client.infrastructure.HttpResponse
import cloud.ellaza.sdk.http.runtime.client.infrastructure.JcpClientException
import cloud.ellaza.sdk.http.runtime.client.infrastructure.buildRequestUrl
import cloud.ellaza.sdk.http.runtime.client.infrastructure.createHttpClient
import cloud.ellaza.sdk.http.runtime.client.infrastructure.prepareUrl
import cloud.ellaza.sdk.http.runtime.client.infrastructure.setHeadersAndRequestBody
import cloud.ellaza.sdk.http.runtime.client.util.debugPresentation
import cloud.ellaza.sdk.json.defaultKotlinxJson
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.lang.Language
import com.intellij.lang.LanguageExtension
import com.intellij.ml.inline.completion.api.CloudPrompt
import com.intellij.ml.inline.completion.api.LlmPromptIdEx
import com.intellij.ml.inline.completion.api.TaskIdEx
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionLanguageGroupDescriptor
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionLanguageGroupShell
import com.intellij.ml.inline.completion.impl.configuration.groups.MLCompletionUniversalGroup
import com.intellij.ml.llm.activation.facade.LlmProtocolAuth
import com.intellij.ml.llm.completion.cloud.client.mainEditor.JbaiMellumClientProvider
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.completion.cloud.settings.LegacyCloudFeatureContributor
import com.intellij.ml.llm.completion.impl.CloudCompletionAuthImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionNetworkUtilsImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionSettingsImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionUtilsImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionViaChatNetworkImpl
import com.intellij.ml.llm.completion.impl.CloudMagicWandImpl
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import com.intellij.ml.llm.core.models.LlmProfileId
import com.intellij.ml.llm.core.models.LlmProfileService
import com.intellij.ml.llm.core.models.LlmTaskId
import com.intellij.ml.llm.core.providers.LlmCustomModelsSettingsManager
import com.intellij.ml.llm.core.providers.LlmLocalModeManager
import com.intellij.ml.llm.editor.backend.progress.BackendInlineProgressIndicator
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.Row
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.util.reflect.typeInfo
import java.nio.file.Files
import javax.swing.JButton
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import standin.completion.CompletionServer

/**
 * Fills every request the same way except for the prefix: an empty suffix, path src/Main.kt,
 * maxLength 64, use control on and one context file, so the jobs below differ only in the text to
 * complete.
 */
private fun CodeCompleteApiRequestV3.Builder.request(text: String) {
    prefix = text
    suffix = ""
    filepath = "src/Main.kt"
    maxLength = 64
    useControl = UseControl.on
    context = listOf(ContextItem { filepath = "src/Util.kt"; content = "fun util() = 1" })
}

/** Prints a job's result on one line; completion frames as their kind and text. */
private fun show(job: String, result: Any?) {
    // A list, such as a stream's collected events, is joined in brackets, with FirstLine and Rest
    // frames shown by kind and quoted completion; anything else, null included, prints through its
    // string template.
    val text = (result as? List<*>)?.joinToString(prefix = "[", postfix = "]") {
        when (it) {
            is FirstLine -> "FirstLine \"${it.completion}\""
            is Rest -> "Rest \"${it.completion}\""
            else -> "$it"
        }
    } ?: "$result"
    // Newlines are escaped so that each result stays on one printed line, even when a completion
    // holds a line break.
    println("$job: " + text.replace("\n", "\\n"))
}

@Suppress("DEPRECATION")
fun main() = runBlocking<Unit> {
    // use closes the server after every job, also when one of them throws.
    CompletionServer().use { server ->
        println("Completion server stand-in at ${server.url}")
        // The prefix stops inside an open call, so the completion has an expression to close.
        val prefix = "fun main() {\n    println(listOf(1"

        // The client library.
        ApiClients(server.url) {
            // Both credential names are registered; the HTTP client adds a credential only when a
            // request lists its name under requiredAuthKey, so the map may hold more than a single
            // call needs.
            credentials = mapOf("AiPlatformToken" to HttpBearerAuth("service-token"), "JcpBearerJwt" to HttpBearerAuth("jwt"))
        }.use { clients ->
            clients.completionOldClient.serviceV5CompleteV4({ request(prefix) }) { show("serviceV5CompleteV4", it.events.toList()) }
            clients.completionClient.completeV4({ request(prefix) }) { show("completeV4 (ApiClients, builder)", it.events.toList()) }
            // A standalone client with only the JWT credential, given a built request object
            // instead of a builder block; use closes its own HTTP client.
            CompletionApi(server.url) { credentials = mapOf("JcpBearerJwt" to HttpBearerAuth("jwt")) }.use { api ->
                api.completeV4(CodeCompleteApiRequestV3 { request("val xs = arrayOf(") }) { show("completeV4 (CompletionApi, request)", it.events.toList()) }
            }
            // Closing a facade of ApiClients leaves the HTTP client they share open, so the next
            // streaming call through the same facade still succeeds.
            clients.completionOldClient.close()
            clients.completionOldClient.serviceV5CompleteV4({ request("f(") }) { show("facade closed, shared client still streams", it.events.toList()) }
        }
        // Has no credentials at all; httpClientConfig runs after the default plugins in
        // createHttpClient and here only adds HttpTimeout.
        val unsigned = CompletionOldApi(server.url) { httpClientConfig = { it.install(HttpTimeout) } }
        try {
            unsigned.serviceV5CompleteV4({ request(prefix) }) { it.events.toList() }
        } catch (e: JcpClientException) {
            // The exception keeps the response, so its body can still be read after the call has
            // failed.
            show("refused without a credential", "${e.message}, body ${e.response.bodyAsText()}")
        } finally {
            unsigned.close()
            println("standalone client closed")
        }

        // The model and the URL helpers.
        val frame = defaultKotlinxJson.decodeFromString(CodeCompleteApiResponseV4.serializer(), """{"type":"Meta","stop_reason":"eos_token","llm_name":"m"}""")
        // The first frame is a Meta event with a stop reason and a model name; the second shows
        // what the decoder yields for a type value it does not list.
        show("model decoded", "$frame; unlisted type: ${defaultKotlinxJson.decodeFromString(CodeCompleteApiResponseV4.serializer(), """{"type":"Retry"}""")}")
        show("prepareUrl", prepareUrl("https://host:8443/mcp/studio/", "/api"))
        // Each path segment is encoded on its own, so the space in "a b" becomes %20 while the
        // slashes stay separators.
        show("buildRequestUrl", URLBuilder().apply { buildRequestUrl("https://host/api", "/files/a b") }.buildString())

        // The token is long, so debugPresentation shows the Authorization value shortened with an
        // ellipsis.
        val builder = CompletionOldApi.Builder(server.url, "", false).apply { credentials = mapOf("AiPlatformToken" to HttpBearerAuth("a-long-bearer-token-value")) }
        createHttpClient(builder).use { client ->
            val raw = client.post(server.url + "/service/v5/complete/v4") {
                // typeInfo tells the JSON content negotiation which serializer to use for the
                // body.
                setHeadersAndRequestBody(HttpMethod.Post, emptyMap(), CodeCompleteApiRequestV3 { request("(") }, typeInfo<CodeCompleteApiRequestV3>())
                // Without this name the auth interceptor adds no header, even though the builder
                // holds the credential.
                attributes.put(requiredAuthKey, listOf("AiPlatformToken"))
            }
            // Wraps the raw response with a provider that reads the body as text, here the whole
            // event stream.
            val response = HttpResponse(raw, BodyProvider { it.bodyAsText() })
            show("HttpResponse", "status ${response.status}, ${response.body().lines().size} lines; ${response.debugPresentation}")
            // An empty list of required credentials sends the request with no Authorization
            // header, so the server refuses it.
            val denied = HttpResponse(client.post(server.url + "/api/complete/v4") { attributes.put(requiredAuthKey, emptyList()) }, BodyProvider { it.bodyAsText() })
            // unwrap throws a JcpClientException for an error status; the mapping decodes the body
            // as RequestValidationError, and that becomes the exception's body.
            val error = runCatching { denied.unwrap { BodyProvider { r -> r.body<RequestValidationError>() } } }.exceptionOrNull() as JcpClientException
            show("unwrap on ${denied.status}", error.body)
        }

        // What the IDE host sets up.
        val dir = Files.createTempDirectory("cloud-completion-project")
        // Key.kt sits in a directory named secrets and Main.kt matches neither pattern, so the two
        // files fall on opposite sides of the privacy checks below.
        Files.writeString(dir.resolve(".aiignore"), "secrets/\n*.env\n")
        Files.createDirectories(dir.resolve("src/secrets"))
        Files.writeString(dir.resolve("src/Main.kt"), "fun main() {\n    println(1)\n}\n")
        Files.writeString(dir.resolve("src/secrets/Key.kt"), "const val KEY = \"hunter2\"\n")
        val project = Project("demo", dir.toString())
        val main = VirtualFile(dir.resolve("src/Main.kt"))
        val secret = VirtualFile(dir.resolve("src/secrets/Key.kt"))
        val kotlin = Language("kotlin")
        val java = Language("JAVA")
        // Only Kotlin gets a cloud language kit; Java is in the universal group without one.
        LanguageExtension.register("com.intellij.ml.llm.completion.cloudLanguageKit", kotlin, CloudCompletionLanguageKit())
        MLCompletionUniversalGroup.languages = setOf(kotlin, java)
        MLCompletionUniversalGroup.contributors += LegacyCloudFeatureContributor()
        // The task and the profile registered here are what isSupported and
        // getAvailableCompletionProfiles are asked about below.
        service<LlmProfileService>().tasks += LlmTaskId("code-completion")
        service<LlmProfileService>().completionProfiles += LlmProfileId("mellum")
        val row = Row()
        // The row's panel sits in a component that carries the project under the name of the
        // PROJECT data key.
        JPanel().apply { putClientProperty(CommonDataKeys.PROJECT.name, project); add(row.panel) }

        // The completion transport, with a service and a user credential.
        val service = JbaiMellumClientProvider.get(LlmProtocolAuth("https://host/service/v5", mapOf("Authorization" to "Bearer service-token")), server.url)
        show("transport, service auth", service?.complete { request(prefix) }?.toList())
        // Passes a user credential under a JWT header instead of Authorization.
        val user = JbaiMellumClientProvider.get(LlmProtocolAuth("https://host/user/v5", mapOf("Grazie-Authenticate-JWT" to "user-jwt")), server.url)
        show("transport, user auth", user?.complete { request("if (a[0") }?.toList())
        show("transport without a credential", JbaiMellumClientProvider.get(LlmProtocolAuth("https://host/user/v5", emptyMap()), server.url))
        user?.close()

        // The adapter objects, as the host calls them.
        val shell = MLCompletionLanguageGroupShell(MLCompletionLanguageGroupDescriptor("jvm"), setOf(kotlin, java))
        // A null from contribute prints as null; otherwise the line shows its kind, its language
        // ids and its enabled state.
        show("contribute", LegacyCloudFeatureContributor().contribute(shell)?.let { "${it.kind} for ${it.languages.map(Language::id)}, enabled ${it.isEnabled}" })
        LlmLocalModeManager.localMode = false
        show("local mode / staging", "${CloudCompletionAuthImpl.isLocalMode()} / ${CloudCompletionAuthImpl.isStaging()}")
        show("supported / profiles", "${CloudCompletionNetworkUtilsImpl.isSupported(TaskIdEx("code-completion"))} / ${CloudCompletionNetworkUtilsImpl.getAvailableCompletionProfiles()}")
        CloudCompletionSettingsImpl.setUniversalCompletionEnabled(false)
        show("universal / fallback after disabling", "${CloudCompletionSettingsImpl.isUniversalCompletionEnabled()} / ${CloudCompletionSettingsImpl.isCompletionFallbackEnabled()}")
        // UNDISPATCHED starts the collector at once, so it is already waiting on the flow when the
        // next line changes the settings; with a default start under runBlocking it would not run
        // until await, after the change.
        val update = async(start = CoroutineStart.UNDISPATCHED) { CloudCompletionSettingsImpl.getSettingsUpdatedFlow().first() }
        service<LlmCustomModelsSettingsManager>().customModels = listOf("local-model")
        show("settings updated", update.await())
        CloudCompletionSettingsImpl.navigateToLLMConfigurable()
        CloudCompletionSettingsImpl.activationButton(row)
        (row.panel.components.single() as JButton).run { doClick(); show("activation button", text) }
        show("scope / plugin", "${CloudCompletionUtilsImpl.llmScope(project)} / ${CloudCompletionUtilsImpl.pluginName}, logo ${CloudCompletionUtilsImpl.pluginLogo16Colored.iconWidth}px")
        val chat = CloudCompletionViaChatNetworkImpl.toCompletionChat(PString("Complete the code."), PString(prefix))
        show("chat answer", CloudCompletionViaChatNetworkImpl.sendChat(project, LlmPromptIdEx("completion"), CloudPrompt(chat)).toList())
        // The editor is opened on the ignored file, so the exclusion check below concerns Key.kt.
        val editor = Editor(project, secret)
        // Start and stop use the same request id, so the second read shows the indicator's state
        // after that id has ended.
        CloudMagicWandImpl.start(editor, "request-1")
        show("indicator running", BackendInlineProgressIndicator.getInstance().runningTokens(editor))
        CloudMagicWandImpl.stop(editor, "request-1")
        show("indicator after stop", BackendInlineProgressIndicator.getInstance().runningTokens(editor))
        show("excluded / ignored", "${CloudPrivacyImpl.isExcludedViaPrivacy(InlineCompletionRequest(editor))} / ${CloudPrivacyImpl.isIgnored(main, project)}")
        // Four conversions: the first ten characters of Main.kt's document, its PSI file, a file
        // beside the project directory and so outside it, and the unchecked form with a null last
        // argument.
        show("toPString", listOf(
            CloudPrivacyImpl.toPString(Document(Files.readString(main.path), main), project, TextRange(0, 10)),
            CloudPrivacyImpl.toPString(PsiFile(main), project),
            CloudPrivacyImpl.toPString(VirtualFile(dir.resolveSibling("outside.kt")), project),
            CloudPrivacyImpl.toPStringUnsafe(main, project, null),
        ))
        // Reads the allowed file, printing its first line, then the ignored one, printing whatever
        // comes back.
        show("readVirtualFile", "${CloudPrivacyImpl.readVirtualFile(main, project).text.lines().first()} | ${CloudPrivacyImpl.readVirtualFile(secret, project)}")
        show("privacy message", CloudPrivacyImpl.privacyMessage())
        // Removes the temporary project; this step is skipped if any step above throws.
        dir.toFile().deleteRecursively()
    }
}
