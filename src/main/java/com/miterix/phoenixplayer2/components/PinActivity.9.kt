package com.miterix.phoenixplayer2.components

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.miterix.phoenixplayer2.R

// This file shows one part of the PinActivity class: the adapter that lists servers
// and the row holder that displays each server.
// Members used here, declared in other parts:
//   class ServerDoc (nested in PinActivity)
class PinActivity : FragmentActivity() {

    private class ServersAdapter(
        private val onSelect: (ServerDoc) -> Unit
    ) : RecyclerView.Adapter<ServersAdapter.VH>() {
        private val data = mutableListOf<ServerDoc>()
        /**
         * Copies the items into the adapter's own list and redraws every row.
         */
        fun setData(list: List<ServerDoc>) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }
        override fun getItemCount(): Int = data.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_server, parent, false)
            return VH(v)
        }
        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = data[position]
            val assigned = !item.assignedToUserId.isNullOrBlank()
            // A blank or whitespace-only user id counts as unassigned, so such rows stay
            // selectable.
            holder.title.text = item.name?.takeIf { it.isNotBlank() } ?: "Serveur ${position + 1}"
            
            // Afficher le nom de l'assigné si le serveur est assigné, sinon son URL
            holder.url.text = if (assigned) {
                "Assigné - ${item.assignedToName ?: "—"}"
            } else {
                item.url ?: ""
            }
            
            holder.action.text = if (assigned) "Assigné" else "Assigner"
            
            // Afficher la date d'expiration si disponible
            if (!item.expText.isNullOrBlank()) {
                holder.exp.visibility = View.VISIBLE
                holder.exp.text = "Expire : ${item.expText}"
            } else {
                // Holders are recycled, so every visual state is set in both branches. Otherwise a
                // reused row could keep a previous server's expiry, alpha or action.
                holder.exp.visibility = View.GONE
            }
            
            // Griser les serveurs déjà assignés
            holder.itemView.alpha = if (assigned) 0.5f else 1f
            
            // Changer la couleur du texte si assigné
            holder.title.setTextColor(if (assigned) 0xFF6B7280.toInt() else 0xFFE2E8F0.toInt())
            holder.action.visibility = if (assigned) View.GONE else View.VISIBLE
            
            // Rendre la ligne focusable pour la navigation
            holder.itemView.isFocusable = true
            holder.itemView.isFocusableInTouchMode = true
            
            // The listener captures assigned at bind time, so a change in assignment only takes
            // effect after the row is rebound.
            holder.itemView.setOnClickListener {
                if (!assigned) {
                    onSelect(item)
                }
            }
            
            // Support TV remote
            holder.itemView.setOnKeyListener { _, keyCode, event ->
                if (event.action == android.view.KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        android.view.KeyEvent.KEYCODE_DPAD_CENTER,
                        android.view.KeyEvent.KEYCODE_ENTER,
                        android.view.KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                            // performClick runs the click listener above, which makes the key path
                            // the same as a tap. Assigned rows return false so the key passes on
                            // to other handlers.
                            if (!assigned) {
                                holder.itemView.performClick()
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                } else {
                    // Only ACTION_DOWN is handled, so the matching ACTION_UP is not consumed.
                    false
                }
            }
        }
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tv_server_name)
            val url: TextView = v.findViewById(R.id.tv_server_url)
            val exp: TextView = v.findViewById(R.id.tv_server_exp)
            val action: TextView = v.findViewById(R.id.tv_server_action)
        }
    }

}
