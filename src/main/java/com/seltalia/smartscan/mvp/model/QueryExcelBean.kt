/*
 * Carries a code, a msg, and excel and word strings as one Serializable value.
 */
package com.seltalia.smartscan.mvp.model

import java.io.Serializable

data class QueryExcelBean(
    val msg: String,
    val excel: String,
    val code: Int,
    val word: String
) : Serializable
