/*
 * Activities reachable through intentTo, which uses className as the target class.
 */
package gacha.common.presentation.navigation

interface AddressableActivity {
    val className: String
}
