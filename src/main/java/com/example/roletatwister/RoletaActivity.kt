/*
 * Runs a Twister-style spinner screen: the activity reads player names from its launching intent,
 * creates a text-to-speech engine for Brazilian Portuguese, and hands both to RoletaScreen. The
 * screen first counts down aloud under a full-screen overlay, then loops through turns. In each
 * turn playTurn draws a random body part, side, color and number, spinAndAnnounce turns a pointer
 * onto that color's slice and speaks the order, and a ten-second timer job moves to the next
 * player and calls playTurn again. All of this runs on remembered state that the layout reads:
 * player index, current move, timer, angle and the spinning flag. Before a new turn starts, both
 * the button and the timer cancel the running timer job.
 */
package com.example.roletatwister

import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class RoletaActivity : ComponentActivity() {
    /**
     * Nullable because the engine is only built in onCreate; it is shut down in onDestroy.
     */
    private var tts: TextToSpeech? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty turns a missing extra into an empty list, which RoletaScreen treats as "no
        // game": the countdown never starts and the button does nothing.
        val playerNames = intent.getStringArrayListExtra(MainActivity.EXTRA_PLAYER_NAMES).orEmpty()
        // As ordens são em português, como "Mão Direita no Azul"
        tts = TextToSpeech(this) { tts?.language = Locale("pt", "BR") }
        // tts has already been assigned above, so the screen receives the engine instance rather
        // than null; it may still be initializing when the first speak calls arrive.
        setContent {
            RoletaScreen(playerNames = playerNames, tts = tts)
        }
    }

    override fun onDestroy() {
        // Releases the speech engine before the activity is torn down; the JOGADORES button's
        // task-clearing intent is one path that reaches this.
        tts?.shutdown()
        super.onDestroy()
    }
}

@Composable
fun RoletaScreen(
    modifier: Modifier = Modifier,
    playerNames: List<String>,
    tts: TextToSpeech?
) {
    // Index into playerNames; every advance wraps it with modulo the list size, for example index
    // 2 with three players becomes (2+1)%3 = 0.
    var currentPlayerIndex by remember { mutableStateOf(0) }
    var currentMove by remember { mutableStateOf<TwisterMove?>(null) }
    var timer by remember { mutableStateOf(10) }
    // Target angle in degrees for the pointer. It only ever grows, by at least 1800 per spin, so
    // the animation always turns forward several full circles.
    var rotationAngle by remember { mutableStateOf(0f) }
    // Set when a spin starts and cleared by the animation's finishedListener; the button's enabled
    // flag reads it.
    var isSpinning by remember { mutableStateOf(false) }
    var showInitialCountdown by remember { mutableStateOf(true) }
    var initialCountdownSeconds by remember { mutableStateOf(5) }

    val coroutineScope = rememberCoroutineScope()
    // Handle of the per-turn countdown, kept so that a new turn or a button press can cancel the
    // previous countdown before starting another.
    var timerJob by remember { mutableStateOf<Job?>(null) }

    val colorsMap = remember {
        // linkedMapOf keeps insertion order, and both slice drawing and angle math depend on that
        // order: Azul is index 0, Vermelho 1, Amarelo 2, Verde 3.
        linkedMapOf(
            "Azul" to Color(0xFF1E88E5),
            "Vermelho" to Color(0xFFE53935),
            "Amarelo" to Color(0xFFFFD600),
            "Verde" to Color(0xFF43A047)
        )
    }
    val colorList = remember { colorsMap.toList() }

    // Eases from the old angle to rotationAngle over 3000 ms; the pointer Canvas rotates by this
    // animated value, not by rotationAngle directly.
    val animatedRotation by animateFloatAsState(
        targetValue = rotationAngle,
        animationSpec = tween(durationMillis = 3000, easing = EaseOutCubic),
        label = "pointerRotation",
        finishedListener = {
            isSpinning = false
        }
    )

    // Gira o ponteiro até a fatia da cor sorteada e anuncia a ordem
    fun spinAndAnnounce(move: TwisterMove) {
        isSpinning = true
        val colorIndex = colorList.indexOfFirst { it.first == move.colorName }
        // Slices start at the 3 o'clock direction and run clockwise in 90 degree steps, so the
        // middle of slice i is i*90+45.
        val targetSliceMiddleAngle = (colorIndex * 90f) + 45f
        // An offset of plus or minus 35 keeps the pointer inside the 90 degree slice (10 to 80
        // degrees past its start), so the landing spot varies without crossing into a neighbor.
        val randomOffset = (-35..35).random().toFloat()
        val targetAngle = targetSliceMiddleAngle + randomOffset
        val currentAngleInViewport = rotationAngle % 360f
        val positiveCurrentAngle = if (currentAngleInViewport < 0) currentAngleInViewport + 360f else currentAngleInViewport
        // Clockwise distance from the current position to the target, kept in 0..359. Example: the
        // target is Amarelo with offset +10, giving 235, and rotationAngle is 1900, which is 100
        // within the circle. The difference is (235-100+360)%360 = 135, and 1900+1800+135 = 3835,
        // which is 235 modulo 360.
        val angleDifference = (targetAngle - positiveCurrentAngle + 360f) % 360f
        rotationAngle += 1800f + angleDifference

        coroutineScope.launch {
            val textToSpeak = "${playerNames[currentPlayerIndex]}. ${move.part} ${move.side} no ${move.colorName}"
            // Speaks right away while the pointer is still turning; QUEUE_FLUSH drops any speech
            // still pending, such as the last countdown words.
            tts?.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, null)
        }
    }

    fun playTurn() {
        // Stops the previous turn's countdown so two timers never advance the player index at
        // once.
        timerJob?.cancel()

        coroutineScope.launch {
            val parts = listOf("Mão", "Pé")
            val sides = listOf("Direita", "Esquerda")
            val randomPart = parts.random()
            val randomSide = sides.random()
            val randomColorEntry = colorList.random()
            // The number is shown in a badge under the order but is not part of the spoken text.
            val randomNumber = (1..6).random()
            val newMove = TwisterMove(
                part = randomPart,
                side = randomSide,
                colorName = randomColorEntry.first,
                colorValue = randomColorEntry.second,
                number = randomNumber
            )

            currentMove = newMove

            // The order is assigned before the spin, so the text below the wheel changes at once
            // while the pointer is still moving.
            spinAndAnnounce(newMove)

            // Contagem regressiva até a vez do próximo jogador
            timerJob = coroutineScope.launch {
                timer = 10
                // Counts 10 down to 0, one step per second, so the next turn starts about ten
                // seconds after this one.
                while (timer > 0) {
                    delay(1000)
                    timer--
                }
                currentPlayerIndex = (currentPlayerIndex + 1) % playerNames.size
                // The turn loop repeats through this call. The playTurn it starts cancels
                // timerJob, which is this finishing job, but nothing is left to run here.
                playTurn()
            }
        }
    }

    // The Unit key runs this block once when the screen enters composition, not again on
    // recomposition.
    LaunchedEffect(Unit) {
        if (playerNames.isEmpty()) return@LaunchedEffect

        for (i in 5 downTo 1) {
            initialCountdownSeconds = i
            // QUEUE_ADD lets the five numbers play in order instead of cutting each other off.
            tts?.speak(i.toString(), TextToSpeech.QUEUE_ADD, null, null)
            delay(1000)
        }
        showInitialCountdown = false

        // QUEUE_FLUSH discards any countdown numbers still queued so that "Valendo!" is heard
        // right away.
        tts?.speak("Valendo!", TextToSpeech.QUEUE_FLUSH, null, null)
        delay(500)

        // Starts the first turn for the player at index 0; every later turn comes from the timer
        // or the button.
        playTurn()
    }

    val backgroundBrush = Brush.verticalGradient(
        colors = listOf(Color(0xFF4C3A8E), Color(0xFF2C1A4C))
    )

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundBrush)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Vez de: ",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 20.sp
                )
                Text(
                    text = playerNames.getOrElse(currentPlayerIndex) { "" },
                    color = Color.Yellow,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Box(modifier = Modifier.size(220.dp), contentAlignment = Alignment.Center) {
                    // Draws the wheel: four 90 degree slices clockwise from 3 o'clock in colorList
                    // order, plus a white hub drawn over their center.
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        colorList.forEachIndexed { index, (_, color) ->
                            drawArc(
                                color = color,
                                startAngle = index * 90f,
                                sweepAngle = 90f,
                                useCenter = true
                            )
                        }
                        drawCircle(color = Color.White, radius = 20.dp.toPx())
                    }
                    // A second full-size Canvas drawn above the wheel and rotated about its
                    // center, so only the pointer moves.
                    Canvas(
                        modifier = Modifier
                            .fillMaxSize()
                            .rotate(animatedRotation)
                    ) {
                        // The pointer starts at the hub's 20dp radius and points right (0 degrees)
                        // before rotation, matching the angle convention used in spinAndAnnounce.
                        drawLine(
                            color = Color.White,
                            start = Offset(center.x + 20.dp.toPx(), center.y),
                            end = Offset(center.x + 85.dp.toPx(), center.y),
                            strokeWidth = 5.dp.toPx(),
                            cap = StrokeCap.Round
                        )
                    }
                }

                Spacer(modifier = Modifier.height(32.dp))

                Text(
                    text = "Ordem:",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 18.sp
                )

                // Nothing is shown under "Ordem:" until the first turn has set a move.
                currentMove?.let { move ->
                    Text(
                        text = buildAnnotatedString {
                            append("${move.part} ${move.side} no ")
                            // Only the color name is styled with the move's own color and bold,
                            // and it is uppercased.
                            withStyle(SpanStyle(color = move.colorValue, fontWeight = FontWeight.Bold)) {
                                append(move.colorName.uppercase())
                            }
                        },
                        color = Color.White,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Medium
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Box(
                        modifier = Modifier
                            .background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(8.dp))
                            .padding(horizontal = 24.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = move.number.toString(),
                            color = Color.White,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))

                Box(
                    modifier = Modifier
                        .background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 24.dp, vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            text = "${timer}s",
                            color = Color.White,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = "Próximo giro em...",
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 12.sp
                        )
                    }
                }
            }

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Button(
                    onClick = {
                        if (!isSpinning && playerNames.isNotEmpty()) {
                            // The button is already disabled while spinning, and this check
                            // repeats that guard; with no players there is no one to pass to.
                            // Advancing here skips the rest of the current player's timer.
                            timerJob?.cancel()
                            // Uses the same wrap-around as the timer, so pressing the button and
                            // letting the timer run out reach the same next player.
                            currentPlayerIndex = (currentPlayerIndex + 1) % playerNames.size
                            playTurn()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(
                            Brush.horizontalGradient(
                                colors = listOf(Color(0xFFE94057), Color(0xFFF27121))
                            )
                        ),
                    enabled = !isSpinning,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
                ) {
                    Text(
                        text = "Próximo Jogador",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                val context = LocalContext.current
                TextButton(onClick = {
                    val intent = Intent(context, MainActivity::class.java).apply {
                        // NEW_TASK together with CLEAR_TASK removes the current task, this
                        // activity included, before MainActivity starts, so pressing back does not
                        // return to the wheel.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                    context.startActivity(intent)
                }) {
                    Text(
                        text = "JOGADORES",
                        color = Color(0xFF9A6B3C),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Sobreposição com a contagem inicial
        if (showInitialCountdown) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.85f)),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = "O jogo começará em",
                    color = Color.White.copy(alpha = 0.9f),
                    fontSize = 22.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = initialCountdownSeconds.toString(),
                    color = Color.Yellow,
                    fontSize = 90.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun RoletaScreenPreview() {
    // With tts null, every speak call is skipped through the safe calls, so the preview needs no
    // speech engine.
    RoletaScreen(playerNames = listOf("Mariana", "Paulo"), tts = null)
}
