package com.dordanix.frogcam.shop

import android.webkit.WebView
import app.drawable.ViewIds
import frogcam.Start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The welcome screen's buy button opens the shop, which loads the configured shop page; its close button asks first. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {

    private val host = Start.Host()

    @After
    fun stop() = host.backend.stop()

    @Test
    fun buyOnTheWelcomeScreenOpensTheShopPage() {
        host.backend.addUser("anna@example.com", "Secret123")
        host.backend.acceptLegalDocuments("anna@example.com")
        host.logInOnScreen("anna@example.com")
        host.await("buy_cam_button")
        val shop = host.act("click=buy_cam_button")
        assertEquals(ShopActivity::class.java, shop.javaClass)
        val url = shadowOf(shop.findViewById<WebView>(ViewIds.web_view)).lastLoadedUrl
        assertTrue(url, url.startsWith(host.backend.baseUrl() + "web/shop?language=")) // the app adds its query to the page's path
        val page = shop.findViewById<WebView>(ViewIds.web_view)
        assertFalse(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://help.example/faq")) // another site gets no user id
        val question = Start.Host.describe(host.act("click=action_close")) // asks before it closes the shop
        assertTrue(question, question.contains("\"Do you want to close the shop?\""))
        assertTrue(host.act("click=positiveButton") !is ShopActivity)
    }
}
