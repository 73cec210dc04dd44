/*
 * Shows a screen where the user picks a DocumentType for a ProofOfResidency page, then passes that
 * choice to the hint step. Another screen opens it through toNavigation, which packs the page and
 * group into the fragment arguments, and the lazy properties read them back. The choice lives in
 * porType: onCreate restores or defaults it, setupSpinner shows and updates it,
 * onSaveInstanceState keeps it across recreation, and onNextClick copies it into the document
 * before navigating.
 */
package com.bravirex.sdk_components.feature.document.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import analytics.EventLogger
import app.analytics.ClickedEvent
import app.analytics.UserActionEvent
import app.rallatro.DocumentUiMapper.label
import app.verification3.DocumentType
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.ProofOfResidency
import com.bravirex.sdk_components.core.utils.view_binding.ViewBindingProperty
import com.bravirex.sdk_components.featue_common.ui.common.BaseVerificationFragment
import verification.navigation.NavigationAction

internal class SelectPorTypeFragment : BaseVerificationFragment(R.layout.metamap_fragment_select_por_type) {

    companion object {

        private const val ARG_DOC_PAGE = "ARG_DOC_PAGE"
        private const val ARG_DOCUMENT_GROUP = "ARG_DOCUMENT_GROUP"
        /**
         * This is a key in the saved-state bundle, not in the arguments, and it holds porType's
         * enum name.
         */
        private const val ARG_DOCUMENT_TYPE = "ARG_DOCUMENT_TYPE"

        fun toNavigation(
            docPage: DocPage<ProofOfResidency>,
            documentGroup: Int
        ): NavigationAction {
            return NavigationAction(
                destinationId = R.id.toSelectPorType,
                args = Bundle().apply {
                    // putParcelable needs DocPage to be Parcelable. The docPage property reads it
                    // back with !!, so it throws if the key is absent.
                    putParcelable(ARG_DOC_PAGE, docPage)
                    putInt(ARG_DOCUMENT_GROUP, documentGroup)
                }
            )
        }

        //EVENTS

        private fun onNextClick(fragment: SelectPorTypeFragment, view: View) {
            EventLogger.log(UserActionEvent(ClickedEvent(), fragment.screenName, "nextButton"))
            val docPage = fragment.docPage
            val item: ProofOfResidency = docPage.document
            // Builds a copy of the page whose document carries the selected porType, leaving the
            // stored arguments unchanged, and hands it to the hint screen with the same group.
            fragment.navigator.navigateTo(
                ProofOfResidenceHintFragment.newInstance(
                    docPage = docPage.copy(
                        document = item.copy(porType = fragment.porType)
                    ),
                    group = fragment.documentGroup
                )
            )
        }
    }

    override val screenName: String = "SelectProofOfResidencyType"

    private val binding by ViewBindingProperty(SelectPorTypeBindingProvider())

    private val docPage by lazy { requireArguments().getParcelable<DocPage<ProofOfResidency>>(ARG_DOC_PAGE)!! }
    /**
     * getInt yields 0 when the key is missing.
     */
    private val documentGroup by lazy { requireArguments().getInt(ARG_DOCUMENT_GROUP) }

    /**
     * Set in onCreate before any other use; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var porType: DocumentType

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored by name and turned back into the enum with valueOf in onCreate, which throws on
        // an unknown name.
        outState.putString(ARG_DOCUMENT_TYPE, porType.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so setupSpinner always finds porType set. A fresh screen
        // defaults to UTILITY_BILL.
        porType = savedInstanceState?.getString(ARG_DOCUMENT_TYPE)
            ?.let { DocumentType.valueOf(it) }
            ?: DocumentType.UTILITY_BILL
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSpinner()

        val document: ProofOfResidency = docPage.document
        with(binding) {
            titleText.text = label(requireContext(), docPage.document)
            // A null or empty region gives just the country name, e.g. "Mexico"; otherwise
            // "Mexico, Jalisco". country must be non-null, or !! throws.
            subtitleText.text = if (document.region.isNullOrEmpty()) {
                String.format("%s", document.country!!.name)
            } else {
                String.format("%s, %s", document.country!!.name, document.region)
            }
            nextButton.setOnClickListener { onNextClick(this@SelectPorTypeFragment, it) }
        }
    }

    private fun setupSpinner() {
        val options = DocumentType.values()
        binding.spinnerProofOfOptionList.apply {
            // Rows follow the order of DocumentType.values(), so a row position indexes options
            // directly.
            adapter = ArrayAdapter<String>(
                requireContext(),
                R.layout.metamap_item_por_type,
                options.map { getString(it.titleRes) }
            )
            setSelection(options.indexOf(porType))
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Picking the third row gives position 2 and sets porType to options[2];
                    // nothing else is written until Next reads it.
                    porType = options[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
        }
    }
}
