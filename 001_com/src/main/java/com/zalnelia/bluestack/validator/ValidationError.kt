/*
 * Holds one failed field's name and the reason it failed validation.
 */
package com.zalnelia.bluestack.validator

import androidx.annotation.Keep

@Keep
data class ValidationError(
    val field: String,
    val reason: String
)
