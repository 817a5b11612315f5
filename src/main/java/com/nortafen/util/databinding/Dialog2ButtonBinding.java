package com.nortafen.util.databinding;

import androidx.viewbinding.ViewBinding;

public final class Dialog2ButtonBinding implements ViewBinding {
}
