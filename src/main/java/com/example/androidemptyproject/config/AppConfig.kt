/*
 * Compile-time constants for the app: its package name, links to about, policy, agreement and
 * business pages, a contact email, and splash timing.
 */
package com.example.androidemptyproject.config

object AppConfig {
    const val PACKAGE_NAME = "com.example.flowerlog"

    const val ABOUT_US_URL = "https://app.company-site.example/about"
    const val PRIVACY_POLICY_URL = "https://api.agreement-host.example/agreement/APP_ID_PLACEHOLDER/privacy"
    const val USER_AGREEMENT_URL = "https://api.agreement-host.example/agreement/APP_ID_PLACEHOLDER/user"
    const val BUSINESS_COOPERATION_URL = "https://app.company-site.example/business"
    const val CONTACT_EMAIL = ""

    /**
     * Splash countdown length in whole seconds.
     */
    const val SPLASH_COUNTDOWN_SECONDS = 3
}
