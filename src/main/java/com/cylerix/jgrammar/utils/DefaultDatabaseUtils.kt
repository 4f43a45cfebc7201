/*
 * Installs a bundled database in the app data directory. unzipDefaultDatabase empties and
 * recreates the database folder, copies the zip asset into it, then extracts the zip's first entry
 * under the default database file name and deletes the zip. checkDefaultDatabase and
 * getDefaultDatabase only build that same path, so they need no earlier call. Each step returns
 * false on failure, and extraction is skipped when the copy returns false.
 */
package com.cylerix.jgrammar.utils

import android.content.Context
import com.cylerix.jgrammar.config.AppConfigs
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

class DefaultDatabaseUtils {


    companion object {
        private fun copyDefaultZipToDataDir(context: Context): Boolean {

            // recreate the databases folder from scratch
            val dir = File(getDefaultDatabaseDir(context))
            if (dir.exists()) {
                dir.deleteRecursively()
            }
            if (!dir.exists()) {
                // mkdir creates only the last folder level, so the data directory must already
                // exist.
                dir.mkdir()
            }

            val file = File(getDefaultDatabaseDir(context) + File.separator + AppConfigs.ZIP_DEFAULT_FILE_NAME)
            if (!file.exists()) {
                try {
                    val f = context.assets.open(AppConfigs.ZIP_DEFAULT_FILE_NAME)
                    val buffer = ByteArray(f.available())
                    f.read(buffer)
                    f.close()

                    val fos = FileOutputStream(file)
                    fos.write(buffer)
                    fos.close()
                    return true
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    return false
                }
            }
            // Reached only when the zip file still exists after the folder reset, which counts as
            // failure.
            return false
        }

        private fun extractDefaultZipInDataDir(context: Context): Boolean {
            val v = File(getDefaultDatabaseDir(context) + File.separator + AppConfigs.ZIP_DEFAULT_FILE_NAME)
            try {
                val fin = FileInputStream(v)
                val zin = ZipInputStream(BufferedInputStream(fin))
                val buffer = ByteArray(1024)
                var count: Int

                // Only the first zip entry is extracted; its own name is ignored and it is written
                // as the default database file.
                val ze = zin.nextEntry
                if (ze != null) {
                    val fout = FileOutputStream(File(
                            getDefaultDatabaseDir(context) + File.separator + AppConfigs.DATABASE_DEFAULT_FILE_NAME))

                    // reading and writing
                    count = zin.read(buffer)
                    // read returns -1 at the end of the entry; each chunk of up to 1024 bytes is
                    // written with its real count.
                    while (count != -1) {
                        fout.write(buffer, 0, count)
                        count = zin.read(buffer)
                    }
                    fout.close()
                    zin.closeEntry()
                }
                zin.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            // The zip is deleted only after a successful extraction; after an IOException it stays
            // behind.
            v.delete()

            return true
        }

        private fun getDefaultDatabaseDir(context: Context): String {
            return AppUtils.getApplicationDir(context) + File.separator + AppConfigs.DATABASE_DIR
        }

        fun checkDefaultDatabase(context: Context): Boolean {
            return File(getDefaultDatabaseDir(context) + File.separator + AppConfigs.DATABASE_DEFAULT_FILE_NAME).exists()
        }

        fun getDefaultDatabase(context: Context): String {
            return getDefaultDatabaseDir(context) + File.separator + AppConfigs.DATABASE_DEFAULT_FILE_NAME
        }

        fun unzipDefaultDatabase(context: Context): Boolean {
            // copy the zipped database from assets into the data folder
            if (!copyDefaultZipToDataDir(context)) {
                return false
            }

            return extractDefaultZipInDataDir(context)
        }
    }
}
