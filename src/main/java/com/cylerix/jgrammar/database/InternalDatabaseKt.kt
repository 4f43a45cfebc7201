@file:JvmName("InternalDatabaseKt")

package com.cylerix.jgrammar.database

import android.content.Context

/**
 * Every Context shares the single InternalDatabase instance.
 */
val Context.database: InternalDatabase
	get() = InternalDatabase.getInstance(applicationContext)
