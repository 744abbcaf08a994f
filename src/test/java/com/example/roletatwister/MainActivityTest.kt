/*
 * Robolectric tests of the player entry screen. They check that the app name string resolves, and
 * that entering names through the field and the ADICIONAR button, then pressing Começar Jogo,
 * starts RoletaActivity with only the non-blank names, in the order they were entered.
 */
package com.example.roletatwister

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun appNameResolvesThroughTheHandKeptR() {
        assertEquals("Roleta Twister", rule.activity.getString(R.string.app_name))
    }

    @Test
    fun addsTheNonBlankNamesAndStartsTheGameWithThemInOrder() {
        // The blank "   " entry checks the isNotBlank rule, so only Ana and Bruno are expected in
        // the extra.
        for (name in listOf("Ana", "   ", "Bruno")) {
            rule.onNode(hasSetTextAction()).performTextInput(name)
            rule.onNodeWithText("ADICIONAR").performClick()
        }
        rule.onNodeWithText("Ana").assertExists()
        rule.onNodeWithText("Bruno").assertExists()

        rule.onNodeWithText("Começar Jogo").performClick()

        // The shadow records the started intent, so its target and extra can be checked without
        // running RoletaActivity.
        val started = shadowOf(rule.activity).nextStartedActivity
        assertEquals(RoletaActivity::class.java.name, started.component?.className)
        assertEquals(listOf("Ana", "Bruno"), started.getStringArrayListExtra(MainActivity.EXTRA_PLAYER_NAMES))
    }
}
