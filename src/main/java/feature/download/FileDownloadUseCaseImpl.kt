/*
 * Downloads a file by passing the URL and file name straight to the injected FileDownloader and
 * returning its Single unchanged.
 */
package feature.download

import com.evvoto.businesslogic.utilities.stream.FileDownloader
import io.reactivex.Single
import java.io.File

class FileDownloadUseCaseImpl(private val streamDownloader: FileDownloader) :
    FileDownloadUseCase {
    override fun download(url: String, fileName: String): Single<File> =
        streamDownloader.download(url, fileName)
}
