package com.nortafen.util.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogExplanationBinding implements ViewBinding {
}
