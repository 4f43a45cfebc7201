/*
 * Application start-up configures mobile ads and a default Realm database, and sends analytics
 * events to Firebase. Call getRealm only after onCreate has run, because it depends on that
 * configuration. sendStatistics creates the FirebaseAnalytics instance on its first call and keeps
 * it for later events.
 */
package com.cylerix.jgrammar

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.cylerix.jporolibs.AbsApp

import io.realm.Realm
import io.realm.RealmConfiguration

class App: AbsApp()
{
    // firebase
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    companion object
    {
        fun getRealm(context: Context): Realm
        {
            // This returns the default Realm instance, so it needs Realm.init and
            // setDefaultConfiguration from onCreate to have run first.
            return Realm.getDefaultInstance()
        }
    }

    override fun onCreate()
    {
        super.onCreate()

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")

        Realm.init(applicationContext)
        // The database file is named realm_v3 at schema version 3. If a stored database needs a
        // migration, the file is deleted, and its local data is lost.
        Realm.setDefaultConfiguration(
                RealmConfiguration.Builder()
                        .name("realm_v3")
                        .schemaVersion(3)
                        .deleteRealmIfMigrationNeeded()
                        .build()
        )
    }

    override fun sendStatistics(name: String, key: String, value: String)
    {
        // Obtain the FirebaseAnalytics instance.
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // send statistics to Firebase
        var bundle: Bundle? = null
        // With an empty key no Bundle is built. For example, key "" and value "x" logs the event
        // name with no parameters.
        if (!TextUtils.isEmpty(key)) {
            bundle = Bundle()
            bundle.putString(key, value)
        }
        mFirebaseAnalytics!!.logEvent(name, bundle)
    }
}
