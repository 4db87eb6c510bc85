package com.seltalia.smartscan.mvp.model

import java.io.Serializable

/**
 * The language choices: name is the language code, value the label shown.
 */
data class TranslateBean(val list: List<ListBean>) : Serializable {

    /**
     * checked is a var and part of equals and hashCode, so flipping it changes both.
     */
    data class ListBean(val name: String, val value: String, var checked: Boolean) : Serializable
}
