package com.nortafen;

public final class BuildConfig {
}
