/*
 * Holds the card type, URL and launch origin used to open ActivityCardDeck2, packing them into
 * Intent extras in createIntent and reading them back in parse. Both use the same three keys, so a
 * LaunchInfo survives the round trip through an Intent.
 */
package com.renvanix.rakuraku.model

import android.content.Context
import android.content.Intent
import com.renvanix.rakuraku.ActivityCardDeck2

/**
 *画面遷移情報を保持するモデルクラス
 */
class LaunchInfo() {
    var cardType: String? = null
    var url: String? = null
    var launchOrigin: LaunchOrigin =
        LaunchOrigin.LAUNCHER


    companion object {

        private const val INTENT_KEY_CARDTYPE = "launcher.cardtype"
        private const val INTENT_KEY_URL = "launcher.url"
        private const val INTENT_KEY_LAUNCH_ORIGIN = "launcher.launch_origin"



        @JvmStatic
        fun parse(intent: Intent?): LaunchInfo {
            return LaunchInfo().apply {
                // A null intent leaves the defaults: null card type and URL, and LAUNCHER as the
                // origin.
                intent?.let {
                    this.cardType = it.getStringExtra("$INTENT_KEY_CARDTYPE")

                    this.url = it.getStringExtra(INTENT_KEY_URL)
                    // -1 stands for an absent extra; fromId maps it to LAUNCHER, so an intent with
                    // no origin counts as a launcher start.
                    val id = it.getIntExtra(INTENT_KEY_LAUNCH_ORIGIN, -1)
                    this.launchOrigin =
                        LaunchOrigin.fromId(id)
                }
            }
        }
    }

    fun createIntent(context: Context): Intent {
        return Intent(context, ActivityCardDeck2::class.java).apply {
            putExtra(INTENT_KEY_CARDTYPE, this@LaunchInfo.cardType)
            putExtra(INTENT_KEY_URL, this@LaunchInfo.url)
            putExtra(INTENT_KEY_LAUNCH_ORIGIN, launchOrigin.id)
            flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        }
    }}
