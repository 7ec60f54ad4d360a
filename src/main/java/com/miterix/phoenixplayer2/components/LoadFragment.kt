/*
 * Shows a loading screen while a portal's playlist is made available, then opens ZapActivity. When
 * the view is created, it first checks the cached-playlist flag in UserPrefs. If a local
 * TvRepository load finds channels, ZapActivity starts at once; otherwise the flag is cleared and
 * ConnectManager.insert runs on the IO dispatcher with a three-minute limit. The fragment passes
 * itself as the StateListener, so the import reports its status, progress, connection and finish
 * through the callbacks below. Those callbacks post their UI changes to the main thread and do
 * nothing once the fragment is detached. Failures are turned into French messages shown by
 * showError.
 */
package com.miterix.phoenixplayer2.components

import android.content.Context
import android.media.tv.TvInputManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.miterix.phoenixplayer2.InputService
import com.miterix.phoenixplayer2.R
import com.miterix.phoenixplayer2.api.ConnectManager
import com.miterix.phoenixplayer2.databinding.FragmentLoadingBinding
import com.miterix.phoenixplayer2.db.StateListener
import com.miterix.phoenixplayer2.db.tv.TvRepository
import com.miterix.phoenixplayer2.model.Portal
import com.miterix.phoenixplayer2.utils.UserPrefs

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * The portal lives both in this field and in the arguments. onConnect can replace the field during
 * the import, and onFinish then starts ZapActivity with whichever portal the field holds at that
 * moment.
 */
class LoadFragment(
    private var selectedPortal: Portal
) : Fragment(), StateListener {

    /** The framework's form, used when it recreates the fragment: onCreate reads the portal back. */
    constructor() : this(Portal())

    init {
        // Storing the portal in the arguments lets a fragment rebuilt by the framework, through
        // the no-argument constructor, recover the real portal instead of the empty Portal()
        // default.
        arguments = Bundle().apply { putSerializable(ARG_PORTAL, selectedPortal) }
    }

    private lateinit var binding: FragmentLoadingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after init, so on recreation it replaces the empty default. The cast throws if the
        // argument is missing or is not a Portal.
        selectedPortal = requireArguments().getSerializable(ARG_PORTAL) as Portal
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoadingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.loadingCircle.startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.rotate)
        )
        // The bar works on a 0–100 scale because onProgress writes the reported percent straight
        // into it.
        binding.loadingProgress.max = 100
        binding.loadingProgress.progress = 0
        binding.loadingProgressText.text = "0%"
        binding.loadingText.text = "Vérification du portail..."

        // The connection uses serverUrl, macAddress and token, while the cache key below is built
        // from title and url instead.
        val manager = ConnectManager(selectedPortal.serverUrl, selectedPortal.macAddress, selectedPortal.token)

        // This coroutine belongs to the view lifecycle, so destroying the view cancels it along
        // with the IO block inside it.
        viewLifecycleOwner.lifecycleScope.launch {
            // ── Cache hit : si la playlist a déjà été importée, démarrer sans réimporter
            val portalKey = UserPrefs.portalKey(selectedPortal.title, selectedPortal.url)
            if (UserPrefs.isPlaylistCachedFor(requireContext(), portalKey)) {
                // A blank title falls back to the url; for example, a title of "  " means the
                // repository is opened under the url.
                val portalName = selectedPortal.title.takeIf { it.isNotBlank() } ?: selectedPortal.url
                val hasLocal = withContext(Dispatchers.IO) {
                    // Any failure while loading the repository counts as "no local data", which
                    // leads to clearing the flag and a fresh import.
                    runCatching {
                        val repo = TvRepository(requireContext(), portalName = portalName)
                        repo.load()
                        repo.getChannelsMap().isNotEmpty()
                    }.getOrDefault(false)
                }
                if (hasLocal) {
                    binding.loadingText.text = "Playlist en cache — démarrage…"
                    // If the fragment is already detached, nothing is started, but the launch
                    // still returns without importing.
                    context?.let { ZapActivity.start(it, selectedPortal) }
                    return@launch
                }
                // Cache absent ou vide malgré le flag → purge pour forcer un import propre
                UserPrefs.invalidatePlaylistCache(requireContext())
            }

            // ── Import ──────────────────────────────────────────────────────────
            withContext(Dispatchers.IO) {
                // TimeoutCancellationException is a subtype of CancellationException, so its catch
                // has to come first; in the other order a timeout would be swallowed silently.
                try {
                    // Timeout global de 3 minutes pour l'import complet
                    withTimeout(180_000) {
                        // If there is no context, the import is skipped and no error is shown, so
                        // the loader stays on screen.
                        context?.let { manager.insert(it, selectedPortal, this@LoadFragment) }
                    }
                } catch (_: TimeoutCancellationException) {
                    showError("Délai dépassé. Le portail met trop de temps à répondre.\n\nVérifiez votre URL et adresse MAC.")
                } catch (_: CancellationException) {
                    // Annulation : on ne fait rien
                } catch (_: OutOfMemoryError) {
                    showError("Mémoire insuffisante pendant l'import.\n\nRéessayez ou réduisez le nombre de chaînes côté portail.")
                } catch (error: Exception) {
                    // An exception without a message falls back to the generic
                    // portal_loading_failed string.
                    val rawMsg = error.message ?: getString(R.string.portal_loading_failed)
                    // The first matching substring wins. For example, "HTTP 403 timeout" matches
                    // "HTTP 4" before it ever reaches "timeout". The second "Connection refused"
                    // test is the only case-sensitive one.
                    val msg = when {
                        rawMsg.contains("Unable to reach", ignoreCase = true) ->
                            "Impossible de joindre le portail.\n\nVérifiez que l'URL est correcte."
                        rawMsg.contains("access token", ignoreCase = true) ->
                            "Le portail a rejeté l'adresse MAC.\n\nVérifiez : ${selectedPortal.macAddress}"
                        rawMsg.contains("No channels", ignoreCase = true) ->
                            "Portail connecté mais 0 chaîne retournée.\n\nAbonnement actif ?"
                        // Matches any 4xx status written into the message, such as "HTTP 404", and
                        // echoes the raw text.
                        rawMsg.contains("HTTP 4", ignoreCase = true) ->
                            "Portail refusé ($rawMsg).\n\nVérifiez l'adresse MAC."
                        rawMsg.contains("ECONNREFUSED", ignoreCase = true) ||
                        rawMsg.contains("Connection refused") ->
                            "Serveur injoignable - vérifiez que le portail est en ligne."
                        rawMsg.contains("timeout", ignoreCase = true) ->
                            "Timeout - le portail ne répond pas. Réessayez plus tard."
                        else -> "Erreur : $rawMsg"
                    }
                    showError(msg)
                }
            }
        }
    }

    override fun onStarted() {
        val startMessage = resources.getString(R.string.start_download)
        updateStatus(startMessage)
    }

    /**
     * Status text from the import is sent through updateStatus, which takes care of thread
     * switching and detachment.
     */
    override fun onStatus(message: String) {
        updateStatus(message)
    }

    override fun onProgress(percent: Int) {
        // Callbacks can arrive from the IO thread, so binding changes are posted to the UI thread
        // and skipped once the fragment is no longer added.
        activity?.runOnUiThread {
            if (!isAdded) return@runOnUiThread
            binding.loadingProgress.progress = percent
            binding.loadingProgressText.text = "$percent%"
        }
    }

    /**
     * The cast requires that the host activity is a MainActivity. The portal sent by the import is
     * saved through its repository and then becomes the portal that onFinish hands to ZapActivity.
     */
    override suspend fun onConnect(portal: Portal) {
        val mainActivity = activity as MainActivity
        mainActivity.repository.update(portal)
        this.selectedPortal = portal
    }

    private fun getInputId(): String {
        val ctx = context ?: return buildFallbackInputId()

        val tvInputManager = ctx.getSystemService(Context.TV_INPUT_SERVICE) as? TvInputManager
        if (tvInputManager != null) {
            try {
                val match = tvInputManager.tvInputList
                    .firstOrNull {
                        it.serviceInfo.packageName == ctx.packageName &&
                                it.serviceInfo.name == InputService::class.java.name
                    }
                if (match != null) {
                    Log.d("LoadFragment", "InputId resolved via TvInputManager: ${match.id}")
                    return match.id
                }
            } catch (error: Exception) {
                Log.w("LoadFragment", "TvInputManager lookup failed: ${error.message}")
            }
        }

        val fallback = buildFallbackInputId()
        Log.d("LoadFragment", "InputId via fallback: $fallback")
        return fallback
    }

    private fun buildFallbackInputId(): String {
        val pkg = context?.packageName ?: ""
        // For package "com.miterix.phoenixplayer2" this gives
        // "com.miterix.phoenixplayer2/com.miterix.phoenixplayer2.InputService".
        return "$pkg/${InputService::class.java.name}"
    }

    /**
     * Used by both onStarted and onStatus; it only changes the status line.
     */
    private fun updateStatus(message: String) {
        activity?.runOnUiThread {
            if (!isAdded) return@runOnUiThread
            binding.loadingText.text = message
        }
    }

    /**
     * Stops the spinner and resets the progress to 0%, but leaves the message visible. Its
     * internal visibility lets other code in this module report failures here.
     */
    internal fun showError(message: String) {
        activity?.runOnUiThread {
            if (!isAdded) return@runOnUiThread
            binding.loadingCircle.clearAnimation()
            binding.loadingProgress.progress = 0
            binding.loadingProgressText.text = "0%"
            binding.loadingText.text = message
        }
    }

    override fun onStop() {
        super.onStop()
        // The spinner is started only in onViewCreated, so after a stop it stays still until the
        // view is created again.
        binding.loadingCircle.clearAnimation()
    }

    override fun onFinish() {
        activity?.runOnUiThread {
            if (!isAdded) return@runOnUiThread
            // The ready text is set just before ZapActivity is launched with the current portal.
            binding.loadingText.text = getString(R.string.portal_status_ready)
            binding.loadingCircle.clearAnimation()
            // Démarrer ZapActivity
            context?.let { ZapActivity.start(it, selectedPortal) }
        }
    }

    private companion object {
        /**
         * The same key is used to write the portal in init and to read it back in onCreate.
         */
        const val ARG_PORTAL = "portal"
    }
}
