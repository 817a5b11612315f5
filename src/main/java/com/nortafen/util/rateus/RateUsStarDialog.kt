/*
 * Shows a five-star rating dialog and passes the user's choices back to a StarsDialogListener.
 * Each star tap stores the rating, reports it through onStarSelected and redraws the stars. The
 * button sends the current rating to onRatingConfirmed. Colors, texts and images come from the
 * RateUsConfig, and dismissal is forwarded to the listener's onDismiss. newInstance must set both
 * fields before the fragment is created, because onCreateDialog reads them.
 */
package com.nortafen.util.rateus

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nortafen.util.R

/**
 * The listener and config are set only by newInstance. They are not stored in arguments or saved
 * state, so a dialog that the system re-creates has neither and closes at once.
 */
class RateUsStarDialog : DialogFragment() {

    /**
     * Starts at 5, so confirming without tapping a star reports five stars.
     */
    private var rating = 5
    lateinit var starsDialogListener: StarsDialogListener
    /**
     * Ordered from the first star to the fifth; it is assigned in onCreateDialog before the first
     * updateStars call walks it.
     */
    lateinit var starViews: Array<ImageView>
    lateinit var rateUsConfig: RateUsConfig

    interface StarsDialogListener {
        fun onStarSelected(rating: Int)
        fun onRatingConfirmed(rating: Int)
        fun onDismiss()
    }

    /**
     * Fills star i (counted from 0) when i is at most rating − 1, so rating 3 fills indexes 0, 1
     * and 2 and leaves 3 and 4 empty. Filled stars take starDialogIconColor and empty ones take
     * starDialogTextColor.
     */
    private fun updateStars(rating: Int, activity: FragmentActivity) {
        starViews.forEachIndexed { i, imageView ->
            if (rating - 1 >= i) {
                // mutate gives this drawable its own state, so tinting it does not change other
                // drawables loaded from the same resource.
                val starDrawable = activity.getDrawable(R.drawable.ic_star_filled)?.mutate()?.run {
                    DrawableCompat.wrap(this)
                }
                starDrawable?.let {
                    DrawableCompat.setTint(
                        it,
                        ContextCompat.getColor(
                            requireContext(),
                            rateUsConfig.starDialogIconColor
                        )
                    )
                }
                imageView.setImageDrawable(
                    starDrawable
                )
            } else {
                val starDrawable = activity.getDrawable(R.drawable.ic_star_empty)?.mutate()?.run {
                    DrawableCompat.wrap(this)
                }
                starDrawable?.let {
                    DrawableCompat.setTint(
                        it,
                        ContextCompat.getColor(
                            requireContext(),
                            rateUsConfig.starDialogTextColor
                        )
                    )
                }
                imageView.setImageDrawable(
                    starDrawable
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With showsDialog off no dialog is built, so onCreateDialog never reads the uninitialized
        // config.
        if (!::starsDialogListener.isInitialized) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated without a parent because the dialog builder below hosts the view.
        val view = LayoutInflater.from(context).inflate(R.layout.rate_us_star_dialog, null, false)
        view.background = context?.getDrawable(rateUsConfig.starBackgroundColor)
        // Set the dialog icon.
        view.findViewById<ImageView>(R.id.rate_us_icon).apply {
            val iconRes = this@RateUsStarDialog.context?.getDrawable(rateUsConfig.starIconRes)
            this.setImageDrawable(iconRes)
        }
        // Capture the reference to the text that indicates the title of the dialog.
        view.findViewById<TextView>(R.id.rate_us_title).apply {
            this.text = rateUsConfig.starDialogTitleText
            this.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    rateUsConfig.starDialogTitleColor
                )
            )
        }
        // The five star handlers differ only in the rating they set.
        val start1 = view.findViewById<ImageView>(R.id.rate_us_star_1).apply {
            setOnClickListener {
                rating = 1
                starsDialogListener.onStarSelected(rating)
                updateStars(rating, requireActivity())
            }
        }
        val start2 = view.findViewById<ImageView>(R.id.rate_us_star_2).apply {
            setOnClickListener {
                rating = 2
                starsDialogListener.onStarSelected(rating)
                updateStars(rating, requireActivity())
            }
        }
        val start3 = view.findViewById<ImageView>(R.id.rate_us_star_3).apply {
            setOnClickListener {
                rating = 3
                starsDialogListener.onStarSelected(rating)
                updateStars(rating, requireActivity())
            }
        }
        val start4 = view.findViewById<ImageView>(R.id.rate_us_star_4).apply {
            setOnClickListener {
                rating = 4
                starsDialogListener.onStarSelected(rating)
                updateStars(rating, requireActivity())
            }
        }
        val start5 = view.findViewById<ImageView>(R.id.rate_us_star_5).apply {
            setOnClickListener {
                rating = 5
                starsDialogListener.onStarSelected(rating)
                updateStars(rating, requireActivity())
            }
        }
        starViews = arrayOf(start1, start2, start3, start4, start5)
        // Draws the stars for the current rating once, before any tap.
        updateStars(rating, requireActivity())

        view.findViewById<Button>(R.id.rate_us_button).apply {
            this.setBackgroundResource(rateUsConfig.starDialogButtonBackgroundRes)
            this.text = rateUsConfig.starDialogButtonText
            this.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    rateUsConfig.starDialogButtonColor
                )
            )
            // Confirming does not dismiss this dialog; the listener decides that.
            setOnClickListener {
                starsDialogListener.onRatingConfirmed(rating)
            }
        }
        // The builder's dialog is returned for the fragment to show and dismiss.
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setBackground(requireContext().getDrawable(R.drawable.rate_us_dialog_background))
            .setView(view).create()
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismiss handling, so the listener hears of the dismissal
        // whether it came from a confirm or from the user closing the dialog.
        starsDialogListener.onDismiss()
    }

    companion object {
        /**
         * Sets the config and the listener directly on the new fragment.
         */
        fun newInstance(
            rateUsConfig: RateUsConfig,
            starsDialogListener: StarsDialogListener
        ): RateUsStarDialog {
            val fragment = RateUsStarDialog()
            fragment.rateUsConfig = rateUsConfig
            fragment.starsDialogListener = starsDialogListener
            fragment.starsDialogListener = starsDialogListener
            fragment.rateUsConfig = rateUsConfig
            return fragment
        }
    }
}
