package com.zalnotec.androidx.videoplayer.models

/** A category of the avatar catalogue. */
data class AvatarCategoryModel(val name: String, val items: List<AvatarModel>)

data class AvatarModel(val imageUrl: String?)
