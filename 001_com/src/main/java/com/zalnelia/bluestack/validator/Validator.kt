package com.zalnelia.bluestack.validator

import androidx.annotation.Keep

/**
 * Validates a model and reports the errors found
 */

@Keep
interface Validator<T> {
    /**
     * A result with an empty error list counts as valid.
     */
    fun validate(model: T) : ValidationResult
}
