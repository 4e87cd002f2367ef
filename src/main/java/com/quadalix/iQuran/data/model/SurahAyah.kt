/*
 * Pairs a sura number with an ayah number as one value.
 */
package com.quadalix.iQuran.data.model

/**
 * As a data class, two instances with equal numbers compare and hash alike.
 */
data class SurahAyah(
    val sura: Int,
    val ayah: Int
)
