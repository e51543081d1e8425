/*
 * A single shared function object whose invoke does nothing and returns Unit.
 */
package com.ixvodex.media.fragment

object RefreshNowNoOp : () -> Unit {

    override fun invoke() {
    }

}
