package com.bravirex.sdk_components.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import kotlin.math.min

/**
 * A view that can play a round video
 */
class RoundVideoView @JvmOverloads constructor(
	context : Context,
	attrs : AttributeSet?,
	defStyleAttr : Int = 0
) : FrameLayout ( context, attrs, defStyleAttr ) {
	/**
	 * The video surface fills the whole frame; it is cut to a circle only at draw time in
	 * dispatchDraw.
	 */
	private val textureView = TextureView ( context )
	private var player : MediaPlayer? = null

	init {
		textureView.layoutParams = LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT )
		addView ( textureView )
	}

	/**
	 * Lazy values are computed once, on first access, from the size at that moment; later size
	 * changes do not update them.
	 */
	private val centerX by lazy { width / 2f }
	private val centerY by lazy { height / 2f }
	/**
	 * The smaller half-dimension keeps the circle inside the view: 300 x 400 gives centre (150,
	 * 200) and radius 150.
	 */
	private val radius by lazy { min ( centerX, centerY ) }

	internal fun readCenterX () = centerX
	internal fun readCenterY () = centerY
	internal fun readRadius () = radius

	private val shapePath by lazy {
		Path ().apply {
			addCircle ( centerX, centerY, radius, Path.Direction.CW )
		}
	}

	/**
	 * Starts playing the video
	 * @param uri the video to play
	 */
	fun playVideo (
		uri : Uri,
		loop : Boolean = true,
		@FloatRange(from = 0.0, to = 1.0 )
		volume : Float = 0f
	) {
		// Each call installs a new listener with a new player, created once the surface is
		// available; the player of an earlier call is released first.
		player?.release ()
		player = null
		textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
			override fun onSurfaceTextureAvailable (
				surface : SurfaceTexture,
				width : Int,
				height : Int
			) {
				// prepare() blocks until the source is ready. The same volume is applied to both
				// left and right channels.
				player = MediaPlayer ().apply {
					setSurface ( Surface ( surface ) )
					setDataSource ( this@RoundVideoView.context, uri )
					prepare ()
					setVolume ( volume, volume )
					isLooping = loop
					start ()
				}
			}

			override fun onSurfaceTextureSizeChanged (
				surface : SurfaceTexture,
				width : Int,
				height : Int
			) {
			}

			// Returning true lets the TextureView release the SurfaceTexture itself.
			override fun onSurfaceTextureDestroyed ( surface : SurfaceTexture ) : Boolean {
				player?.stop ()
				player?.release ()
				return true
			}

			override fun onSurfaceTextureUpdated ( surface : SurfaceTexture ) {}
		}
		// A surface that already exists is not reported to a newly set listener.
		textureView.surfaceTexture?.let {
			textureView.surfaceTextureListener?.onSurfaceTextureAvailable ( it, textureView.width, textureView.height )
		}
	}

	override fun dispatchDraw ( canvas : Canvas ) {
		// Clipping before super confines every child, including the video, to the circle.
		canvas.clipPath ( shapePath )

		super.dispatchDraw ( canvas )
	}
}
