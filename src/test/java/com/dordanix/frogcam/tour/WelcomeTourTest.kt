package com.dordanix.frogcam.tour

import androidx.viewpager.widget.ViewPager
import app.drawable.ViewIds
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** After signing in, the start screen shows the welcome screen; its tour button opens the tour pages, whose close button closes them.
 * The sign-in screen's tour button shows the tour pages. */
@RunWith(RobolectricTestRunner::class)
class WelcomeTourTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun signInShowsTheWelcomeScreenWhoseTourButtonOpensTheTour() {
        host.backend.addUser("anna@example.com", "Secret123")
        host.backend.acceptLegalDocuments("anna@example.com")
        host.logInOnScreen("anna@example.com")
        assertNotNull(host.await("tour_button").findViewById(ViewIds.tour_button))
        val tour = host.act("click=tour_button")
        assertTrue(tour.findViewById<ViewPager>(ViewIds.pager).adapter!!.count > 1)
        assertTrue(Start.Host.describe(tour).contains("Button #tour_modal_close_button \"Close\""))
        assertNull(host.act("click=tour_modal_close_button").findViewById(ViewIds.tour_modal_close_button))
    }

    @Test
    fun theSignInScreensTourButtonShowsTheTourPages() {
        host.launch()
        val pager = host.act("click=tour_button").findViewById<ViewPager>(ViewIds.pager)
        assertTrue(pager.adapter!!.count > 1)
    }
}
