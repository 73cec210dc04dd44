/*
 * Decodes and encodes the reply to joining a room: optional inputs, a required verification flow,
 * a required list of web container configs and a nullable SDK config. Each of these sits under a
 * wire key that differs from its Kotlin property name. The order of the four descriptor elements
 * fixes the indices 0 to 3 that serialize and deserialize both use. Deserialization records each
 * element it reads as one bit in a mask, and it rejects input that lacks any of the three required
 * elements before building the object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.bravirex.sdk_components.common.models.socket.response.join_room

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = JoinRoomResponse.JoinRoomResponseSerializer::class)
internal data class JoinRoomResponse(
    val inputs: List<InputResponse>? = null,
    val verificationFlowResponse: VerificationFlowResponse,
    val webContainerConfigs: List<WebContainerConfigResponse>,
    val sdkConfigResponse: SdkConfigResponse?,
) {
    object JoinRoomResponseSerializer : KSerializer<JoinRoomResponse> {
        /**
         * Only "inputs" is optional. "flow", "webContainerConfig" and "sdkConfig" must be present,
         * but "sdkConfig" may carry null because its descriptor is the nullable form.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("com.bravirex.sdk_components.common.models.socket.response.join_room.JoinRoomResponse") {
                element("inputs", ListSerializer(InputResponse.serializer()).nullable.descriptor, isOptional = true)
                element("flow", VerificationFlowResponse.serializer().descriptor)
                element("webContainerConfig", ListSerializer(WebContainerConfigResponse.serializer()).descriptor)
                element("sdkConfig", SdkConfigResponse.serializer().nullable.descriptor)
            }

        override fun serialize(encoder: Encoder, value: JoinRoomResponse) {
            encoder.encodeStructure(descriptor) {
                // The optional element is written only when it differs from its default or the format asks for defaults
                if (shouldEncodeElementDefault(descriptor, 0) || value.inputs != null) {
                    encodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 0,
                        serializer = ListSerializer(InputResponse.serializer()),
                        value = value.inputs,

                        )
                }

                // Indices 1 and 2 are written on every call with no default check, because neither
                // element is optional and both properties are non-null.
                encodeSerializableElement(
                    descriptor = descriptor,
                    index = 1,
                    serializer = VerificationFlowResponse.serializer(),
                    value = value.verificationFlowResponse
                )

                encodeSerializableElement(
                    descriptor = descriptor,
                    index = 2,
                    serializer = ListSerializer(WebContainerConfigResponse.serializer()),
                    value = value.webContainerConfigs,

                    )

                // sdkConfig is written even when the property is null, which produces an explicit
                // null, because the element is not optional and decoding requires its key.
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 3,
                    serializer = SdkConfigResponse.serializer(),
                    value = value.sdkConfigResponse
                )

            }
        }

        @OptIn(InternalSerializationApi::class)
        override fun deserialize(decoder: Decoder): JoinRoomResponse =
            decoder.decodeStructure(descriptor) {
                var inputs: List<InputResponse>? = null
                var verificationFlowResponse: VerificationFlowResponse? = null
                var webContainerConfigs: List<WebContainerConfigResponse>? = null
                var sdkConfigResponse: SdkConfigResponse? = null
                // Bit mask of the elements read: 1 for inputs, 2 for flow, 4 for
                // webContainerConfig and 8 for sdkConfig.
                var seen = 0
                // Formats that decode elements in order skip the index lookup
                if (decodeSequentially()) {
                    inputs = decodeNullableSerializableElement(
                        descriptor,
                        0,
                        ListSerializer(InputResponse.serializer())
                    )
                    verificationFlowResponse = decodeSerializableElement(
                        descriptor,
                        index = 1,
                        deserializer = VerificationFlowResponse.serializer()
                    )
                    webContainerConfigs = decodeSerializableElement(
                        descriptor,
                        2,
                        ListSerializer(WebContainerConfigResponse.serializer())
                    )
                    sdkConfigResponse = decodeNullableSerializableElement(
                        descriptor,
                        index = 3,
                        deserializer = SdkConfigResponse.serializer()
                    )
                    // A sequential decoder has supplied all four elements, so every bit is set: 1
                    // + 2 + 4 + 8 = 15.
                    seen = 15
                } else {
                    // Loops over keys in input order. A repeated key runs its branch again, and
                    // previousValue lets that element's deserializer merge with what was already
                    // read. Indices outside 0 to 3 end decoding with UnknownFieldException.
                    loop@ while (true) {
                        when (val i = decodeElementIndex(descriptor)) {
                            CompositeDecoder.DECODE_DONE -> {
                                break@loop
                            }

                            0 -> {
                                inputs =
                                    decodeNullableSerializableElement(
                                        descriptor,
                                        0,
                                        ListSerializer(InputResponse.serializer()),
                                        inputs
                                    )
                                // Bit 1 for inputs plays no part in the required check below,
                                // which masks it out.
                                seen = seen or 1
                            }

                            1 -> {
                                verificationFlowResponse = decodeSerializableElement(
                                    descriptor,
                                    index = 1,
                                    deserializer = VerificationFlowResponse.serializer(),
                                    previousValue = verificationFlowResponse
                                )
                                seen = seen or 2
                            }

                            2 -> {
                                webContainerConfigs =
                                    decodeSerializableElement(
                                        descriptor,
                                        2,
                                        ListSerializer(WebContainerConfigResponse.serializer()),
                                        webContainerConfigs
                                    )
                                seen = seen or 4
                            }

                            3 -> {
                                sdkConfigResponse = decodeNullableSerializableElement(
                                    descriptor,
                                    index = 3,
                                    deserializer = SdkConfigResponse.serializer(),
                                    previousValue = sdkConfigResponse
                                )
                                seen = seen or 8
                            }

                            else -> {
                                throw UnknownFieldException(i)
                            }
                        }
                    }
                }

                // "flow", "webContainerConfig" and "sdkConfig" are required
                if (14 != (seen and 14)) {
                    // Mask 14 is bits 2, 4 and 8. For example, input with inputs, flow and
                    // webContainerConfig but no sdkConfig gives seen = 1 | 2 | 4 = 7. Then 7 and
                    // 14 = 6, which is not 14, so this throws a MissingFieldException that names
                    // sdkConfig.
                    throwMissingFieldException(seen, 14, descriptor)
                }

                // The !! calls cannot fail here. Bits 2 and 4 are set only after a non-null decode
                // of flow and webContainerConfig, and the check above requires both bits. A null
                // sdkConfig is passed through as null.
                JoinRoomResponse(
                    inputs = inputs,
                    verificationFlowResponse = verificationFlowResponse!!,
                    webContainerConfigs = webContainerConfigs!!,
                    sdkConfigResponse = sdkConfigResponse,
                )
            }

    }
}
