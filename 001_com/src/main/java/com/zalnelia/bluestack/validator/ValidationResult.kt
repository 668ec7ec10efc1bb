package com.zalnelia.bluestack.validator

import androidx.annotation.Keep

@Keep
class ValidationResult(private val errors : List<ValidationError>) {

    /**
     * Valid exactly when the list is empty; errors() returns this same list.
     */
    val isValid: Boolean get() = errors.isEmpty()

    fun errors(): List<ValidationError> = this.errors


    /**
     * Returns a message listing each error as "field: reason", separated by "; "
     *
     * @return Collected and formatted message containing all errors, or a fixed text when there are none
     */
    fun message(): String {
        return if (errors.isEmpty()) {
            "No validation errors"
        } else {
            // Two errors give "name: empty; age: negative".
            errors.joinToString(separator = "; ") { error ->
                "${error.field}: ${error.reason}"
            }
        }
    }
}
