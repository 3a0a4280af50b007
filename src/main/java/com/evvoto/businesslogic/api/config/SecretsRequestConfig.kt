/*
 * Marker type for request configs that carry credentials.
 */
package com.evvoto.businesslogic.api.config

interface SecretsRequestConfig : RequestConfig
