/*
 * Resolves a named file inside a datastore folder under the application's private files directory.
 */
package datastore

import android.content.Context
import java.io.File

fun Context.datastoreFile(fileName: String): File {
    return File(applicationContext.filesDir, "datastore/$fileName")
}
