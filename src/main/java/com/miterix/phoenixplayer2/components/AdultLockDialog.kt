package com.miterix.phoenixplayer2.components

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import com.miterix.phoenixplayer2.utils.UserPrefs

/**
 * The adult button's dialog (film and series browser, channel browser, home): hides adult genres
 * and titles again, or unlocks them for 4 h with the parent code. [onChanged] runs once the stored
 * state changed.
 */
internal fun Activity.showAdultLockDialog(onChanged: () -> Unit) {
    if (UserPrefs.isAdultContentUnlocked(this)) {
        AlertDialog.Builder(this)
            .setTitle("Contenu adulte")
            .setMessage("Masquer à nouveau les genres et titres adultes ?")
            .setPositiveButton("Masquer") { _, _ ->
                UserPrefs.lockAdultContent(this)
                onChanged()
                Toast.makeText(this, "Contenus adultes masqués", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Annuler", null)
            .show()
    } else {
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            hint = "Code (défaut 1983)"
        }
        AlertDialog.Builder(this)
            .setTitle("Déverrouiller l'adulte")
            .setMessage("Entrez le code parent.")
            .setView(input)
            .setPositiveButton("OK") { _, _ ->
                val pin = input.text?.toString()?.trim().orEmpty()
                if (pin == UserPrefs.getAdultAccessPin(this)) {
                    UserPrefs.unlockAdultForHours(this, 4)
                    onChanged()
                    Toast.makeText(this, "Déverrouillé 4 h", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Code incorrect", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Annuler", null)
            .show()
    }
}
