/*
 * Maps an IP validation reply, which holds an optional list of allowed regions, to and from any
 * kotlinx.serialization format through a hand-written serializer. The descriptor declares one
 * optional element at index 0, and serialize and deserialize both address the list by that index,
 * so the descriptor and both methods must change together. A missing key or an explicit null both
 * decode to null, which matches the constructor default.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@Serializable(with = IpValidationResponse.IpValidationResponseSerializer::class)
data class IpValidationResponse(
    val allowedRegions: List<AllowedRegionsCountryResponse>? = null
) {
    object IpValidationResponseSerializer : KSerializer<IpValidationResponse> {
        /**
         * The serial name is the fully qualified class name. The key "allowedRegions" is what
         * appears in the encoded form, and isOptional lets decoders accept input that lacks it.
         */
        override val descriptor = buildClassSerialDescriptor(
            "com.bravirex.sdk_components.common.models.socket.response.join_room.IpValidationResponse"
        ) {
            element(
                "allowedRegions",
                ListSerializer(AllowedRegionsCountryResponse.serializer()).nullable.descriptor,
                isOptional = true
            )
        }

        override fun serialize(encoder: Encoder, value: IpValidationResponse) {
            encoder.encodeStructure(descriptor) {
                // The optional element is written only when it differs from its default or the format asks for defaults
                if (shouldEncodeElementDefault(descriptor, 0) || value.allowedRegions != null) {
                    // A null list is written as an explicit null only when the format asks for
                    // defaults. Otherwise the key is left out, and decoding then keeps the null
                    // start value.
                    encodeNullableSerializableElement(
                        descriptor,
                        0,
                        ListSerializer(AllowedRegionsCountryResponse.serializer()),
                        value.allowedRegions
                    )
                }
            }
        }

        override fun deserialize(decoder: Decoder): IpValidationResponse =
            decoder.decodeStructure(descriptor) {
                var allowedRegions: List<AllowedRegionsCountryResponse>? = null
                // Formats that decode elements in order skip the index lookup
                if (decodeSequentially()) {
                    allowedRegions =
                        decodeNullableSerializableElement(
                            descriptor,
                            0,
                            ListSerializer(AllowedRegionsCountryResponse.serializer())
                        )
                } else {
                    // Reads keys in whatever order the input has them until the decoder reports
                    // DECODE_DONE. Any index other than 0 has no match in this descriptor and
                    // fails with UnknownFieldException.
                    loop@ while (true) {
                        when (val i = decodeElementIndex(descriptor)) {
                            CompositeDecoder.DECODE_DONE -> break@loop

                            0 -> {
                                // The list already read, if any, is passed as the previous value,
                                // so a repeated key goes to the list deserializer to merge rather
                                // than being decoded on its own.
                                allowedRegions =
                                    decodeNullableSerializableElement(
                                        descriptor,
                                        i,
                                        ListSerializer(AllowedRegionsCountryResponse.serializer()),
                                        allowedRegions
                                    )
                            }

                            else -> throw UnknownFieldException(i)
                        }
                    }
                }
                IpValidationResponse(allowedRegions = allowedRegions)
            }
    }
}
