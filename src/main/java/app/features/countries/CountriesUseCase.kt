/*
 * Marker type for country use cases; it declares no members.
 */
package app.features.countries

interface CountriesUseCase
