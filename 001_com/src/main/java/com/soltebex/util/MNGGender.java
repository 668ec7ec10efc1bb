package com.soltebex.util;

/**
 * Gender of the user, as the app gives it in its {@link MNGPreference}.
 */
public enum MNGGender {
    MNGGenderUnknown,
    MNGGenderMale,
    MNGGenderFemale
}
