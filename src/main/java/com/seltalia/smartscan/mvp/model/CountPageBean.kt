package com.seltalia.smartscan.mvp.model

import java.io.Serializable

/**
 * The counting kinds of one page; each kind carries its example images and the apiKey the count
 * request sends.
 */
data class CountPageBean(val list: List<ListDTO>) : Serializable {

    /**
     * All seven fields are required to build one, and data class equality compares them all.
     */
    data class ListDTO(
        val imageUrl: String,
        val title: String,
        val remark: String,
        val img1: String,
        val img2: String,
        val img3: String,
        val apiKey: String
    ) : Serializable
}
