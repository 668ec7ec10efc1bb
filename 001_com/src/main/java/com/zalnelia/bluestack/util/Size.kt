/*
 * Holds a width and height pair as an immutable value.
 */
package com.zalnelia.bluestack.util

data class Size(val width: Int, val height: Int)
