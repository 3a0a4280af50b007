package app.environment

import android.app.AlertDialog
import android.os.Looper
import android.preference.PreferenceActivity
import android.view.View
import app.config.environment.BuildEnvironment
import app.drawable.FrogCamApplication
import app.drawable.ViewIds
import com.dordanix.frogcam.startup.StartupActivity
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Environment settings (RC builds): a tap on the start screen's logo opens them; the chosen environment is kept. */
@RunWith(RobolectricTestRunner::class)
class EnvironmentSettingsJobTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun logoTapOpensTheSettingsAndStagingIsKept() {
        val startup = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        startup.findViewById<View>(ViewIds.logo_animated).performClick()
        val intent = shadowOf(startup).nextStartedActivityForResult.intent
        val settings = Robolectric.buildActivity(EnvironmentSettingsActivity::class.java, intent).setup().get() as PreferenceActivity
        settings.preferenceScreen.onItemClick(settings.listView, null, 0, 0)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(list).clickFirstItemContainingText("Staging")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BuildEnvironment.STG, FrogCamApplication.getInstance().environmentProvider.getEnvironment())
    }
}
