/*
 * Holds one grid entry: an image source and its display type.
 */
package com.seltalia.smartscan.ui.widgets.nineImage

class AddImagesInfo(var imgUrl: Any, var type: String)
