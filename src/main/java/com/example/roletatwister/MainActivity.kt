/*
 * Collects player names on a Compose screen and starts RoletaActivity with them. MainActivity only
 * hosts JogadoresScreen, and the screen owns all the state: a snapshot list of names and the text
 * typed so far. ADICIONAR moves the typed text into the list and clears the field, and the
 * LazyColumn redraws from that same list. Começar Jogo copies the list, in the order the names
 * were added, into the EXTRA_PLAYER_NAMES extra of an intent for RoletaActivity. The state is held
 * with remember, not rememberSaveable, so it lasts only as long as this composition.
 */
package com.example.roletatwister

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Keeps no state of its own, so the name list, the field and the launch logic can be changed
 * inside the composable alone.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            JogadoresScreen()
        }
    }

    companion object {
        // RoletaActivity reads the names under this key, in the order they were added.
        const val EXTRA_PLAYER_NAMES = "playerNames"
    }
}

/**
 * The modifier parameter applies only to the root Column, so a caller can size or pad the whole
 * screen but not its parts.
 */
@Composable
fun JogadoresScreen(modifier: Modifier = Modifier) {
    // A snapshot state list, so each add recomposes the LazyColumn. Nothing removes duplicates,
    // and names are stored untrimmed: typing " Ana " twice gives two entries with their spaces.
    val playerNames = remember { mutableStateListOf<String>() }
    var newName by remember { mutableStateOf("") }
    // The host activity's context, used to start RoletaActivity from inside the button's lambda.
    val context = LocalContext.current

    // Padding comes after background, so the gradient fills the screen edge to edge and only the
    // content is inset.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(colors = listOf(Color(0xFF4C3A8E), Color(0xFF2C1A4C))))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "Jogadores",
            color = Color.White,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(16.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the field all the row width that the ADICIONAR button leaves.
            TextField(
                value = newName,
                onValueChange = { newName = it },
                label = { Text("Nome do jogador") },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            // The field is cleared on every press. With "   " typed, isNotBlank is false, so
            // nothing is added and the field is reset to empty.
            TextButton(onClick = {
                // Um nome em branco não entra na lista
                if (newName.isNotBlank()) playerNames.add(newName)
                newName = ""
            }) {
                Text(
                    text = "ADICIONAR",
                    color = Color.Yellow,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // weight(1f) lets the list take the height left between the input row and the start
        // button, so the button stays at the bottom and a long list scrolls.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 16.dp)
        ) {
            // Items have no key, so each row is identified by its position in playerNames.
            items(playerNames) { name ->
                Text(
                    text = name,
                    color = Color.White,
                    fontSize = 22.sp,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
        }

        // ArrayList(playerNames) hands over a copy of the list as it is at the click. An empty
        // list still launches RoletaActivity. The button is clipped before the background is
        // drawn, so the gradient takes the rounded corners, and the container colour is
        // transparent so that the gradient shows through.
        Button(
            onClick = {
                val intent = Intent(context, RoletaActivity::class.java)
                    .putStringArrayListExtra(MainActivity.EXTRA_PLAYER_NAMES, ArrayList(playerNames))
                context.startActivity(intent)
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
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
        ) {
            Text(
                text = "Começar Jogo",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
