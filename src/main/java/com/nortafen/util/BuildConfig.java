package com.nortafen.util;

public final class BuildConfig {
}
