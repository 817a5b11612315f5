package com.nortafen.appswitcher.sidemenu.utils;

/* synthetic */ class ImageManager$1 {
}
