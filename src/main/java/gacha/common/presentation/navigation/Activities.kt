/*
 * Launchable activities, each named by a fully qualified class name under PACKAGE_NAME.
 */
package gacha.common.presentation.navigation

object Activities {

    object Main : AddressableActivity {
        override val className =
            "$PACKAGE_NAME.MainActivity"
    }
}
