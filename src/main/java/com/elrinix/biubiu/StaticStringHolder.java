package com.elrinix.biubiu;

/**
 * Package-visible spm of the page resumed last; null until a BaseFragmentActivity resumes.
 */
public final class StaticStringHolder {
    static String lastPageSpm;
}
