/*
 * Parcelable with no fields, usable as Entity's data type argument.
 */
package com.garlevo.app.core.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class Empty : Parcelable
