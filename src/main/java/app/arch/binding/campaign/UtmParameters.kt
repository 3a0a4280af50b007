/*
 * Parses an ampersand-separated key=value referrer string and keeps the values of five UTM keys,
 * which the getters expose. Parsing runs in the constructor, so every getter's result is fixed
 * after construction and stays null for any key that is absent or dropped.
 */
package app.arch.binding.campaign

class UtmParameters(
  referrerString: String
) {

  private var utmSource: String? = null
  private var utmMedium: String? = null

  private var utmTerm: String? = null
  private var utmContent: String? = null
  private var utmCampaign: String? = null

  fun getUtmSource(): String? = utmSource
  fun getUtmMedium(): String? = utmMedium

  fun getUtmTerm(): String? = utmTerm
  fun getUtmContent(): String? = utmContent
  fun getUtmCampaign(): String? = utmCampaign

  init {
    applyParameters(
      UtmParser.splitQuery(referrerString)
    )
  }

  private fun applyParameters(parameters: Array<Pair<String, String>>) {
    parameters.forEach {
      // Unknown keys are ignored, and a repeated key keeps its last value.
      when (it.first) {
        "utm_source" -> { utmSource = it.second }
        "utm_medium" -> { utmMedium = it.second }

        "utm_term" -> { utmTerm = it.second }
        "utm_content" -> { utmContent = it.second }
        "utm_campaign" -> { utmCampaign = it.second }
      }
    }
  }

  private companion object UtmParser {
    private fun splitQuery(s: String): Array<Pair<String, String>> {
      return s
        .split("&".toRegex())
        .filter {
          val equalsIndex = it.indexOf("=")
          // Drops pieces with no '=', a leading '=' or a trailing '=', so "utm_medium=" leaves the
          // medium value null.
          equalsIndex > 0 && equalsIndex < it.length - 1
        }
        .map {
          it.split("=".toRegex()).let {
            Pair(it[0], it[1])
          }
        }
        .toTypedArray()
    }
  }

}
