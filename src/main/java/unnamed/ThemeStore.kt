/*
 * Keeps a theme store's state in a flow: the sources, the selected and upload source ids, and the
 * selected source's theme list, fetched over HTTP and decoded from JSON. reload fetches on the IO
 * dispatcher and writes the list or the error message back only if the selection has not changed
 * meanwhile. ThemeController copies every loaded list into a map keyed by theme id while it
 * collects. The removal block deletes a theme's cached package or its partial download on the IO
 * dispatcher.
 */
package unnamed

import androidx.collection.MutableScatterMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.io.File
import kotlin.coroutines.Continuation

/**
 * Both fields are required, and with the default Json configuration an unknown key also makes
 * decoding fail.
 */
@Serializable
data class ThemeItem(val id: String, val name: String)

data class ThemeSource(@JvmField val id: String, @JvmField val isDefault: Boolean)

/** A theme source's id. */
class SourceId private constructor() {
    companion object Companion : SourceIdCompanion()
}

open class SourceIdCompanion

/**
 * E.g. " Main_1 " gives "main_1", while "main source" gives null because of the space; lowercase()
 * uses the root locale.
 */
object SourceIds {
    /** [raw] trimmed and in lower case, or null when that is not a source id. */
    @JvmStatic
    fun normalize(raw: String): String? = raw.trim().lowercase().takeIf { it.matches(Regex("[a-z0-9_-]+")) }
}

/**
 * selectedSourceId and uploadSourceId are null when no source is marked default and no upload
 * source is stored.
 */
data class ThemeStoreState(
    @JvmField val sources: List<ThemeSource> = emptyList(),
    val selectedSourceId: String? = null,
    val uploadSourceId: String? = null,
    /** The selected source's themes; null until loaded. */
    val themes: List<ThemeItem>? = null,
    val error: String? = null,
) {
    companion object {
        /** As SettingsData.copy, for the 14 positions here and one mask. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun copy(
            state: ThemeStoreState, v0: Any?, v1: Any?, v2: Any?, v3: Any?, v4: Boolean, v5: Boolean, v6: Any?,
            v7: Any?, v8: Any?, v9: Boolean, v10: Boolean, v11: Any?, v12: Any?, v13: Any?, mask: Int,
        ): ThemeStoreState {
            // One mask covers positions 0 to 13, and only positions 0, 2, 3, 7 and 8 map to
            // fields; e.g. mask 0x80 keeps themes (bit 7) and replaces the other four fields.
            fun keep(position: Int) = mask ushr position and 1 != 0
            return ThemeStoreState(
                if (keep(0)) state.sources else v0 as List<ThemeSource>,
                if (keep(2)) state.selectedSourceId else v2 as String?,
                if (keep(3)) state.uploadSourceId else v3 as String?,
                if (keep(7)) state.themes else v7 as List<ThemeItem>?,
                if (keep(8)) state.error else v8 as String?,
            )
        }
    }
}

/**
 * The theme store: its sources, the one selected and the one uploads go to, and the selected
 * source's themes, loaded from [baseUrl] through the app's HTTP client.
 */
class ThemeStore(
    @JvmField val settings: SettingsStore,
    sources: List<ThemeSource>,
    private val baseUrl: String,
    private val scope: CoroutineScope,
) {
    /**
     * The first source marked default, or null when none is, e.g. for an empty source array; with
     * null, reload fetches nothing until a source is selected.
     */
    private val defaultId = sources.firstOrNull { it.isDefault }?.id

    /**
     * An empty stored upload id falls back to the default source just as a missing one does; the
     * stored value is not checked against the sources.
     */
    @JvmField
    val state = md5(
        ThemeStoreState(
            sources, defaultId,
            settings.preferences.getString("theme_store_upload_source", "").orEmpty().ifEmpty { defaultId },
        )
    )

    /** Loads the selected source's themes into the state. */
    fun reload(): Job = scope.launch {
        // The selection is read once at the start; a null selection returns without sending any
        // request.
        val source = (state.value as ThemeStoreState).selectedSourceId ?: return@launch
        // A non-success status, an I/O error or invalid JSON all become a failed Result here,
        // whose message later fills error, instead of propagating.
        val loaded = runCatching {
            withContext(Dispatchers.IO) {
                val request = RequestBuilder()
                // Plain concatenation, so the base must end with '/'; e.g. a base ending in '/'
                // and source "main" give that base plus "account/api/themes/main".
                request.url(baseUrl + "account/api/themes/" + source)
                // use closes the response even when the status check or the decoding throws.
                HttpCall(App.getContext().httpClient, HttpRequest(request)).execute().use { response ->
                    check(response.successful) { "HTTP ${response.code}" }
                    Json.decodeFromString(ListSerializer(ThemeItem.serializer()), response.body.string())
                }
            }
        }
        // Leaves the state unchanged when the selection moved during the request, so a slow
        // response for an old source cannot overwrite newer state. A success clears error, and a
        // failure sets themes to null.
        state.update {
            val current = it as ThemeStoreState
            if (current.selectedSourceId != source) current
            else current.copy(themes = loaded.getOrNull(), error = loaded.exceptionOrNull()?.message)
        }
    }
}

/** Keeps the store's themes in [itemMap] while collecting; their packages are cached in [cacheDir]. */
class ThemeController(private val store: ThemeStore, private val cacheDir: File, val scope: CoroutineScope) {
    /**
     * Collector coroutines write this map on the scope's threads, so each write locks the map
     * itself.
     */
    @JvmField
    val itemMap = MutableScatterMap<String, ThemeItem>()

    @JvmField
    var job: Job? = null

    /** The item whose package is being downloaded. */
    @JvmField
    var pending: ThemeItem? = null

    fun startCollecting() {
        // A second call while collecting is ignored, so only one collector runs; stopCollecting
        // clears job, which allows a restart.
        if (job != null) return
        job = scope.launch {
            // This collector only adds or replaces items by id, so themes from earlier sources
            // stay in the map.
            store.state.collect { state ->
                (state as ThemeStoreState).themes?.forEach { synchronized(itemMap) { itemMap[it.id] = it } }
            }
        }
    }

    fun stopCollecting() {
        job?.cancel()
        job = null
    }

    /** The cached package of [item]; a download in progress writes it with ".part" appended. */
    fun packageFile(item: ThemeItem) = File(cacheDir, "${item.id}.sukisu")
}

/** Removes an item's cached package: kind 0 a held item's, kind 1 the pending item's partial download. */
class RemoveItemBlock(
    private val controller: ThemeController,
    private val item: ThemeItem,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The delete result is ignored, so a missing file is not an error.
     */
    override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.IO) {
        val file = controller.packageFile(item)
        when (kind.toInt()) {
            0 -> file.delete()
            // The partial download is the package file's path with ".part" appended.
            1 -> File(file.path + ".part").delete()
            else -> throw IllegalArgumentException("Unknown removal $kind")
        }
        // Returns Unit explicitly because the when expression yields the delete's Boolean.
        Unit
    }
}
