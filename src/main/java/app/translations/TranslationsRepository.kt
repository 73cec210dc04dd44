/*
 * Fetches a translation resource by URI and flattens its top-level JSON object into a string map,
 * or returns null when the API result is not Success.
 */
package app.translations

import app.result.ApiResult
import api.TranslationsApi
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class TranslationsRepository(private val translationsApi: TranslationsApi) {

  suspend fun fetchTranslationsForMerlin(translationURI: String): HashMap<String, String>? {
    val apiTranslationData = translationsApi.getTranslationsForMerlinType(translationURI)
    var translationData: HashMap<String, String>? = null
    if (apiTranslationData is ApiResult.Success) {
      val json = apiTranslationData.data.jsonObject.toMap()
      val hashMap = hashMapOf<String, String>()
      // content gives each primitive's text without quotes; a nested object or array throws here.
      json.forEach { hashMap[it.key] = it.value.jsonPrimitive.content }
      translationData = hashMap
    }
    return translationData
  }
}
