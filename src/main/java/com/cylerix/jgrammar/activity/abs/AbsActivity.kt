/*
 * Base activity that wraps its context with the stored language preference, tints the status bar
 * with the primary colour and turns off banner, popup and suggest ads. It also plays sound clips
 * from the sound folder in assets through a single MediaPlayer. Each new clip releases the
 * previous player first, and onDestroy releases whatever player is still held.
 */
package com.cylerix.jgrammar.activity.abs

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.google.android.gms.ads.AdView
import com.jaeger.library.StatusBarUtil
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.config.Def
import com.cylerix.jgrammar.widget.MyContextWrapper
import com.cylerix.jporolibs.util.PrefUtil

abstract class AbsActivity : AdsActivity() {
    /**
     * Holds only the latest player, and the isInitialized check lets killMediaPlayer run safely
     * before any clip has played.
     */
    private lateinit var mediaPlayer: MediaPlayer

    fun isActivityClosed(): Boolean {
        return isDestroyed || isFinishing
    }

    override fun attachBaseContext(newBase: Context) {
        // The language preference is read from newBase because this activity has no base context
        // of its own until this call returns.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, PrefUtil.getString(newBase, Def.PREF_NAME_LANGUAGE)))
    }

    override fun isSuggest(): Boolean {
        return false
    }

    /**
     * Returning null makes AdsActivity.setupBannerAds return early, so no banner request is made.
     */
    override fun getAdView(): AdView? {
        return null
    }

    override fun isPopupAds(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorPrimary))
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy, so playback stops while the activity is
        // still valid.
        killMediaPlayer()
        super.onDestroy()
    }

    private fun killMediaPlayer() {
        if (this::mediaPlayer.isInitialized) {
            try {
                mediaPlayer.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun playAssetSound(sound: String, isRespeat: Boolean) {
        try {
            // The previous player is released first, so only one clip plays at a time.
            killMediaPlayer()
            mediaPlayer = MediaPlayer()
            val descriptor = assets.openFd("sound/$sound")
            mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset,
                    descriptor.length)
            // Closing the descriptor is fine here because setDataSource has already returned.
            descriptor.close()

            mediaPlayer.prepare()
            mediaPlayer.setVolume(0.3f, 0.3f)
            // With isRespeat true the clip loops until the next playAssetSound call or onDestroy
            // releases the player.
            mediaPlayer.isLooping = isRespeat
            mediaPlayer.start()
        } catch (e: Exception) {
            // Playback failures are ignored.
        }

    }
}
