/*
 * Sorts record maps newest first: each side gets a text key of year, month, day and zero-padded
 * kilometres, and the keys are compared in reverse.
 */
package com.pelralix.tuauto.ui.screens

class TuAutoScreenDateKmComparator : Comparator<Map<String, Any>> {
    override fun compare(a: Map<String, Any>, b: Map<String, Any>): Int {
        val fechaA = a["fecha"]?.toString()?.trim() ?: a["Fecha"]?.toString()?.trim() ?: ""
        val kmA = a["km"]?.toString()?.trim() ?: a["Km"]?.toString()?.trim() ?: "0"
        // Only digits are kept, padded to ten so text order matches number order; "1.500 km"
        // becomes "0000001500".
        val kmAClean = kmA.filter { it.isDigit() }.padStart(10, '0')
        
        val keyA = try {
            val parts = fechaA.split("/")
            // A date "5/3/2023" with 1500 km gives "202303050000001500"; a missing or oddly shaped
            // date gives "0", which sorts after keys that start with a non-zero year.
            if (parts.size == 3) {
                val yyyy = parts[2].trim()
                val mm = parts[1].trim().padStart(2, '0')
                val dd = parts[0].trim().padStart(2, '0')
                "$yyyy$mm$dd$kmAClean"
            } else {
                "0"
            }
        } catch (e: Exception) {
            "0"
        }

        val fechaB = b["fecha"]?.toString()?.trim() ?: b["Fecha"]?.toString()?.trim() ?: ""
        val kmB = b["km"]?.toString()?.trim() ?: b["Km"]?.toString()?.trim() ?: "0"
        // The same steps as for the first map, so both keys line up character by character.
        val kmBClean = kmB.filter { it.isDigit() }.padStart(10, '0')
        
        val keyB = try {
            val parts = fechaB.split("/")
            if (parts.size == 3) {
                val yyyy = parts[2].trim()
                val mm = parts[1].trim().padStart(2, '0')
                val dd = parts[0].trim().padStart(2, '0')
                "$yyyy$mm$dd$kmBClean"
            } else {
                "0"
            }
        } catch (e: Exception) {
            "0"
        }

        // Invert comparison: larger dates/kms go first
        return keyB.compareTo(keyA)
        }
    }
