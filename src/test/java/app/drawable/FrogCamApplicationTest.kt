package app.drawable

import android.app.Application
import android.preference.PreferenceManager
import app.config.environment.BuildEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FrogCamApplicationTest {

    @Test
    fun manifestApplicationStartsKoinAndHandsOutItsObjects() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, FrogCamApplication.getInstance())
        assertSame(app, KoinJavaComponent.get(Application::class.java))
        assertSame(app, FrogCamApplication.getAppContext())

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("environment", "dev").commit()
        assertEquals(BuildEnvironment.DEV, FrogCamApplication.getInstance().environmentProvider.getEnvironment())
    }
}
