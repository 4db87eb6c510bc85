/*
 * Serializable grid item: any image source, Int title, and a mutable selection flag.
 */
package com.seltalia.smartscan.mvp.model

import java.io.Serializable

data class GridBean(
    val imgSrc: Any?,
    val title: Int,
    var isChecked: Boolean = false
) : Serializable
