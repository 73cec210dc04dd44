/*
 * These are aliases only, so code written against JsonParser or JsonAdapter gets Moshi's own types
 * unchanged.
 */
package json

/** The module's JSON codec is Moshi; these are the names its files use for it. */
typealias JsonParser = com.squareup.moshi.Moshi

typealias JsonAdapter<T> = com.squareup.moshi.JsonAdapter<T>
