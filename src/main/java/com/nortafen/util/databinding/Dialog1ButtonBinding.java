package com.nortafen.util.databinding;

import androidx.viewbinding.ViewBinding;

public final class Dialog1ButtonBinding implements ViewBinding {
}
