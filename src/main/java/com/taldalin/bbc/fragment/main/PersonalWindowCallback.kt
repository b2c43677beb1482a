/*
 * Does nothing when invoked; its body is empty.
 */
package com.taldalin.bbc.fragment.main

internal object PersonalWindowCallback : () -> Unit {
    override fun invoke() {
    }
}
