/*
 * Fetches the channel list page by page for each category, with at most five categories in flight
 * on the IO dispatcher, and reports progress while it runs. Every category coroutine appends
 * parsed channels to one shared copy-on-write list. Each coroutine bumps a shared completion
 * counter under a lock, and the function finishes with a 100% callback and a snapshot of the list.
 */
package com.miterix.phoenixplayer2.api

import com.miterix.phoenixplayer2.model.Category
import com.miterix.phoenixplayer2.model.Channel
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.coroutines.sync.Semaphore

/**
 * Kategorilerin kanallarını paralel olarak sayfa sayfa çeker ve ilerlemeyi bildirir.
 * Toplanan kanalların listesini döndürür.
 */
internal suspend fun ConnectManager.fetchChannelsPaginatedWithProgress(
    targetCategories: List<Category>?,
    onProgress: (Int, Int, Int) -> Unit
): List<Channel> = coroutineScope {
    // A null target means every category from getCategories(). An empty list returns at once,
    // without any progress callback.
    val categories = targetCategories ?: getCategories().values.toList()
    if (categories.isEmpty()) return@coroutineScope emptyList()

    // Coroutines on IO threads add to this list concurrently, and the progress code reads its size
    // while they do.
    val out = CopyOnWriteArrayList<Channel>()
    // This counter changes only inside the synchronized block in finally.
    var completedCategories = 0
    val totalCategories = categories.size

    // En fazla 5 kategori paralel çekilir.
    val semaphore = Semaphore(5)

    val jobs = categories.map { category ->
        async(Dispatchers.IO) {
            // The acquire comes before try, so finally releases only a permit that was actually
            // taken.
            semaphore.acquire()
            try {
                // Returning here still runs finally, so a category without an id counts as
                // completed.
                val genreId = category.id ?: return@async
                var page = 1
                var consecutiveErrors = 0
                // İki ardışık boş sayfa gelene kadar devam edilir.
                var consecutiveEmptyPages = 0

                while (true) {
                    // runCatching turns any failure, including the 25-second timeout, into null,
                    // so one bad page does not abort the whole category.
                    val json = runCatching {
                        withTimeout(25_000L) { requestOrderedChannelPage(genreId, page) }
                    }.getOrNull()

                    if (json == null) {
                        consecutiveErrors++
                        // 3 ardışık hatada vazgeç.
                        if (consecutiveErrors >= 3) break
                        // The failed page is skipped and the next page number is tried.
                        page++
                        continue
                    }
                    consecutiveErrors = 0

                    val arr = extractJsonArray(json)
                    val n = arr.length()
                    if (n == 0) {
                        consecutiveEmptyPages++
                        if (consecutiveEmptyPages >= 2) break  // iki sayfa üst üste boş → gerçekten bitti
                        page++
                        continue
                    }
                    consecutiveEmptyPages = 0

                    var added = 0
                    for (i in 0 until n) {
                        val obj = arr.optJSONObject(i) ?: continue
                        val cmd = obj.optString("cmd").trim()
                        val url = obj.optString("url").trim()
                        val link = obj.optString("link").trim()
                        // The id comes from "id", then "ch_id", and is 1 when neither parses as a
                        // number.
                        val id = (obj.optString("id").toLongOrNull()
                            ?: obj.optString("ch_id").toLongOrNull())
                            ?: 1L
                        val name = obj.optString("name").trim()
                        val title = obj.optString("title").trim()
                        // The stream command falls back from cmd to url to link.
                        val finalCmd = if (cmd.isNotBlank()) cmd else if (url.isNotBlank()) url else link
                        val finalTitle = if (name.isNotBlank()) name else if (title.isNotBlank()) title else "Unknown"
                        val genreIdRaw = obj.optString("tv_genre_id").ifBlank { obj.optString("genre_id") }.trim()
                        val genreTitle = obj.optString("tv_genre_title").ifBlank { obj.optString("genre_title") }.trim()
                        val logo = obj.optString("logo").trim()
                        val tvArchiveDur = optIntFlexible(
                            obj, arrayOf("tv_archive_duration"), 0
                        )

                        // Entries with no usable link are dropped and do not count toward added.
                        if (finalCmd.isNotBlank()) {
                            val rawData = Channel.InternalProviderData().apply {
                                videoType = 0
                                videoUrl = finalCmd
                                // The item's own genre id wins, with the category id as the
                                // fallback.
                                this.genreId = genreIdRaw.ifBlank { genreId }
                                this.genreTitle = if (genreTitle.isNotBlank()) genreTitle else category.title ?: "Unknown"
                                this.enableTvArchive = tvArchiveDur > 0
                                val finalLogo = resolveAssetUrl(logo)
                                if (finalLogo.isNotBlank()) this.logo = finalLogo
                            }
                            out.add(
                                Channel(
                                    number = obj.optString("number").ifBlank { obj.optString("ch_number").ifBlank { "1" } },
                                    name = finalTitle,
                                    id = id,
                                    rawData = rawData
                                )
                            )
                            added++
                        }
                    }

                    // Sayfa en az 10 öğe içerdiyse ve yeni kanal eklendiyse sonraki sayfaya geç (en fazla 150 sayfa).
                    if (n >= 10 && added > 0 && page < 150) {
                        // yield lets other coroutines run between pages.
                        page++
                        yield()
                        continue
                    }
                    // Any other case ends the category, for example a page of 7 items, or a page
                    // where every item lacked a link.
                    break
                }
            } finally {
                semaphore.release()
                // Locking on the scope object serialises the counter update and the onProgress
                // calls from parallel coroutines. For example, 3 of 8 done gives 300/8 = 37, and 1
                // of 200 gives 0, which is raised to 1. The value is capped at 99, so 100 appears
                // only in the final call. The third argument is -1 until the end.
                synchronized(this@coroutineScope) {
                    completedCategories++
                    val percent = (completedCategories * 100 / totalCategories)
                    onProgress(percent.coerceIn(1, 99), out.size, -1)
                }
            }
        }
    }
    jobs.awaitAll()
    // All jobs have finished here, so the final count is passed as both the current and the total
    // value.
    onProgress(100, out.size, out.size)
    // Returns a plain copy of the shared list.
    out.toList()
}
