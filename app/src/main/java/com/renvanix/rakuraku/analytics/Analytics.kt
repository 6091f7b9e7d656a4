/*
 * Sends app events and user properties to Firebase Analytics through one lazily created instance
 * bound to the application object. logAppStart records a "startup" event tagged with the launch
 * origin and charge type, and setProfile sets the user id and a charge-type property from
 * UtilProf.
 */
package com.renvanix.rakuraku.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvanix.rakuraku.RakurakuApplication
import com.renvanix.rakuraku.model.LaunchInfo
import com.renvanix.rakuraku.model.LaunchOrigin
import com.renvanix.rakuraku.util.UtilProf

object Analytics {

    private const val TAG = "Analytics"

    // region Firebase Analytics
    private val mFirebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(RakurakuApplication.getInstance())
    }

    @JvmStatic
    fun logAppStart(context: Context, launchInfo: LaunchInfo) {
        val bundle = Bundle()
        // The when is exhaustive over LaunchOrigin, so a new constant there needs a matching
        // branch here before this compiles.
        bundle.putString("from", when (launchInfo.launchOrigin) {
            LaunchOrigin.LAUNCHER -> "icon"
            LaunchOrigin.PUSH -> "notif"
        })
        bundle.putString("charge_type", UtilProf(context).chargeType)
        logEvent("startup", bundle)
    }

    @JvmStatic
    fun setProfile(context: Context) {
        val prof = UtilProf(context)
        val akey = UtilProf(context).akey
        mFirebaseAnalytics.setUserId(akey)
        setUserProperty("charge_type", prof.chargeType)
    }

    private fun logEvent(key: String, param: Bundle = Bundle()) {
        mFirebaseAnalytics.logEvent(key, param)
    }

    private fun setUserProperty(key: String, value: Any) {
        mFirebaseAnalytics.setUserProperty(key, value.toString())
    }
    // endregion
}
