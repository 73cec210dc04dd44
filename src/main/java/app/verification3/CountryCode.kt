/*
 * Holds exactly two values, US and CA, so a Kotlin when over them needs no else branch.
 */
package app.verification3

/**
 * Countries whose documents are issued per region (state or province).
 */
enum class CountryCode {
    US,
    CA
}
