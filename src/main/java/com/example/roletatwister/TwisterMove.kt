package com.example.roletatwister

import androidx.compose.ui.graphics.Color

// Uma ordem sorteada: parte do corpo, lado, cor da roleta e número
data class TwisterMove(
    val part: String,
    val side: String,
    val colorName: String,
    val colorValue: Color,
    val number: Int
)
