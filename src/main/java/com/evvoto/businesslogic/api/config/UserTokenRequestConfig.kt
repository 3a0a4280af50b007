/*
 * Marker type for request configs that carry a user token use case.
 */
package com.evvoto.businesslogic.api.config

interface UserTokenRequestConfig : RequestConfig
