package app.notification.endpoint

import android.content.Context
import io.reactivex.Single

/** The push application a mobile endpoint registers under: this app's package. */
internal class MobileEndpointApplicationNameSource(private val context: Context) : MobileEndpointIdSource {

    override fun get(): Single<String> = Single.fromCallable { context.packageName }
}
