package com.seltalia.smartscan.mvp.model

import java.io.Serializable

/*
图片处理，图片引用Bean
 */
data class DealImageBean(
    val innerUrl: String,
    val outUrl: String,
    val type: String,
) : Serializable
