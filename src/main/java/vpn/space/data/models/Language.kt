/*
 * Lists the two selectable languages, each paired with its display name.
 */
package vpn.space.data.models

enum class Language(val languageName: String) {
    EN("English"),
    RU("Русский")
}
