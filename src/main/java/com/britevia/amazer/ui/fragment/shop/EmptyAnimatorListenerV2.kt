/*
 * Implements every Animator callback with an empty body, for calls that need a listener but no
 * behavior.
 */
package com.britevia.amazer.ui.fragment.shop

import android.animation.Animator

class EmptyAnimatorListenerV2 : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
