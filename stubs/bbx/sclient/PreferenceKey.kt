// Stand-in for the VPN client library's keys in the default SharedPreferences.
package bbx.sclient

enum class PreferenceKey(val value: String) {
    LOG("LOG"),
}
