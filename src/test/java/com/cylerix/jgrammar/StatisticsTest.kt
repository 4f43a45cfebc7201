/*
 * Checks analytics events through the log lines written under the FirebaseAnalytics tag.
 * HomeActivity's start logs an app_action event with its action. An empty parameter key sends the
 * event with no parameters at all.
 */
package com.cylerix.jgrammar

import com.cylerix.jgrammar.activity.HomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    /**
     * Matches a whole log line exactly, so any extra parameter would fail the check.
     */
    private fun logged(line: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == line }

    @Test
    fun screenEventsReachAnalyticsAndEmptyKeySendsNoParameters() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(logged("app_action {action=HOME}"))
        // The empty key drops the pair, so "ignored" never appears in the parameters.
        TestSupport.app.sendStatistics("app_action", "", "ignored")
        assertTrue(logged("app_action {}"))
    }
}
