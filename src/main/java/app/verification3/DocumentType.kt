/*
 * Pairs each supported document kind with a string id and the string resource used for its title.
 */
package app.verification3

import androidx.annotation.StringRes

import com.bravirex.metamap_sdk.R

enum class DocumentType(val id: String, @StringRes val titleRes: Int) {
  UTILITY_BILL("utilityBill", titleRes = R.string.metamap_label_utility_bill),
  BANK_STATEMENT("bankStatement", titleRes = R.string.metamap_label_bank_statement);

  companion object
}
