/*
 * Serializes the SDK configuration part of a join-room reply, which holds one optional privacy
 * policy URI string. The serializer declares that string as a single optional, nullable element at
 * index 0 and reads and writes it with the built-in String serializer. An absent key and an
 * explicit null both decode to null, which matches the constructor default.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@Serializable(with = SdkConfigResponse.SdkConfigResponseSerializer::class)
data class SdkConfigResponse(
    val privacyPolicyUri: String? = null
) {
    object SdkConfigResponseSerializer : KSerializer<SdkConfigResponse> {
        override val descriptor = buildClassSerialDescriptor(
            "com.bravirex.sdk_components.common.models.socket.response.join_room.SdkConfigResponse"
        ) {
            // element<String?> derives the nullable String descriptor, and isOptional lets input
            // omit the key.
            element<String?>("privacyPolicyUri", isOptional = true)
        }

        override fun serialize(encoder: Encoder, value: SdkConfigResponse) {
            encoder.encodeStructure(descriptor) {
                // The optional element is written only when it differs from its default or the format asks for defaults
                if (shouldEncodeElementDefault(descriptor, 0) || value.privacyPolicyUri != null) {
                    // Going through the nullable element call means a null value is written as an
                    // explicit null whenever the format asks for defaults.
                    encodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 0,
                        serializer = String.serializer(),
                        value = value.privacyPolicyUri
                    )
                }
            }
        }

        override fun deserialize(decoder: Decoder): SdkConfigResponse =
            decoder.decodeStructure(descriptor) {
                var privacyPolicyUri: String? = null
                // Formats that decode elements in order skip the index lookup
                if (decodeSequentially()) {
                    privacyPolicyUri = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 0,
                        deserializer = String.serializer()
                    )
                } else {
                    loop@ while (true) {
                        when (val i = decodeElementIndex(descriptor)) {
                            CompositeDecoder.DECODE_DONE -> break@loop

                            // No presence mask is kept because the only element is optional. A
                            // repeated key decodes again with the earlier string passed as
                            // previousValue, and any other index fails with UnknownFieldException.
                            0 -> privacyPolicyUri = decodeNullableSerializableElement(
                                descriptor = descriptor,
                                index = i,
                                deserializer = String.serializer(),
                                previousValue = privacyPolicyUri
                            )

                            else -> throw UnknownFieldException(i)
                        }

                    }
                }
                // With no required elements, an empty object decodes to
                // SdkConfigResponse(privacyPolicyUri = null).
                SdkConfigResponse(
                    privacyPolicyUri = privacyPolicyUri
                )
            }
    }
}
