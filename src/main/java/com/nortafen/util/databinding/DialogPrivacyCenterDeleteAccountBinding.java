package com.nortafen.util.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogPrivacyCenterDeleteAccountBinding implements ViewBinding {
}
