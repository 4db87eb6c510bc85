/*
 * Serializable pairing of style entries with their list of style types.
 */
package com.seltalia.smartscan.mvp.model

import java.io.Serializable

data class HotStyleMsgBean(val images:List<HotStyleBean>,
    val types:List<HotStyleTypesBean>) :Serializable
