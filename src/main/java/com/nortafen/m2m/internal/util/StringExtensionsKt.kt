/*
 * Signs a string with HMAC-SHA256 and renders the result as lowercase hex. The key arrives
 * Base64-encoded and is decoded with the platform Base64 class. Each failure path prints a message
 * and returns an empty string instead of throwing.
 */
@file:JvmName("StringExtensionsKt")

package com.nortafen.m2m.internal.util

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private fun Byte.toHexByte(): String {
    return String.format("%02x", this)
}

fun String.hmacSha256(key: String): String {
    val keyBytes = try {
        Base64.decode(key, Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        println("Error decoding Base64 key: ${e.message}")
        return ""
    }

    if (keyBytes == null) {
        return ""
    }

    val secretKeySpec = SecretKeySpec(keyBytes, "HmacSHA256")

    return try {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(secretKeySpec)
        val signedBytes = mac.doFinal(this.toByteArray(StandardCharsets.UTF_8))
        // Each of the 32 MAC bytes becomes two hex digits via %02x, so a successful result is 64
        // characters long.
        signedBytes.joinToString("") { it.toHexByte() }
    } catch (e: NoSuchAlgorithmException) {
        println("Error: HmacSHA256 algorithm not found. ${e.message}")
        ""
    } catch (e: Exception) {
        println("Error during HMAC calculation: ${e.message}")
        ""
    }
}
