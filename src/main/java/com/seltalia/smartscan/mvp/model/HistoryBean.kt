/*
 * Pairs an Int img with a name and, unlike its neighbours, is not Serializable.
 */
package com.seltalia.smartscan.mvp.model

data class HistoryBean(val img:Int,
                       val name:String)
