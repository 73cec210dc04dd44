/*
 * Defines the closed set of verification events: a start marker, loaded countries, the data
 * received on joining a room, and a final result. Because the class is sealed, a when over it can
 * be checked for exhaustiveness.
 */
package app.verification3

import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.sdk_config.SdkConfig
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.common.models.clean.web_config.WebContainerConfig
import model.VerificationResult

internal sealed class VerificationEvent {
  object InitialEvent : VerificationEvent()

  /**
   * A plain class rather than a data class, so two instances are equal only if they are the same
   * object, unlike the data-class events.
   */
  class CountriesLoadedEvent(val countries: List<Country>) :
    VerificationEvent()

  data class RoomJoinedEvent(
    val inputs: List<Input>,
    val verificationFlow: VerificationFlow,
    val webContainerConfigs: List<WebContainerConfig>,
    val sdkConfig: SdkConfig?,
  ) : VerificationEvent()

  data class VerificationResultEvent(val verificationResult: VerificationResult) :
    VerificationEvent()
}
