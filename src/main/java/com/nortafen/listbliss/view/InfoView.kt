/*
 * A dialog that shows a title, a message and one, two or three buttons, set up through its public
 * properties. Those properties are read only once, in onCreate, so they must be set before the
 * dialog is first shown; later changes don't reach the views. A button click reports LEFT, CENTER
 * or RIGHT to closeListener and then closes the dialog.
 */
package com.nortafen.listbliss.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import shopping.list.grocery.recipes.coupons.R

class InfoView(context: Context) :
    Dialog(context), View.OnClickListener {
    private lateinit var title: TextView
    private lateinit var message: TextView
    private lateinit var leftButton: Button
    private lateinit var rightButton: Button
    private lateinit var centerButton: Button
    var titleText: CharSequence? = null
    var messageText: CharSequence? = null
    /**
     * If left null, no visibility branch in onCreate matches, so all three buttons keep the
     * visibility set in the layout.
     */
    var numberOfButtons: NumberOfButtons? = null
    var leftButtonText: String? = null
    var rightButtonText: String? = null
    var centerButtonText: String? = null
    /**
     * Optional; when null, a click still dismisses the dialog but nothing is notified.
     */
    var closeListener: InfoViewClose? = null

    enum class NumberOfButtons {
        ONE, TWO, THREE
    }

    /**
     * The clicked view is matched against the three buttons by equality, and the listener runs
     * before dismiss(), while the dialog is still showing.
     */
    override fun onClick(view: View?) {
        // Pass the button click to the controlling code
        // by calling the interface method
        if (view == leftButton)
            closeListener?.onButtonClick(InfoViewClose.ButtonType.LEFT)
        else if (view == centerButton) {
            closeListener?.onButtonClick(InfoViewClose.ButtonType.CENTER)
        } else if (view == rightButton) {
            closeListener?.onButtonClick(InfoViewClose.ButtonType.RIGHT)
        }
        dismiss() // close the dialog after any click
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before setContentView, because Android throws if a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Include info_view.xml layout
        setContentView(R.layout.info_view)
        val window = window
        // The window fills the screen and its background is transparent, so only the layout's own
        // views are visible rather than the default dialog frame.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window?.setGravity(Gravity.CENTER);
        window?.setBackgroundDrawableResource(android.R.color.transparent);
        title = findViewById(R.id.infoHeader)
        message = findViewById(R.id.infoMessage)

        leftButton = findViewById(R.id.leftButton)
        rightButton = findViewById(R.id.rightButton)
        centerButton = findViewById(R.id.centerButton)

        title.text = titleText
        message.text = messageText
        leftButton.text = leftButtonText
        rightButton.text = rightButtonText
        centerButton.text = centerButtonText

        // For example, TWO shows the left and right buttons and hides the center one, while ONE
        // shows only the center button.
        if (numberOfButtons == NumberOfButtons.ONE) {
            leftButton.visibility = View.GONE
            rightButton.visibility = View.GONE
            centerButton.visibility = View.VISIBLE
        } else if (numberOfButtons == NumberOfButtons.TWO) {
            leftButton.visibility = View.VISIBLE
            rightButton.visibility = View.VISIBLE
            centerButton.visibility = View.GONE
        } else if (numberOfButtons == NumberOfButtons.THREE) {
            leftButton.visibility = View.VISIBLE
            rightButton.visibility = View.VISIBLE
            centerButton.visibility = View.VISIBLE
        }

        leftButton.setOnClickListener(this)
        rightButton.setOnClickListener(this)
        centerButton.setOnClickListener(this)
    }
}
