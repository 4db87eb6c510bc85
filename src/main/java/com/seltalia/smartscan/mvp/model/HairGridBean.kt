/*
 * Serializable grid item with effect and image sources, a nullable title, and a selection flag.
 */
package com.seltalia.smartscan.mvp.model

import java.io.Serializable

data class HairGridBean(
    val effectUrl:Any?,
    val imageUrl: Any?,
    val title: String?,
    var isChecked: Boolean = false
) : Serializable
