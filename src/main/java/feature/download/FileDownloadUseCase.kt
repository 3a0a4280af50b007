/*
 * Contract for downloading a URL into a named file, emitting the File.
 */
package feature.download

import io.reactivex.Single
import java.io.File

interface FileDownloadUseCase {
    fun download(url: String, fileName: String): Single<File>
}
