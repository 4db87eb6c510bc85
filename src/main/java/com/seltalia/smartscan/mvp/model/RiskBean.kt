/*
 * Every field has a default, so RiskBean() gives an empty msg, both flags false and jump 0.
 */
package com.seltalia.smartscan.mvp.model

import java.io.Serializable

data class RiskBean(val msg: String = "",
                    val isRiskUser: Boolean = false,
                    val isRiskUserCrash: Boolean = false,
                    val jump: Int = 0) : Serializable
