/*
 * Holds compile-time constants for the database versions, file and directory names, and the
 * question count.
 */
package com.cylerix.jgrammar.config

class AppConfigs {
    companion object {
        const val DATABASE_VERSION = 32
        const val INTERNAL_DATABASE_VERSION = 2
        const val QUESTION_COUNT = 20
        /**
         * The name embeds DATABASE_VERSION, so with 32 it resolves to data_v32.db.
         */
        const val DATABASE_DEFAULT_FILE_NAME = "data_v$DATABASE_VERSION.db"
        const val DATABASE_DIR = "data"
        const val ZIP_DEFAULT_FILE_NAME = "data"
    }

}
