package com.miterix.phoenixplayer2.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.VideoView
import com.miterix.phoenixplayer2.R

class AnimeVideoBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val videoView: VideoView
    private var prepared = false

    init {
        setBackgroundColor(Color.BLACK)

        videoView = VideoView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
        }
        addView(videoView)

        // Léger voile sombre en dégradé par-dessus la vidéo
        val overlay = View(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    Color.argb(115, 0, 0, 0),
                    Color.argb(140, 0, 0, 0),
                    Color.argb(179, 0, 0, 0),
                )
            )
        }
        addView(overlay)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startPlayback()
    }

    override fun onDetachedFromWindow() {
        stopPlayback()
        super.onDetachedFromWindow()
    }

    fun startPlayback() {
        if (prepared) {
            if (!videoView.isPlaying) {
                videoView.start()
            }
            return
        }
        val uri = Uri.parse("android.resource://${context.packageName}/${R.raw.anime}")
        videoView.setVideoURI(uri)
        videoView.setOnPreparedListener { mp ->
            prepared = true
            mp.isLooping = true
            mp.setVolume(0f, 0f)
            videoView.start()
        }
        videoView.setOnErrorListener { _, _, _ ->
            prepared = false
            false
        }
    }

    fun stopPlayback() {
        runCatching { videoView.stopPlayback() }
        prepared = false
    }
}
