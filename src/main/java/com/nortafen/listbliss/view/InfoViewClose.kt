package com.nortafen.listbliss.view

/**
 * Hears which of InfoView's buttons closed it.
 */
interface InfoViewClose {
    enum class ButtonType {
        LEFT, CENTER, RIGHT
    }

    fun onButtonClick(buttonType: ButtonType)
}
