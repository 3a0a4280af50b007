/*
 * Marker type for request configs that carry a client token use case.
 */
package com.evvoto.businesslogic.api.config

interface ClientTokenRequestConfig : RequestConfig
