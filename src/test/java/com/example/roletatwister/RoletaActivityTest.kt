/*
 * Robolectric tests that start RoletaActivity with a player list, the same way MainActivity does,
 * and hold the Compose test clock so that each test moves time forward by hand. ShadowTextToSpeech
 * records what the activity speaks, so every step is checked on screen and in speech. The timings
 * checked are a 5 s countdown, 0.5 s from "Valendo!" to the first order, a new turn every 10 s,
 * and a Próximo Jogador button that stays disabled while the spin runs.
 */
package com.example.roletatwister

import android.app.Application
import android.content.Intent
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h900dp")
class RoletaActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<RoletaActivity>
    /**
     * Matches the order text, for example "Mão Direita no Azul", with the groups body part, side
     * and colour.
     */
    private val order = Regex("(Mão|Pé) (Direita|Esquerda) no (Azul|Vermelho|Amarelo|Verde)")

    // Starts RoletaActivity as MainActivity does, with the test clock held: the 5 s countdown and
    // the 0.5 s after "Valendo!" pass only as a test advances it.
    private fun startGame(vararg names: String): ShadowTextToSpeech {
        // This is set before launch so that the countdown cannot advance on its own while the
        // activity starts.
        rule.mainClock.autoAdvance = false
        val app = ApplicationProvider.getApplicationContext<Application>()
        scenario = ActivityScenario.launch(
            Intent(app, RoletaActivity::class.java)
                .putStringArrayListExtra(MainActivity.EXTRA_PLAYER_NAMES, arrayListOf(*names))
        )
        // The last TextToSpeech instance created is the activity's, so it has to be read after
        // launch.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
    }

    /**
     * Spoken turns take the form "Ana. Pé Esquerda no Verde", so the player prefix is removed
     * before the whole order is matched.
     */
    private fun assertTurnOf(player: String, tts: ShadowTextToSpeech) {
        rule.onNodeWithText(player).assertExists()
        val spoken = tts.lastSpokenText
        assertTrue(spoken, spoken.startsWith("$player. ") && order.matches(spoken.removePrefix("$player. ")))
    }

    @Test
    fun countsDownThenShowsAndSpeaksTheFirstOrder() {
        val tts = startGame("Ana", "Bruno", "Caio")
        // The test calls the init callback with SUCCESS itself, which is what triggers the pt-BR
        // language check.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(Locale("pt", "BR"), tts.currentLanguage)
        // One frame composes the digit, then 1000 ms moves on to the next one, so the loop covers
        // the full 5000 ms countdown.
        for (n in 5 downTo 1) {
            rule.mainClock.advanceTimeByFrame()
            rule.onNodeWithText("O jogo começará em").assertExists()
            rule.onNodeWithText("$n").assertExists()
            assertEquals("$n", tts.lastSpokenText)
            rule.mainClock.advanceTimeBy(1000)
        }
        rule.onNodeWithText("O jogo começará em").assertDoesNotExist()
        assertEquals("Valendo!", tts.lastSpokenText)
        rule.mainClock.advanceTimeBy(500)

        rule.onNodeWithText("Vez de:", substring = true).assertExists()
        assertTurnOf("Ana", tts)
        val (part, side, color) = order.find(tts.lastSpokenText)!!.destructured
        // The screen shows the colour in upper case, for example "Mão Direita no AZUL".
        rule.onNodeWithText("$part $side no ${color.uppercase()}").assertExists()
        // Exactly one number from 1 to 6 is on screen, the move's number, because the countdown
        // digits are gone by now.
        assertEquals(1, (1..6).count { rule.onAllNodesWithText("$it").fetchSemanticsNodes().isNotEmpty() })
        assertEquals(listOf("5", "4", "3", "2", "1", "Valendo!"), tts.spokenTextList.take(6))
    }

    @Test
    fun passesTheTurnEveryTenSecondsAndComesBackToTheFirstPlayer() {
        val tts = startGame("Ana", "Bruno", "Caio")
        // 5600 = 5000 of countdown, 500 after "Valendo!" and 100 of margin, which makes Ana's turn
        // current. Each further 10 000 ms moves to the next player, wrapping from Caio back to
        // Ana.
        rule.mainClock.advanceTimeBy(5600)
        for (player in listOf("Bruno", "Caio", "Ana")) {
            rule.mainClock.advanceTimeBy(10_000)
            assertTurnOf(player, tts)
        }
    }

    @Test
    fun nextPlayerButtonWaitsForTheSpinThenPassesAtOnceAndRestartsTheCount() {
        val tts = startGame("Ana", "Bruno", "Caio")
        rule.mainClock.advanceTimeBy(5600)
        // At 5600 ms the spin is still running. By 8600 ms the button is enabled, and a click
        // passes the turn to Bruno on the next frame. Bruno still holds the turn 9000 ms later,
        // and Caio gets it at 10 000 ms, so the 10 s count starts again from the click.
        rule.onNodeWithText("Próximo Jogador").assertIsNotEnabled()
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("Próximo Jogador").assertIsEnabled().performClick()
        rule.mainClock.advanceTimeByFrame()
        assertTurnOf("Bruno", tts)
        rule.mainClock.advanceTimeBy(9000)
        assertTurnOf("Bruno", tts)
        rule.mainClock.advanceTimeBy(1000)
        assertTurnOf("Caio", tts)
    }

    @Test
    fun playersButtonStartsMainActivityInAFreshTask() {
        startGame("Ana")
        rule.onNodeWithText("JOGADORES").performClick()
        // The start is recorded on the application's shadow, and the flags must equal exactly
        // NEW_TASK together with CLEAR_TASK.
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        val started = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
    }

    @Test
    fun withNoPlayersTheOverlayStaysUpAndNothingIsSpoken() {
        // With no names, the overlay stays on "5" even after 20 s, and the button press causes no
        // speech. Closing the scenario must still shut down the TextToSpeech.
        val tts = startGame()
        rule.mainClock.advanceTimeBy(20_000)
        rule.onNodeWithText("O jogo começará em").assertExists()
        rule.onNodeWithText("5").assertExists()
        rule.onNodeWithText("Próximo Jogador").performClick()
        rule.mainClock.advanceTimeBy(1000)
        assertEquals(emptyList<String>(), tts.spokenTextList)
        scenario.close()
        assertTrue(tts.isShutdown)
    }

    @Test
    fun previewShowsTheTurnOfItsFirstPlayer() {
        // The preview composable is hosted in a plain ComponentActivity, which the empty compose
        // rule can still find, and it shows Mariana's turn.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { RoletaScreenPreview() }
        rule.onNodeWithText("Vez de:", substring = true).assertExists()
        rule.onNodeWithText("Mariana").assertExists()
    }
}
