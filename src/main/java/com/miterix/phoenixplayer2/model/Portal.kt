package com.miterix.phoenixplayer2.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.miterix.phoenixplayer2.model.enums.EPGMode
import com.miterix.phoenixplayer2.model.enums.EPGOffset
import com.miterix.phoenixplayer2.model.enums.GroupChannelNumbering
import com.miterix.phoenixplayer2.model.enums.MacType
import java.io.Serializable

/**
 * A saved portal, one row of the portals table. db/portal/PortalDao_Impl reads and writes it: its
 * first 14 constructor parameters are that table's columns in the Impl's order, and the id is set
 * after construction. isOffline, imported and ownerUser only travel with the object.
 */
@Entity(tableName = "portals")
data class Portal @JvmOverloads constructor(
    val title: String = "",
    val url: String = "",
    val log_req: Boolean = false,
    val user_ID: String? = null,
    val user_PW: String? = null,
    val EPG_MODE: EPGMode? = EPGMode.Normal,
    val EPG_OFFSET: EPGOffset? = EPGOffset.Under000,
    @ColumnInfo(name = "MAC_TYPE") val macType: MacType? = MacType.Default,
    val macAddress: String = "",
    val group_Numbering: GroupChannelNumbering? = GroupChannelNumbering.Off,
    @ColumnInfo(name = "exp_date") val expDate: String? = null,
    val token: String = "",
    val serverUrl: String = "",
    @ColumnInfo(name = "connected") val isConnected: Boolean = false,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long? = null,
    @Ignore val isOffline: Boolean = false,
    @Ignore val imported: Boolean = false,
    @Ignore val ownerUser: Boolean = false,
) : Serializable {

    /**
     * The form a server entry builds: name is the title, stalkerUrl the portal URL, and expText or
     * expiryText the expiry date.
     */
    constructor(
        name: String,
        url: String,
        macAddress: String,
        stalkerUrl: String? = null,
        expText: String? = null,
        expiryText: String? = null,
    ) : this(title = name, url = stalkerUrl ?: url, macAddress = macAddress, expDate = expText ?: expiryText)

    /** The MAC type under its column name. */
    val MAC_TYPE: MacType? get() = macType

    /** The expiry date under its column name. */
    val exp_date: String? get() = expDate

    /** The connected flag under its column name. */
    val connected: Boolean get() = isConnected
}
