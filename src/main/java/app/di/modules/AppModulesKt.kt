/*
 * Declares the Koin modules the app loads. apiSettingsModule hands construction of the two
 * settings classes to factory objects that pick a constructor by reflection. analyticsModule
 * creates timing trackers per request and one shared EventDispatcher that fans events out to
 * Crashlytics, Tag Manager and Firebase reporters. EventBuilder is built inline with the same
 * constructor-picking steps as the settings factories. The other modules declare nothing yet.
 */
package app.di.modules

import app.drawable.FrogCamApplication
import app.analytics.ApiTimingTrackerImpl
import app.analytics.ScreenTimingTrackerImpl
import app.connection.TagEventForwarder
import com.google.android.gms.tagmanager.TagManager
import com.dordanix.frogcam.firebase.CrashlyticsEventReporter
import com.dordanix.frogcam.firebase.CurrentActivityTracker
import com.dordanix.frogcam.firebase.FirebaseEventReporter
import app.arch.binding.event.AnalyticsTracker
import app.arch.binding.event.EventListener
import analytics.event.EventBuilder
import analytics.event.EventDispatcher
import app.model.annotation.ConstructorAnnotation
import org.koin.dsl.module.module
import org.koin.experimental.builder.getForClass
import kotlin.reflect.KVisibility
import kotlin.reflect.jvm.javaConstructor

val apiSettingsModule = module {
    // The factory receives this ModuleDefinition, so each constructor argument is resolved from
    // the container when an instance is requested; factory gives a new instance per request.
    factory(definition = ApiSettingsFactory(this))
    factory(definition = ClientApiSettingsFactory(this))
}

val useCasesModule = module {
}

val daosModule = module {
}

val apisModule = module {
}

val repositoriesModule = module {
}

val analyticsModule = module {
    factory<EventListener> {
        ApiTimingTrackerImpl(FrogCamApplication.getInstance().tracker)
    }
    factory<AnalyticsTracker> {
        // get() resolves the second constructor argument from the container by its expected type.
        ScreenTimingTrackerImpl(FrogCamApplication.getInstance().tracker, get())
    }
    // single makes one dispatcher, built on first request, so its reporters are added and the
    // lifecycle callbacks registered just once.
    single {
        val application = FrogCamApplication.getInstance()
        val eventDispatcher = EventDispatcher()
        eventDispatcher.addReporter(CrashlyticsEventReporter())
        val tagManager = TagManager.getInstance(application)
        eventDispatcher.addReporter(TagEventForwarder(tagManager))
        val tracker = application.tracker
        val currentActivityTracker = CurrentActivityTracker()
        val firebaseEventReporter = FirebaseEventReporter(tracker, currentActivityTracker)
        // Registering with the application lets currentActivityTracker follow activity changes for
        // the Firebase reporter.
        application.registerActivityLifecycleCallbacks(currentActivityTracker)
        eventDispatcher.addReporter(firebaseEventReporter)
        eventDispatcher
    }
    factory {
        val kClass = EventBuilder::class
        // Prefer the constructor marked with ConstructorAnnotation, else the first public one
        val constructor = kClass.constructors.firstOrNull { candidate ->
            candidate.annotations.firstOrNull { annotation -> annotation is ConstructorAnnotation } != null
        } ?: kClass.constructors.firstOrNull { candidate -> candidate.visibility == KVisibility.PUBLIC }
        val javaConstructor = constructor?.javaConstructor
            ?: error("No designated constructor annotation nor public constructor found for class '$kClass'")
        // Each parameter is resolved by its class alone, so two parameters of one type receive the
        // same kind of definition.
        val arguments = javaConstructor.parameterTypes.map { getForClass(clazz = it) }.toTypedArray()
        javaConstructor.newInstance(*arguments) as EventBuilder
    }
}

val utilitiesModule = module {
}

/**
 * createOnStart asks Koin to build this module's definitions eagerly at startup rather than on
 * first request.
 */
val roomDatabaseModule = module(createOnStart = true) {
}

val recordModule = module {
}

val whiteLabelModule = module {
}
