/*
 * Shows a synopsis page for one film or series and lets the user play the film or open the series'
 * episodes. Callers go through startMovie or startSeries, which park the item in a static
 * companion field and send only the portal in the Intent. onCreate takes the item and then clears
 * the static fields, and bindViews fills the layout from the flat MediaInfo that buildInfo
 * returns. The description and genre appear as given at first and are replaced if their
 * translation coroutines return non-blank text.
 */
package com.miterix.phoenixplayer2.components

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.model.SeriesItem
import com.miterix.phoenixplayer2.model.VodItem
import com.miterix.phoenixplayer2.utils.applyStreamingLandscape
import com.miterix.phoenixplayer2.utils.applyTvLandscapeIfNeeded
import com.miterix.phoenixplayer2.utils.TrialEnforcer
import com.miterix.phoenixplayer2.utils.Translator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Page synopsis type VOD pour films et séries.
 * Elle ne lance pas d’Intent avec l’objet série directement : l’élément passe par un champ statique.
 */
class MediaInfoActivity : FragmentActivity() {

    /**
     * The pending fields carry the item from a start call to the next onCreate, outside the
     * Intent. They are static, so a second start call made before that onCreate replaces the item.
     */
    companion object {
        private var pendingMovie: VodItem? = null
        private var pendingSeries: SeriesItem? = null

        /**
         * Clearing pendingSeries here leaves exactly one pending field non-null, so onCreate and
         * buildInfo can tell a film from a series.
         */
        fun startMovie(context: Context, portal: Portal, item: VodItem) {
            pendingMovie = item
            pendingSeries = null
            context.startActivity(
                Intent(context, MediaInfoActivity::class.java)
                    .putExtra("intent_portal", portal)
            )
        }

        /**
         * This mirrors startMovie: pendingMovie is cleared so that only the series is pending.
         */
        fun startSeries(context: Context, portal: Portal, item: SeriesItem) {
            pendingMovie = null
            pendingSeries = item
            context.startActivity(
                Intent(context, MediaInfoActivity::class.java)
                    .putExtra("intent_portal", portal)
            )
        }
    }

    private lateinit var portal: Portal
    private var movie: VodItem? = null
    private var series: SeriesItem? = null
    /**
     * The Main dispatcher lets the coroutine bodies set TextView text directly. The scope is
     * cancelled in onDestroy so that translations still running cannot write to the views of a
     * finished activity.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTvLandscapeIfNeeded(this)
        applyStreamingLandscape(this)
        TrialEnforcer.enforce(this)
        setContentView(R.layout.activity_media_info)

        // If the portal extra is missing or is not a Portal, the activity finishes and returns
        // before anything reads the lateinit portal.
        portal = intent.getSerializableExtra("intent_portal") as? Portal ?: run {
            finish()
            return
        }
        movie = pendingMovie
        series = pendingSeries
        // The item is consumed once: the statics are nulled right after being copied, so each
        // start call supplies a fresh item.
        pendingMovie = null
        pendingSeries = null

        // This guard is what makes the series!! in buildInfo unable to throw.
        if (movie == null && series == null) {
            finish()
            return
        }

        bindViews()
    }

    private fun bindViews() {
        val badge = findViewById<TextView>(R.id.tv_badge)
        val title = findViewById<TextView>(R.id.tv_title)
        val meta = findViewById<TextView>(R.id.tv_meta)
        val genre = findViewById<TextView>(R.id.tv_genre)
        val description = findViewById<TextView>(R.id.tv_description)
        val director = findViewById<TextView>(R.id.tv_director)
        val actors = findViewById<TextView>(R.id.tv_actors)
        val poster = findViewById<ImageView>(R.id.img_poster)
        val posterFallback = findViewById<TextView>(R.id.tv_poster_fallback)
        val backdrop = findViewById<ImageView>(R.id.img_backdrop)
        val btnPlay = findViewById<TextView>(R.id.btn_play)
        val btnBack = findViewById<TextView>(R.id.btn_back)

        val info = buildInfo()

        badge.text = info.badge
        badge.setTextColor(info.badgeColor)
        title.text = info.title
        meta.text = info.meta
        // A blank field hides its whole row with GONE instead of showing a bare label.
        meta.visibility = if (info.meta.isBlank()) View.GONE else View.VISIBLE
        genre.text = if (info.genre.isBlank()) "" else "Genre : ${info.genre}"
        genre.visibility = if (info.genre.isBlank()) View.GONE else View.VISIBLE
        // The fallback sentence is shown only when the description is blank. Otherwise the
        // original text shows at once and may later be replaced by its translation.
        description.text = info.description.ifBlank { "Aucun synopsis disponible pour ce titre." }
        if (info.description.isNotBlank()) {
            // A blank translation result leaves the original text in place. The genre coroutine
            // below keeps its "Genre : " prefix in the same way.
            scope.launch {
                val fr = Translator.toFrench(info.description)
                if (fr.isNotBlank()) description.text = fr
            }
        }
        if (info.genre.isNotBlank()) {
            scope.launch {
                val fr = Translator.toFrench(info.genre)
                if (fr.isNotBlank()) genre.text = "Genre : $fr"
            }
        }
        director.text = if (info.director.isBlank()) "" else "Réalisateur : ${info.director}"
        director.visibility = if (info.director.isBlank()) View.GONE else View.VISIBLE
        actors.text = if (info.actors.isBlank()) "" else "Avec : ${info.actors}"
        actors.visibility = if (info.actors.isBlank()) View.GONE else View.VISIBLE

        // The same cover is loaded into both the poster and the backdrop. Without a cover, the
        // poster is hidden and a text fallback reading "Film" or "Série" appears instead.
        if (info.cover.isNotBlank()) {
            poster.visibility = View.VISIBLE
            posterFallback.visibility = View.GONE
            Glide.with(this).load(info.cover).into(poster)
            Glide.with(this).load(info.cover).into(backdrop)
        } else {
            poster.visibility = View.GONE
            posterFallback.visibility = View.VISIBLE
            posterFallback.text = if (movie != null) "Film" else "Série"
        }

        btnPlay.text = info.actionLabel
        btnPlay.setOnClickListener { onPrimaryAction() }
        // The listener acts only on ACTION_UP of DPAD_CENTER or ENTER and consumes it. Other keys
        // return false so D-pad navigation still works. performClick routes the key through the
        // same click listener.
        btnPlay.setOnKeyListener { view, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.action == KeyEvent.ACTION_UP) {
                view.performClick(); true
            } else false
        }
        btnBack.setOnClickListener { finish() }
        btnBack.setOnKeyListener { _, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.action == KeyEvent.ACTION_UP) {
                finish(); true
            } else false
        }

        // Posting the request delays it until the view is attached, which gives the play button
        // initial focus.
        btnPlay.post { btnPlay.requestFocus() }
    }

    private fun buildInfo(): MediaInfo {
        val m = movie
        if (m != null) {
            // Blank parts are filtered out before joining, so there are no stray separators. For
            // example, year "2020", duration "" and rating "7.5" give "2020  •  Note 7.5".
            val meta = listOf(
                m.year,
                m.duration,
                if (m.rating.isBlank()) "" else "Note ${m.rating}"
            ).filter { it.isNotBlank() }.joinToString("  •  ")
            return MediaInfo(
                badge = "FILM",
                badgeColor = 0xFFF59E0B.toInt(),
                title = m.title,
                meta = meta,
                genre = m.genre,
                description = m.description,
                director = m.director,
                actors = m.actors,
                cover = m.cover,
                actionLabel = "Lecture"
            )
        }

        // Reaching this line means movie is null, and the guard in onCreate ensures that series is
        // then set.
        val s = series!!
        val meta = listOf(
            s.year,
            if (s.rating.isBlank()) "" else "Note ${s.rating}"
        ).filter { it.isNotBlank() }.joinToString("  •  ")
        return MediaInfo(
            badge = "SÉRIE",
            badgeColor = 0xFF00C6BD.toInt(),
            title = s.title,
            meta = meta,
            genre = s.genre,
            description = s.description,
            director = s.director,
            actors = s.actors,
            cover = s.cover,
            actionLabel = "Voir les épisodes"
        )
    }

    /**
     * The film is checked first, and the return keeps the series branch from also running.
     */
    private fun onPrimaryAction() {
        movie?.let {
            VodPlayerActivity.start(this, portal, it)
            return
        }
        series?.let {
            SeriesDetailActivity.start(this, portal, it)
        }
    }

    /**
     * The Back key finishes the activity directly and consumes the event instead of passing it to
     * the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * MediaInfo is the flattened content of either item type, so bindViews fills the views without
     * branching on type. badgeColor is an ARGB int.
     */
    private data class MediaInfo(
        val badge: String,
        val badgeColor: Int,
        val title: String,
        val meta: String,
        val genre: String,
        val description: String,
        val director: String,
        val actors: String,
        val cover: String,
        val actionLabel: String
    )
}
