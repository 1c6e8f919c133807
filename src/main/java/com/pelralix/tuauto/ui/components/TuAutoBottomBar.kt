/*
 * Draws a five-tab bottom navigation bar whose selection is controlled entirely by the caller. It
 * highlights the tab whose index equals selectedItem and reports each tap through onItemSelected
 * with that tab's index, without keeping any state of its own. Labels and icons come from two
 * lists that are paired by position.
 */
package com.pelralix.tuauto.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Recibimos los colores del tema desde afuera
@Composable
fun TuAutoBottomBar(
    selectedItem: Int,
    onItemSelected: (Int) -> Unit,
    azulFondo: Color,
    naranjaIcono: Color
) {
    // Labels and icons are matched by index, so both lists must keep the same length and order. A
    // selectedItem outside 0..4 leaves every tab unhighlighted.
    val items = listOf("Inicio", "Turnos", "tuAuto!", "Promos", "Usuario")
    val icons = listOf(
        Icons.Filled.Home,
        Icons.Filled.CalendarMonth,
        Icons.Filled.DirectionsCar,
        Icons.Filled.LocalOffer,
        Icons.Filled.AccountCircle
    )

    NavigationBar(
        containerColor = azulFondo
    ) {
        // For example, with selectedItem = 2 only "tuAuto!" gets the orange tint and a bold label,
        // and the other four tabs stay light gray.
        items.forEachIndexed { index, item ->
            val selected = selectedItem == index

            // Colores dinámicos
            val iconColor = if (selected) naranjaIcono else Color.LightGray
            // Setting the tint and text color directly makes the selection look depend only on
            // these two values, not on the item's default color scheme.
            val textColor = if (selected) naranjaIcono else Color.LightGray

            // Because the indicator is transparent, no pill shape appears behind the selected
            // icon, so a selected tab shows only through its color and font weight.
            NavigationBarItem(
                icon = {
                    Icon(
                        imageVector = icons[index],
                        contentDescription = item,
                        modifier = Modifier.size(28.dp),
                        tint = iconColor
                    )
                },
                label = {
                    Text(
                        text = item,
                        color = textColor,
                        fontSize = 12.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                    )
                },
                selected = selected,
                alwaysShowLabel = true,
                onClick = { onItemSelected(index) },
                colors = NavigationBarItemDefaults.colors(
                    indicatorColor = Color.Transparent
                )
            )
        }
    }
}

// Preview para mostrar los colores del tema
@Preview
@Composable
fun BottomBarPreview() {
    // Simulamos los colores del tema para el preview
    val azulPelralix = Color(0xFF000080)
    val naranjaPelralix = Color(0xFFFF9800)

    // The callback does nothing, so tapping a tab in the preview never moves the highlight away
    // from index 0.
    TuAutoBottomBar(
        selectedItem = 0,
        onItemSelected = {},
        azulFondo = azulPelralix,
        naranjaIcono = naranjaPelralix
    )
}
