package com.zalnotec.androidx.videoplayer.models

/** A sign-in option: its icon, the login type it opens and its label. */
data class NewLoginOptionModel(val iconRes: Int, val loginType: Int, val label: String)
