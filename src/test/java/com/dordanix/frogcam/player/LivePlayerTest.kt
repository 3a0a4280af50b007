package com.dordanix.frogcam.player

import android.view.View
import app.drawable.FrogCamApplication
import app.drawable.ViewIds
import app.features.auth.GetUserTokenUseCase
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.standalone.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/** Live view (J9): the camera's row in the camera list opens the live player on that camera. */
@RunWith(RobolectricTestRunner::class)
class LivePlayerTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun aCameraRowOpensItsLivePlayer() {
        host.backend.addUser("eve@example.com", "Secret123")
        host.backend.acceptLegalDocuments("eve@example.com")
        host.backend.addDevice("eve@example.com", "Garden")
        val token = KoinJavaComponent.get(GetUserTokenUseCase::class.java).login("eve@example.com", "Secret123", "device").blockingGet()
        FrogCamApplication.getSecureTokenStore().saveUserToken(token).blockingAwait()
        host.launch()
        host.settle()
        val live = host.item("device_list", 1)
        assertEquals(View.VISIBLE, live.findViewById<View>(ViewIds.view_pager).visibility)
        assertTrue(Start.Host.describe(live).contains("Toolbar\n        ImageView\n        ImageButton\n        TextView \"Garden\""))
    }
}
