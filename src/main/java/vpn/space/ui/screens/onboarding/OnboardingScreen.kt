/*
 * Ordered onboarding pages that OnboardingFragment steps through, from SCREEN_1 to SCREEN_4.
 */
package vpn.space.ui.screens.onboarding

enum class OnboardingScreen {
    SCREEN_1,
    SCREEN_2,
    SCREEN_3,
    SCREEN_4
}
