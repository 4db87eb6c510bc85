/*
 * Wraps a single ExcelResult in its results field and is Serializable.
 */
package com.seltalia.smartscan.mvp.model

import java.io.Serializable

data class ExcelImgBean(
    val results: ExcelResult
) : Serializable
