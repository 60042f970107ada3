package com.evveria.photorecovery.restore.photos.models

/**
 * One image of an album: its file path and whether it is selected.
 */
class Image(val path: String, var isCheck: Boolean)
