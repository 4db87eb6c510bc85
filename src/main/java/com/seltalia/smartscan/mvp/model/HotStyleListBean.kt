/*
 * Serializable wrapper around a list of style entries.
 */
package com.seltalia.smartscan.mvp.model

import java.io.Serializable

data class HotStyleListBean(
    val list: List<HotStyleBean>
):Serializable
