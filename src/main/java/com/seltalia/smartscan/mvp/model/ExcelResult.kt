/*
 * Holds one task_id string in a Serializable value.
 */
package com.seltalia.smartscan.mvp.model

import java.io.Serializable

data class ExcelResult(
    val task_id: String
) : Serializable
