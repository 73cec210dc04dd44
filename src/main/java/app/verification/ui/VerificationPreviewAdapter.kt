/*
 * Builds a list of step descriptions from a verification flow and feeds it to a RecyclerView. The
 * list is made lazily on first access. It keeps flow order, drops excluded classes and repeated
 * native step classes, and turns each kept step into a description.
 */
package app.verification.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import verification.VerificationStep
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep

class VerificationPreviewAdapter(verificationFlow: VerificationFlow, private val excludingFlowList: List<Class<out VerificationStep>>) : RecyclerView.Adapter<VerificationStepViewHolder>() {

    private val steps : List<VerificationStepDescription> by lazy {
        val steps = mutableListOf<VerificationStepDescription>()

        verificationFlow.verificationSteps.forEach {

            var isStepDuplicated = false

            // Only steps already kept are compared, by runtime class. Example: Document,
            // BiometryUpload, Document, Web, Web keeps four items, since web steps are never
            // treated as duplicates.
            steps.forEach { currStep ->
                isStepDuplicated = isStepDuplicated ||
                        (currStep.verificationStep::class == it::class && it::class != WebVerificationStep::class) // web verification steps can appear more than once
            }

            val isExcluded = isExcluded(it, excludingFlowList)
            if (!isStepDuplicated && !isExcluded) {
                // create throws for step types it does not map, so such a step makes the first
                // read of the list fail.
                steps.add(VerificationStepDescription.create(it))
            }
        }

        steps
    }

    override fun onBindViewHolder(holder: VerificationStepViewHolder, position: Int) {
        holder.bind(steps[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VerificationStepViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // The layout depends on the total count, so every row uses the same one. One step gets
        // big, two or three get mid, and four or more get small.
        val view = when (itemCount) {
            1 -> {
                inflater.inflate(R.layout.metamap_item_verification_preview_big, viewGroup, false)
            }
            2, 3 -> {
                inflater.inflate(R.layout.metamap_item_verification_preview_mid, viewGroup, false)

            }
            else -> {
                inflater.inflate(R.layout.metamap_item_verification_preview_small, viewGroup, false)

            }
        }
        return VerificationStepViewHolder(view)
    }

    override fun getItemCount(): Int {
        return steps.size
    }
}
