/*
 * Fills a preview row's icon and label from a step description. Web descriptions are recognised by
 * a non-null imageURI or translation. They load the icon remotely and fall back to built-in
 * defaults for whichever part is missing. Native descriptions set their resource ids directly.
 */
package app.verification.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.media.TargetImageLoader
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.bravirex.metamap_sdk.R

class VerificationStepViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    fun bind(verificationStepDescription: VerificationStepDescription) {

        val imageURI = verificationStepDescription.imageURI
        val translation = verificationStepDescription.translation

        // todo: fix this ifs
        if (imageURI != null || translation != null) {
            // The icon is fetched asynchronously with an image loader that has SVG decoding
            // registered, so it appears after bind returns.
            imageURI?.let {
                val ivVerificationStep: ImageView = itemView.findViewById(R.id.ivVerificationStep)
                val ctx = ivVerificationStep.context
                val loaderBuilder = ImageLoader.Builder(ctx)
                val registryBuilder = ComponentRegistry.Builder()
                registryBuilder.add(SvgDecoder.Factory(true))
                val loader = loaderBuilder.components(registryBuilder.build()).build()

                val requester = ImageRequest.Builder(ctx).data(imageURI)
                requester.target(ivVerificationStep)
                requester.target(TargetImageLoader(ivVerificationStep))
                loader.enqueue(requester.build())
            } ?: itemView.findViewById<ImageView>(R.id.ivVerificationStep).apply {
                setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.metamap_ic_doc))
            }

            // Example: an icon URI with no translation loads the icon and labels the row with the
            // custom input title string.
            translation?.let {
                itemView.findViewById<TextView>(R.id.tvVerificationSteps).apply {
                    text = translation
                }
            } ?: itemView.findViewById<TextView>(R.id.tvVerificationSteps).setText(R.string.metamap_custom_input_title)
        } else {
            // A null resource leaves the view showing what it already had. A web description with
            // both fields null also lands here and sets nothing, since its resources are null.
            verificationStepDescription.image?.let {
                itemView.findViewById<ImageView>(R.id.ivVerificationStep).apply {
                    setImageResource(it)
                }
            }

            verificationStepDescription.description?.let {
                itemView.findViewById<TextView>(R.id.tvVerificationSteps).apply {
                    setText(it)
                }
            }
        }
    }
}
