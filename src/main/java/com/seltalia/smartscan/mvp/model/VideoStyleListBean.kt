/*
 * Wraps a list of VideoStyleBean as one Serializable object.
 */
package com.seltalia.smartscan.mvp.model

import java.io.Serializable

data class VideoStyleListBean(val list: List<VideoStyleBean>) : Serializable
