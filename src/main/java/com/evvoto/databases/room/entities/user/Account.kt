package com.evvoto.databases.room.entities.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** The Room row of the user's account (the app's account is app.user.Account). */
@Entity(
    tableName = "accounts",
    indices = [Index(value = ["user_uuid"], unique = true)],
    foreignKeys = [
        ForeignKey(entity = RoomUser::class, parentColumns = ["uuid"], childColumns = ["user_uuid"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = RoomAddress::class, parentColumns = ["id"], childColumns = ["invoice_address_id"], onDelete = ForeignKey.CASCADE)
    ]
)
data class Account(
    @PrimaryKey @ColumnInfo(name = "user_uuid") val userUuid: String,
    @ColumnInfo(name = "newsletter_subscribed") val newsletterSubscribed: Boolean,
    @ColumnInfo(name = "invoice_address_id") val invoiceAddressId: String?
)
