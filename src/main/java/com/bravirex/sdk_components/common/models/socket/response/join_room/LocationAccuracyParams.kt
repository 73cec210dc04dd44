/*
 * Converts location accuracy settings to and from serialized form using primitive element calls
 * rather than nested serializers. The settings are whether the location flow is mandatory, an
 * accuracy value and a timeout. The descriptor lists "mandatory", "accuracy" and "timeout" in that
 * order, which gives them the indices 0, 1 and 2 that serialize and deserialize both rely on. On
 * decoding, a three-bit mask tracks which keys arrived, and the object is built only when all
 * three did.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = LocationAccuracyParams.LocationAccuracyParamsSerializer::class)
data class LocationAccuracyParams(
    val isLocationFlowMandatory: Boolean,
    val locationAccuracy: Float,
    val timeOutInSeconds: Int
) {
    object LocationAccuracyParamsSerializer : KSerializer<LocationAccuracyParams> {
        override val descriptor = buildClassSerialDescriptor(
            "com.bravirex.sdk_components.common.models.socket.response.join_room.LocationAccuracyParams"
        ) {
            // None of these elements is marked optional, so serialize writes all three
            // unconditionally and deserialize requires all three.
            element<Boolean>("mandatory")
            element<Float>("accuracy")
            element<Int>("timeout")
        }

        override fun serialize(encoder: Encoder, value: LocationAccuracyParams) {
            encoder.encodeStructure(descriptor) {
                encodeBooleanElement(
                    descriptor = descriptor,
                    index = 0,
                    value = value.isLocationFlowMandatory
                )

                encodeFloatElement(
                    descriptor = descriptor,
                    index = 1,
                    value = value.locationAccuracy
                )

                encodeIntElement(
                    descriptor = descriptor,
                    index = 2,
                    value = value.timeOutInSeconds
                )
            }

        }

        @OptIn(InternalSerializationApi::class)
        override fun deserialize(decoder: Decoder): LocationAccuracyParams =
            decoder.decodeStructure(descriptor) {
                // These starting values are always overwritten before they are used, because the
                // check below throws unless every element was decoded.
                var isMandatory: Boolean = false
                var accuracy: Float = 0.0f
                var timeout: Int = 0
                var seen = 0
                // Formats that decode elements in order skip the index lookup
                if (decodeSequentially()) {
                    isMandatory = decodeBooleanElement(
                        descriptor = descriptor,
                        index = 0
                    )
                    accuracy = decodeFloatElement(
                        descriptor = descriptor,
                        index = 1
                    )
                    timeout = decodeIntElement(
                        descriptor = descriptor,
                        index = 2
                    )
                    // Sequential decoding reads every element, so all three bits are set: 1 + 2 +
                    // 4 = 7.
                    seen = 7
                } else {
                    // A repeated key overwrites the earlier primitive value. Booleans, floats and
                    // ints are not merged.
                    loop@ while (true) {
                        when (val i = decodeElementIndex(descriptor)) {
                            CompositeDecoder.DECODE_DONE -> break@loop

                            0 -> {
                                isMandatory = decodeBooleanElement(
                                    descriptor = descriptor,
                                    index = 0
                                )
                                seen = seen or 1
                            }

                            1 -> {
                                accuracy = decodeFloatElement(
                                    descriptor = descriptor,
                                    index = 1
                                )
                                seen = seen or 2
                            }

                            2 -> {
                                timeout = decodeIntElement(
                                    descriptor = descriptor,
                                    index = 2
                                )
                                seen = seen or 4
                            }

                            else -> throw UnknownFieldException(i)
                        }
                    }
                }

                // All three elements are required
                if (7 != (seen and 7)) {
                    // For example, input with only "mandatory" and "accuracy" leaves seen = 1 | 2
                    // = 3. Then 3 and 7 = 3, so this throws a MissingFieldException that names
                    // "timeout".
                    throwMissingFieldException(seen, 7, descriptor)
                }

                LocationAccuracyParams(
                    isLocationFlowMandatory = isMandatory,
                    locationAccuracy = accuracy,
                    timeOutInSeconds = timeout,
                )
            }
    }
}
